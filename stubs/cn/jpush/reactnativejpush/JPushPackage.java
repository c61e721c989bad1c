// Stand-in for jpush-react-native's package; the push service is not here: registers nothing.
package cn.jpush.reactnativejpush;

import com.facebook.react.ReactPackage;

public class JPushPackage implements ReactPackage {
    public JPushPackage(boolean shutdownToast, boolean shutdownLog) {
    }
}
