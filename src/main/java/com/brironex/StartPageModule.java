/*
 * Exposes stopStartPage to JavaScript under the module name startPage. Calling it posts a
 * SplashEvent for any splash screen already registered and sets the application's splash-finished
 * flag, so a splash that starts or resumes later also closes.
 */
package com.brironex;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.greenrobot.eventbus.EventBus;

public class StartPageModule extends ReactContextBaseJavaModule {
    public StartPageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void stopStartPage(){
        Log.e("stopStartPage","stopStartPage");
        EventBus.getDefault().post(new SplashEvent());
        MainApplication.getApplication().setSplashFinish(true);
    }

    @Override
    public String getName() {
        return "startPage";
    }
}
