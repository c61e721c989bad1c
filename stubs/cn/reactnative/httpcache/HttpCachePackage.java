// Stand-in for react-native-http-cache, a JS library whose JavaScript and views are not here: registers nothing.
package cn.reactnative.httpcache;

import com.facebook.react.ReactPackage;

public class HttpCachePackage implements ReactPackage {
}
