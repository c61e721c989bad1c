/*
 * Hosts the React Native root component "brironex" and keeps a static reference to the live
 * instance, so modules can show or hide the progress overlay through MainApplication. onCreate
 * initializes JPush, registers with EventBus and at once opens SplashActivity on top without
 * animation. onDestroy clears the reference and unregisters, and a FinishEvent posted to EventBus
 * closes the activity on the main thread.
 */
package com.brironex;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ReactActivity {

    public static MainActivity activity;

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "brironex";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.init(this);
        EventBus.getDefault().register(this);
        // Set only after EventBus registration. onDestroy clears it, so showProgress and
        // hideProgress become no-ops once the activity is gone.
        activity = this;
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        EventBus.getDefault().unregister(this);
    }

    public static MainActivity getInstance() {
        return activity;
    }

    public static void showProgress() {
        // With no live activity the request is ignored rather than forwarded to MainApplication.
        if (activity != null) {
            MainApplication.getApplication().showProgressBar(activity);
        }
    }

    public static void hideProgress() {
        if (activity != null) {
            MainApplication.getApplication().hideProgressBar(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }
}
