// Stand-in for react-native-device-info, a JS library whose JavaScript and views are not here: registers nothing.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {
}
