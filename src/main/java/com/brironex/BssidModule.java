/*
 * Exposes to React Native, as module "bssidGetter", a call that asks for phone-state access and
 * then reports the BSSID of the connected Wi-Fi access point together with one or two telephony
 * device IDs. getBssid passes READ_PHONE_STATE to the static requestPermissions helper, and that
 * helper's callback ignores its argument and runs getBssid2. getBssid2 builds the reply. Every
 * reply goes through one JavaScript callback whose first argument is the string "true" or "false"
 * and whose second is a message, followed on success by the BSSID and the IDs.
 */
package com.brironex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class BssidModule extends ReactContextBaseJavaModule {

    public BssidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The JavaScript side reaches this module as NativeModules.bssidGetter.
        return "bssidGetter";
    }

    public void getBssid2(com.facebook.react.bridge.Callback success) {
        // Any exception is reported as a failure with its message.
        try {
            Context context = MainApplication.getApplication().getApplicationContext();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A missing service or a disabled radio returns before any connection info is read,
            // with the same "false" reply as an unusable BSSID.
            if (wifi == null || !wifi.isWifiEnabled()) {
                success.invoke("false", "用户未使用wifi");
                return;
            }
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // Not connected gives no BSSID; without location access the system hides it behind
            // 02:00:00:00:00:00.
            if (wifiInfo == null || wifiInfo.getBSSID() == null || "02:00:00:00:00:00".equals(wifiInfo.getBSSID())) {
                success.invoke("false", "用户未使用wifi");
            } else {
                String bssid = wifiInfo.getBSSID();
                TelephonyManager telephonyManager = (TelephonyManager) MainApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = null;
                String secondDeviceId = null;
                // API 23 added getPhoneCount and the per-slot getDeviceId(int). Older releases
                // only take the single-ID getDeviceId().
                if (Build.VERSION.SDK_INT >= 23) {
                    // On a multi-slot device only slots 0 and 1 are read, so any further slot is
                    // ignored.
                    if(telephonyManager.getPhoneCount() > 1){
                        deviceId = telephonyManager.getDeviceId(0);
                        secondDeviceId = telephonyManager.getDeviceId(1);
                    }else{
                        deviceId = telephonyManager.getDeviceId();
                    }
                }else{
                    deviceId = telephonyManager.getDeviceId();
                }
                // secondDeviceId stays null on single-slot devices, before API 23, or when slot 1
                // yields null. In those cases the four-argument form is sent, so JavaScript must
                // check how many arguments arrive.
                if (secondDeviceId == null){
                    success.invoke("true", "", bssid, deviceId);
                }else{
                    success.invoke("true", "", bssid, deviceId, secondDeviceId);
                }
            }
        } catch (Exception e) {
            // getMessage() can be null, so the second argument may be null rather than a string.
            success.invoke("false", e.getMessage());
        }
    }

    /**
     * The request code 0x11 is only handed to the activity; the listener below never checks the
     * code it receives.
     */
    @ReactMethod
    public void getBssid(final com.facebook.react.bridge.Callback callback) {
        // getBssid2 runs once READ_PHONE_STATE is granted or refused; a refused read reports
        // failure there.
        requestPermissions(getCurrentActivity(), 0x11, new Callback() {
            @Override
            public void invoke(Object o) {
                getBssid2(callback);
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
    public static void requestPermissions(@NonNull Activity activity, int requestCode, @Nullable final Callback callback, String... permissions) {
        // Collects the permissions not yet granted. With none missing it invokes the callback with
        // null; otherwise it requests only the missing ones under requestCode and passes on null
        // or, when refused, the grant results.
        List<String> noPermissionList = new ArrayList<>();
        // Checks each requested permission separately, so a partly granted set asks the user only
        // for the rest.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(permission);
            }
        }
        // An empty permissions argument also lands here, so the callback then runs synchronously
        // with null. The else branch casts the activity, which must implement
        // PermissionAwareActivity or the cast throws ClassCastException.
        if (noPermissionList.size() == 0) {
            if (callback != null) {
                callback.invoke(null);
            }
        } else {
            ((PermissionAwareActivity) activity).requestPermissions(noPermissionList.toArray(new String[noPermissionList.size()]), requestCode, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
                    // An empty answer means the request was interrupted, which counts as refused.
                    boolean granted = grantResults.length > 0;
                    for (int result : grantResults) {
                        granted &= result == PackageManager.PERMISSION_GRANTED;
                    }
                    if (callback != null) {
                        // A non-null argument therefore means refusal. For example, results [0,
                        // -1] give granted false and pass the array itself.
                        callback.invoke(granted ? null : grantResults);
                    }
                    // Returning true tells React Native this listener has handled the result and
                    // can be dropped.
                    return true;
                }
            });
        }
    }

    /**
     * Used as a raw type here, so invoke receives Object: null for "all granted" or the int[]
     * grant results.
     */
    public interface Callback<T> {
        /**
         * 调用回调
         *
         * @param entity
         */
        void invoke(T entity);
    }
}
