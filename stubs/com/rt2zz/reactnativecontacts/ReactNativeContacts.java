// Stand-in for react-native-contacts, a JS library whose JavaScript and views are not here: registers nothing.
package com.rt2zz.reactnativecontacts;

import com.facebook.react.ReactPackage;

public class ReactNativeContacts implements ReactPackage {
}
