// Stand-in for React Native's ReactNativeHost. It does the host's part and no more: one
// ReactApplicationContext holding the native modules of every package, made once on first use.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    mReactContext.addNativeModule(module);
                }
            }
        }
        return mReactContext;
    }

    protected abstract String getJSBundleFile();

    protected abstract List<ReactPackage> getPackages();

    protected abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();
}
