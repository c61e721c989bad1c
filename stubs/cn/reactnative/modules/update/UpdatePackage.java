// Stand-in for react-native-update, a JS library whose JavaScript and views are not here: registers nothing.
package cn.reactnative.modules.update;

import com.facebook.react.ReactPackage;

public class UpdatePackage implements ReactPackage {
}
