// Stand-in for react-native-picker, a JS library whose JavaScript and views are not here: registers nothing.
package com.beefe.picker;

import com.facebook.react.ReactPackage;

public class PickerViewPackage implements ReactPackage {
}
