/*
 * Drives identity-card scanning for JavaScript as module "idcardScanner". startScanIdcard stores
 * the callback, adds the token as an Authorization header, asks for camera and storage access,
 * then launches IdCardActivity for a result. That result comes back to the listener registered in
 * the constructor. On success, invoke uploads the front image, then the back image, then submits
 * the extracted fields with both image URLs through VipRequest.vipCompletion. Every outcome,
 * including each scanner error code, reaches JavaScript through toast as a two-string array;
 * mCallback holds whichever callback was stored last.
 */
package com.brironex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.rentarex.AttachmentRequest;
import com.rentarex.BaseRequest;
import com.rentarex.ImageBean;
import com.rentarex.VipRequest;
import com.sensetime.sample.common.idcard.IdCardActivity;

import java.util.ArrayList;
import java.util.List;

public class IdCardModule extends ReactContextBaseJavaModule {

    /**
     * Matched in onActivityResult to pick out the scanner's result from other activity results.
     */
    public static final int IDCARD_REQUEST = 0x1023;
    /**
     * Only handed to the activity with the permission request; the listener ignores the code it
     * gets back.
     */
    public static final int IDCARD_PERMISSION = 0x1024;

    /**
     * Written by startScanIdcard and read by every toast and by the RESULT_OK branch. It stays
     * null until the first scan, and until then every report is dropped.
     */
    private com.facebook.react.bridge.Callback mCallback;

