// Stand-in for react-native-update's UpdateContext; no update is ever downloaded here.
package cn.reactnative.modules.update;

import android.content.Context;

public class UpdateContext {
    /**
     * The packaged bundle's address, as no downloaded bundle replaces it.
     */
    public static String getBundleUrl(Context context) {
        return "assets://index.android.bundle";
    }
}
