// Stand-in for react-native-linear-gradient, a JS library whose JavaScript and views are not here: registers nothing.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}
