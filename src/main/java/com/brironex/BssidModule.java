package com.brironex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native module exposed to JavaScript as "bssidGetter". It reports the Wi-Fi BSSID and
 * device identifiers through a JS callback.
 */
public class BssidModule extends ReactContextBaseJavaModule {

    public BssidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "bssidGetter";
    }

    public void getBssid2(com.facebook.react.bridge.Callback success) {
        // Any exception ends the call without invoking the callback at all.
        try {
            Context context = MainApplication.getApplication().getApplicationContext();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null || !wifi.isWifiEnabled()) {
                success.invoke("false", "用户未使用wifi");
                return;
            }
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo == null) {
                success.invoke("false", "用户未使用wifi");
            } else {
                String BSSID = wifiInfo.getBSSID();
                TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                String TelephonyID = null;
                String SIMID = null;
                // getPhoneCount and getDeviceId(int) exist only from API 23, so older devices use
                // the single-slot call.
                if (Build.VERSION.SDK_INT >= 23) {
                    if(telephonyManager.getPhoneCount() > 1){
                        TelephonyID = telephonyManager.getDeviceId(0);
                        SIMID = telephonyManager.getDeviceId(1);
                    }else{
                        TelephonyID = telephonyManager.getDeviceId();
                    }
                }else{
                    TelephonyID = telephonyManager.getDeviceId();
                }
                if (SIMID == null){
                    success.invoke("true", "", BSSID, TelephonyID);
                }else{
                    success.invoke("true", "", BSSID, TelephonyID, SIMID);
                }
            }
        } catch (Exception e) {}
    }

    @ReactMethod
    public void getBssid(final com.facebook.react.bridge.Callback fCall) {
        // getBssid2 runs only when READ_PHONE_STATE is already granted. When the system dialog is
        // shown instead, this method does not call fCall.
        requestPermissions(getCurrentActivity(), 0x11, new Callback() {
            @Override
            public void invoke(Object o) {
                getBssid2(fCall);
            }
        }, android.Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param callback
     * @param permissions
     */
    public static void requestPermissions(@NonNull Activity activity, int requestCode, @Nullable Callback callback, String... permissions) {
        // Collects the permissions not yet granted. With none missing it invokes the callback with
        // null; otherwise it requests only the missing ones under requestCode.
        List<String> noPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(permission);
            }
        }
        if (noPermissionList.size() == 0) {
            if (callback != null) {
                callback.invoke(null);
            }
        } else {
            ActivityCompat.requestPermissions(activity, noPermissionList.toArray(new String[noPermissionList.size()]), requestCode);
        }
    }

    public interface Callback<T> {
        /**
         * 调用回调
         *
         * @param entity
         */
        void invoke(T entity);
    }
}
