/*
 * Gives JavaScript, as module "channel", a fixed channel identifier: getId passes CHANNEL to the
 * callback and does nothing when the callback is null.
 */
package com.brironex;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ChannelModule extends ReactContextBaseJavaModule {

    public static final String CHANNEL = "nlj";

    public ChannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "channel";
    }

    @ReactMethod
    public void getId(Callback success) {
        if (success != null) {
            success.invoke(CHANNEL);
        }
    }
}
