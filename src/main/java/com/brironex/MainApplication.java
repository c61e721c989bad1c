/*
 * Hosts the React Native runtime for the app and holds process-wide UI state that Java code and
 * native modules share. The embedded ReactNativeHost builds the package list, takes the JavaScript
 * bundle location from UpdateContext, and keeps developer support off. onCreate stores the
 * instance in a static field, so getApplication returns null until Android has created the
 * application; it then initializes Fresco and SoLoader. The class also keeps a top activity set by
 * callers, one reusable loading overlay attached to an activity's decor view, and the
 * splash-finished flag that the start-page module sets and the splash screen reads.
 */
package com.brironex;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import cn.jpush.reactnativejpush.JPushPackage;
import cn.reactnative.httpcache.HttpCachePackage;
import cn.reactnative.modules.update.UpdateContext;
import cn.reactnative.modules.update.UpdatePackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.beefe.picker.PickerViewPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created with the application instance; React Native asks it for the bundle, the packages and
     * the main module name when it needs them.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected String getJSBundleFile() {
            // The bundle location comes from UpdateContext rather than the default asset bundle,
            // so whatever it returns is what React Native loads.
            return UpdateContext.getBundleUrl(MainApplication.this);
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Every native module and view manager that JavaScript uses must be listed here; a
            // package left out makes its module unreachable from JavaScript.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new LinearGradientPackage(),
                    new PickerViewPackage(),
                    new HttpCachePackage(),
                    new FastImageViewPackage(),
                    new StartPageReactPackage(),
                    new ReactNativeContacts(),
                    new RNDeviceInfo(),
                    new VectorIconsPackage(),
                    new IdCardReactPackage(),
                    new LivenessReactPackage(),
                    new UpdatePackage(),
                    new JPushPackage(true, false),
                    new BssidReactPackage(),
                    new HostReactPackage(),
                    new ChannelReactPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // False means no dev menu and no packager connection, so the app always runs the
            // bundle from getJSBundleFile.
            return false;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * Becomes true once JavaScript stops the start page; SplashActivity reads it so that it closes
     * itself if it starts or resumes after that.
     */
    private boolean isSplashFinish = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApplication works for code run from here on.
        application = this;
        Fresco.initialize(this);
        // SoLoader must be initialized before React Native loads its native libraries; false turns
        // off exopackage loading.
        SoLoader.init(this, /* native exopackage */ false);
    }

    private static MainApplication application;

    public static MainApplication getApplication() {
        return application;
    }

    private Activity mTopActivity;

    /**
     * Only stores the reference; callers decide when to set or clear it, and nothing here clears
     * it when that activity is destroyed.
     */
    public void setTopActivity(Activity mTopActivity){
        this.mTopActivity = mTopActivity;
    }

    public Activity getTopActivity(){
        return mTopActivity;
    }

    private LoadingView loadingView;

    /**
     * Lazily creates one LoadingView with the application context and reuses it across activities.
     * With a null activity the view is created but not shown.
     */
    public void showProgressBar(Activity activity){
        if (loadingView == null){
            loadingView = new LoadingView(this);
        }
        if (activity != null){
            // A view has one parent, so a shown overlay is taken down before it is added again.
            if (loadingView.getParent() != null){
                ((ViewGroup)loadingView.getParent()).removeView(loadingView);
            }
            ((ViewGroup)activity.getWindow().getDecorView()).addView(loadingView);
        }
    }

    /**
     * Removes the overlay from the given activity only and keeps the view instance for the next
     * showProgressBar; does nothing if no overlay exists yet or the activity is null.
     */
    public void hideProgressBar(Activity activity){
        if (loadingView == null)
            return;
        if (activity != null){
            ((ViewGroup)activity.getWindow().getDecorView()).removeView(loadingView);
        }
    }

    public boolean isSplashFinish() {
        return isSplashFinish;
    }

    public void setSplashFinish(boolean splashFinish) {
        isSplashFinish = splashFinish;
    }
}