    public IdCardModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listener receives the activity results of the whole React context, which is why it
        // filters on IDCARD_REQUEST.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "idcardScanner";
    }

    /**
     * Field initializers run after super() but before the rest of the constructor, so this
     * listener already exists when the constructor registers it.
     */
    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case IDCARD_REQUEST:
                    // 扫描页面返回的结果码
                    switch (resultCode) {
                        // With no stored callback a successful scan is ignored entirely, so
                        // nothing is uploaded.
                        case Activity.RESULT_OK:
                            if (mCallback != null) {
                                invoke(data);
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            toast(R.string.canceled);
                            break;
                        // Each listed scanner result code maps to one string resource reported as
                        // a failure. A code not listed here produces no report at all.
                        case 9:
                            toast(R.string.timeout);
                            break;
                        case 5:
                            toast(R.string.error_wrong_state);
                            break;
                        case 6:
                            toast(R.string.license_expire);
                            break;
                        case 8:
                            toast(R.string.license_invalid);
                            break;
                        case 4:
                            toast(R.string.license_file_not_found);
                            break;
                        case 13:
                            toast(R.string.model_expire);
                            break;
                        case 10:
                            toast(R.string.model_fail);
                            break;
                        case 11:
                            toast(R.string.model_not_found);
                            break;
                        case 7:
                            toast(R.string.error_package_name);
                            break;
                        case 12:
                            toast(R.string.error_api_key_secret);
                            break;
                        // Codes 2 and 3 both report the camera error.
                        case 2:
                        case 3:
                            toast(R.string.error_camera);
                            break;
                        case 14:
                            toast(R.string.error_server);
                            break;
                        case 22:
                            toast(R.string.invalid_arguments);
                            break;
                        case 20:
                            toast(R.string.network_timeout);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    };

    /**
     * Expects extra_timelimit to be present, because toCharArray on a null string throws
     * NullPointerException before any upload starts.
     */
    private void invoke(Intent data) {
        String number = data.getStringExtra("extra_number");
        String timeLimit = data.getStringExtra("extra_timelimit");
        char[] chars = timeLimit.toCharArray();
        // Keeps only ASCII digits, so any separators in the validity text are dropped before the
        // length check.
        List<Character> digits = new ArrayList<>();
        for (char c : chars) {
            if (c >= '0' && c <= '9') {
                digits.add(c);
            }
        }
        String validStart = "", validEnd = "";
        // Exactly 16 digits are split into two dash-separated dates. For example, digits
        // 1234567887654321 give validStart "1234-56-78" and validEnd "8765-43-21". Any other count
        // leaves both as empty strings, which are still submitted.
        if (digits.size() == 16) {
            validStart = "" + digits.get(0) + digits.get(1) + digits.get(2) + digits.get(3) + "-"
                    + digits.get(4) + digits.get(5) + "-" + digits.get(6) + digits.get(7);
            validEnd = "" + digits.get(8) + digits.get(9) + digits.get(10) + digits.get(11) + "-"
                    + digits.get(12) + digits.get(13) + "-" + digits.get(14) + digits.get(15);
        }
        final String backImg = data.getStringExtra("extra_back_result_image");
        // Final copies let the anonymous callbacks below capture these values.
        final String startTime = validStart;
        final String endTime = validEnd;
        final String name = data.getStringExtra("extra_name");
        final String nation = data.getStringExtra("extra_nation");
        final String address = data.getStringExtra("extra_address");

        String frontImg = data.getStringExtra("extra_front_result_image");

        // Shown once here; every branch that ends the upload chain below hides it again.
        MainActivity.showProgress();

        // The steps are chained, so the back image is uploaded only after the front succeeds, and
        // the submission is sent only after both.
        new AttachmentRequest().uploadBitmap(frontImg, new BaseRequest.CallBack<ImageBean>() {

            // Fields of the outer callback, so the nested callbacks can fill in the URLs and read
            // them later.
            String front;
            String back;

            @Override
            public void onResponse(@NonNull ImageBean image) {
                // A null image ends the chain at the first step with its own upload-error message.
                if (image != null) {
                    front = image.getUrl();
                    new AttachmentRequest().uploadBitmap(backImg, new BaseRequest.CallBack<ImageBean>() {
                        @Override
                        public void onResponse(@NonNull ImageBean backImage) {
                            if (backImage != null) {
                                back = backImage.getUrl();
                                // Arguments go in the order name, number, start, end, address,
                                // nation, front URL, back URL.
                                new VipRequest().vipCompletion(name, number, startTime, endTime, address, nation, front, back, new BaseRequest.CallBack<String>() {
                                    @Override
                                    public void onResponse(@NonNull String result) {
                                        MainActivity.hideProgress();
                                        toast(true, "实名认证成功");
                                    }

                                    @Override
                                    public void onFailure(@NonNull Throwable t) {
                                        MainActivity.hideProgress();
                                        toast(false, t.getMessage());
                                    }
                                });
                            } else {
                                MainActivity.hideProgress();
                                toast(false, "图片上传错误2");
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable t) {
                            MainActivity.hideProgress();
                            toast(false, t.getMessage());
                        }
                    });
                } else {
                    MainActivity.hideProgress();
                    toast(false, "图片上传错误1");
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                MainActivity.hideProgress();
                toast(false, t.getMessage());
            }
        });
    }

    /**
     * Resource-ID form that always reports failure. The text is resolved through MainApplication
     * rather than the React context.
     */
    private void toast(@StringRes int resId) {
        toast(false, MainApplication.getApplication().getString(resId));
    }

    private void toast(boolean isSuccess, @StringRes int resId) {
        toast(isSuccess, MainApplication.getApplication().getString(resId));
    }

    /**
     * Sends a single argument: an array such as ["false", msg]. The flag is the string form of the
     * boolean.
     */
    private void toast(boolean isSuccess, String msg) {
        WritableNativeArray params = new WritableNativeArray();
        params.pushString(String.valueOf(isSuccess));
        params.pushString(msg);
        if (mCallback != null) {
            mCallback.invoke(params);
        }
    }

    @ReactMethod
    public void startScanIdcard(String token, com.facebook.react.bridge.Callback callback) {
        // Stored before the permission request, so a refusal, a scanner error and the upload
        // outcome all report to this callback.
        mCallback = callback;
        // The header is added to BaseRequest before any upload in invoke is made with it.
        BaseRequest.addHeader("Authorization", token);
        // startDetectActivity runs once camera and storage are granted; a refusal is reported.
        requestPermissions(getCurrentActivity(), IDCARD_PERMISSION, new Callback() {
            @Override
            public void invoke(Object o) {
                // Null means every permission was granted; any other value is the refused
                // grant-results array.
                if (o == null) {
                    startDetectActivity();
                } else {
                    toast(R.string.error_camera);
                }
            }
        }, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param callback
     * @param permissions
     */
    public static void requestPermissions(@NonNull Activity activity, int requestCode,
                                          @Nullable final Callback callback, String... permissions) {
        // Requests only the permissions still missing. The callback gets null once none are
        // missing, or the grant results of a refused request.
        List<String> noPermissionList = new ArrayList<>();
        // Checks each permission separately so only the missing ones are requested.
        for (String permission : permissions) {
            if (ContextCompat.
                    checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(permission);
            }
        }
        // With nothing missing, or no permissions passed, the callback runs synchronously with
        // null.
        if (noPermissionList.size() == 0) {
            if (callback != null) {
                callback.invoke(null);
            }
        } else {
            ((PermissionAwareActivity) activity).requestPermissions(noPermissionList.
                    toArray(new String[noPermissionList.size()]), requestCode, new PermissionListener() {
                @Override
                public boolean onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
                    // An empty answer means the request was interrupted, which counts as refused.
                    boolean granted = grantResults.length > 0;
                    for (int result : grantResults) {
                        granted &= result == PackageManager.PERMISSION_GRANTED;
                    }
                    if (callback != null) {
                        callback.invoke(granted ? null : grantResults);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 调用身份证识别
     */
    private void startDetectActivity() {
        // The result returns to mActivityEventListener under IDCARD_REQUEST.
        Intent intent = new Intent(getCurrentActivity(), IdCardActivity.class);
        intent.putExtra("extra_scan_mode", 2);
        intent.putExtra("extra_scan_side", 0);
        intent.putExtra("extra_key_require", 255);
        // getCurrentActivity() returns null when no activity is attached, and the call here would
        // then throw NullPointerException.
        getCurrentActivity().
                startActivityForResult(intent, IDCARD_REQUEST);
    }

    /**
     * Raw-typed at its use in startScanIdcard, so invoke gets Object: null or the int[] grant
     * results.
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
