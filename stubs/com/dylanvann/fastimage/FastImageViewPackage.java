// Stand-in for react-native-fast-image, a JS library whose JavaScript and views are not here: registers nothing.
package com.dylanvann.fastimage;

import com.facebook.react.ReactPackage;

public class FastImageViewPackage implements ReactPackage {
}
