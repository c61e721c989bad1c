// Stand-in for react-native-vector-icons, a JS library whose JavaScript and views are not here: registers nothing.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class VectorIconsPackage implements ReactPackage {
}
