/*
 * Runs face liveness checks for JavaScript as module "livenessScanner". startScanLiveness stores
 * the callback, sets the Authorization header, requests storage and camera access, and launches
 * MotionLivenessActivity for a result under REQUEST. On RESULT_OK the listener reads the files the
 * liveness screen left in its result directory. invoke sorts them, uploads the second one and
 * passes its URL to VipRequest.face. Failure result codes map to string resources, and every
 * outcome goes back through toast as a two-string array to the last stored callback.
 */
package com.brironex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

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
import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LivenessModule extends ReactContextBaseJavaModule {

    public static final String DETECTLIST = "detectList";
    public static final String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";
    public static final String COMPLEXITY = "comlexity";
    public static final String NOTICE = "notice";
    public static final String OUTPUTTYPE = "outputtype";

    /**
     * Replaced on each startScanLiveness; while null, every report is silently dropped.
     */
    private com.facebook.react.bridge.Callback mCallback;

    public LivenessModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listener sees every activity result of the React context and filters on REQUEST
        // itself.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "livenessScanner";
    }

    /**
     * Initialized before the constructor body runs, so the registration there receives a non-null
     * listener.
     */
    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case REQUEST:
                    // Results are read from files left in RESULT_PATH; a missing or unlistable
                    // directory reports nothing.
                    if (resultCode == Activity.RESULT_OK) {
                        File resultDir = new File(MotionLivenessActivity.RESULT_PATH);
                        if (resultDir.exists() && resultDir.list() != null) {
                            File[] resultFiles = resultDir.listFiles();
                            invoke(resultFiles);
                        }
                    } else {
                        // -1 works as "no message" because resource IDs are positive. Codes not
                        // listed reach default and report nothing.
                        int errResult;
                        // 活体检测页面返回的结果码
                        switch (resultCode) {
                            case Activity.RESULT_CANCELED:
                                errResult = R.string.txt_error_canceled;
                                break;
                            case 2:
                                errResult = R.string.txt_error_permission;
                                break;
                            case 3:
                                errResult = R.string.txt_error_camera;
                                break;
                            case 23:
                                errResult = R.string.txt_error_action_fail;
                                break;
                            case 16:
                                errResult = R.string.txt_error_action_over;
                                break;
                            case 9:
                                errResult = R.string.txt_error_timeout;
                                break;
                            case 6:
                                errResult = R.string.txt_error_license_expire;
                                break;
                            case 4:
                                errResult = R.string.txt_error_license_not_found;
                                break;
                            case 8:
                            // Codes 8, 17 and 18 all share the generic license message.
                            case 17:
                            case 18:
                                errResult = R.string.txt_error_license;
                                break;
                            case 11:
                                errResult = R.string.txt_error_model_not_found;
                                break;
                            case 10:
                                errResult = R.string.txt_error_model;
                                break;
                            case 19:
                                errResult = R.string.txt_error_face_cover_detecting;
                                break;
                            case 5:
                                errResult = R.string.txt_error_state;
                                break;
                            case 7:
                                errResult = R.string.txt_error_license_package_name;
                                break;
                            case 12:
                                errResult = R.string.error_api_key_secret;
                                break;
                            case 20:
                                errResult = R.string.txt_error_server_timeout;
                                break;
                            case 14:
                                errResult = R.string.error_server;
                                break;
                            case 22:
                                errResult = R.string.invalid_arguments;
                                break;
                            default:
                                errResult = -1;
                                break;
                        }
                        // Only mapped codes reach JavaScript; an unmapped failure leaves the
                        // callback uncalled.
                        if (errResult > -1) {
                            toast(errResult);
                        }
                        break;
                    }
                default:
                    break;
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    };

    /**
     * After sorting by path, files[1] is the second name. For example, files a.jpg, b.jpg and
     * c.jpg upload b.jpg. Unlike the card flow, no progress overlay is shown.
     */
    private void invoke(File[] files) {
        // Needs at least two result files, and uploads the second by name, as listFiles has no
        // defined order.
        if (files == null || files.length <= 1) {
            toast(false, "人脸识别异常，请重试");
        } else {
            Arrays.sort(files);
            // Exceptions thrown from the upload call itself land in the catch block; failures the
            // request reports go to onFailure instead.
            try {
                new AttachmentRequest().uploadBitmap(files[1].getPath(), new BaseRequest.CallBack<ImageBean>() {

                    @Override
                    public void onResponse(@NonNull ImageBean image) {
                        if (image != null) {
                            // The uploaded image's URL is the only value sent to the face check.
                            new VipRequest().face(image.getUrl(), new BaseRequest.CallBack<String>() {
                                @Override
                                public void onResponse(@NonNull String result) {
                                    toast(true, "认证成功");
                                }

                                @Override
                                public void onFailure(@NonNull Throwable t) {
                                    toast(false, t.getMessage());
                                }
                            });
                        } else {
                            toast(false, "图片上传错误");
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                        // An upload failure reports a fixed text and drops t's message, while a
                        // face-check failure forwards t.getMessage().
                        toast(false, "图片上传错误");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                toast(false, "人脸识别异常，请重试");
            }
        }
    }

    /**
     * 开始活体检测
     */
    @ReactMethod
    public void startScanLiveness(String token, com.facebook.react.bridge.Callback callback) {
        // Stored before the permission request, so a refusal is reported to this same callback.
        mCallback = callback;
        // Must precede the uploads in invoke, which send this header.
        BaseRequest.addHeader("Authorization", token);
        // startLivenessActivity runs once storage and camera are granted; a refusal is reported.
        requestPermissions(getCurrentActivity(), PERMISSION, new Callback() {
            @Override
            public void invoke(Object o) {
                // Null means both permissions are held or were granted; a non-null array means
                // refusal.
                if (o == null) {
                    startLivenessActivity();
                } else {
                    toast(R.string.txt_error_permission);
                }
            }
        }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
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
        // Collects only the permissions not yet granted, requests those under requestCode, and
        // passes null or the refused grant results to the callback.
        List<String> noPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.
                    checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                noPermissionList.add(permission);
            }
        }
        // An empty list means nothing to ask for, so the callback fires synchronously with null.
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
                    // Returning true lets React Native drop this listener once it has answered.
                    return true;
                }
            });
        }
    }


    /**
     * Extras are read by MotionLivenessActivity, and its result returns to the listener under
     * REQUEST.
     */
    private void startLivenessActivity() {
        Intent intent = new Intent(getCurrentActivity(), MotionLivenessActivity.class);
        intent.putExtra("extra_difficulty", 2);
        intent.putExtra("extra_voice", true);
        intent.putExtra("extra_sequences", new int[]{
                0,
        });
        // Throws NullPointerException if no activity is currently attached.
        getCurrentActivity().
                startActivityForResult(intent, REQUEST);
    }

    /**
     * 给出提示内容
     *
     * @param msgId
     */
    private void toast(@StringRes int msgId) {
        // Resource-ID shortcut that always reports failure.
        toast(false, msgId);
    }

    private void toast(boolean isSuccess, @StringRes int msgId) {
        toast(isSuccess, MainApplication.getApplication().getString(msgId));
    }

    /**
     * Reports one array argument, such as ["true", "认证成功"], with the flag sent as a string.
     */
    private void toast(boolean isSuccess, String msg) {
        WritableNativeArray params = new WritableNativeArray();
        params.pushString(String.valueOf(isSuccess));
        params.pushString(msg);
        if (mCallback != null) {
            mCallback.invoke(params);
        }
    }

    /**
     * Raw-typed at its use, so invoke receives Object: null for granted, or int[] results.
     */
    public interface Callback<T> {
        /**
         * 调用回调
         */
        void invoke(T entity);
    }

    /**
     * Matched in onActivityResult to recognize the liveness screen's result.
     */
    public static final int REQUEST = 0x1025;

    /**
     * Only handed to the activity with the permission request; the listener does not check it.
     */
    public static final int PERMISSION = 0x1026;

    /**
     * Base64编码文件
     *
     * @param filePath 文件路径
     * @return base64编码字符串
     */
    public static String encodeBase64File(String filePath) throws Exception {
        // Reads the whole file into one buffer sized by file.length() and returns it as Base64
        // text.
        File file = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        // Base64.DEFAULT wraps output lines with newlines; removing them yields a single-line
        // string.
        return new String(Base64.encode(buffer, Base64.DEFAULT)).replaceAll("\\n", "");
    }
}
