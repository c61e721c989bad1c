/*
 * Robolectric tests of the device-facing modules: Wi-Fi and device ids, the ID card and liveness
 * scanners, their permission requests, uploads and error codes. Before each test, an ApiServer
 * with no adverts is started and MainActivity is launched. The modules start scanners through that
 * activity, and the tests feed scanner results back with receiveResult. Answers reach JavaScript
 * through a Js recorder, and uploads and submissions land in server.records, which the tests read
 * back.
 */
package com.brironex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.sample.common.idcard.IdCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The two permissions both scanners ask for, in the order they request them.
     */
    private static final String[] SCANNER_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ApiServer server;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        server = Js.serve("");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void grant(String... permissions) {
        shadowOf(MainApplication.getApplication()).grantPermissions(permissions);
    }

    /** Answers the last permission request as the system does, all granted or all refused. */
    private void answer(int result) {
        // Reads the permissions the module asked for, so every one gets the same result.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // Robolectric records requestPermissions as a started activity for result with the
        // system's request-permissions action; answering that intent with these extras reaches the
        // activity's onRequestPermissionsResult like a real reply.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * A temporary .jpg holding the given text, so an upload can later be checked by fetching it
     * back.
     */
    private static File file(String name, String content) throws Exception {
        File file = File.createTempFile(name, ".jpg");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Starts a scan and answers it with the scanner's result, copies times; returns what JS got last. */
    private List<Object> idCardScan(String timeLimit, String name, int copies) throws Exception {
        // Permissions are granted up front so the scan starts at once.
        grant(SCANNER_PERMISSIONS);
        Js js = new Js();
        Js.<IdCardModule>module("idcardScanner").startScanIdcard("token-1", js);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IdCardModule.IDCARD_REQUEST, scan.requestCode);
        assertEquals(IdCardActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan mode, side and required keys the module sets on the scanner intent.
        assertEquals(2, scan.intent.getIntExtra("extra_scan_mode", -1));
        assertEquals(0, scan.intent.getIntExtra("extra_scan_side", -1));
        assertEquals(255, scan.intent.getIntExtra("extra_key_require", -1));
        // A full scan result: number, name, nation, address, validity period and the paths of both
        // side images.
        Intent data = new Intent().putExtra("extra_number", "110101199001011234").putExtra("extra_name", name)
                .putExtra("extra_nation", "汉").putExtra("extra_address", "北京市东城区")
                .putExtra("extra_timelimit", timeLimit)
                .putExtra("extra_front_result_image", file("front", "front side").getPath())
                .putExtra("extra_back_result_image", file("back", "back side").getPath());
        // Delivering the same result more than once models repeated answers while uploads are
        // still in flight.
        for (int i = 0; i < copies; i++) {
            shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, data);
        }
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Right after the results, the progress overlay is the window's last child; it must be
        // gone once every answer has arrived.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof LoadingView);
        // Each delivered result must produce exactly one JS answer.
        Js.waitFor(() -> js.answers.size() == copies);
        List<Object> answer = js.last();
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof LoadingView);
        return answer;
    }

    @Test
    public void bssidAnswersWifiAndDeviceIds() {
        // Phone state is granted so device ids can be read.
        grant(Manifest.permission.READ_PHONE_STATE);
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:12:34:56");
        shadowOf(wifi).setConnectionInfo(info);
        TelephonyManager phone = (TelephonyManager) main.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        Js js = new Js();
        BssidModule bssid = Js.module("bssidGetter");
        bssid.getBssid(js);
        // With two SIM slots, the answer lists both per-slot ids after the BSSID instead of the
        // single device id.
        shadowOf(phone).setPhoneCount(2);
        shadowOf(phone).setDeviceId(0, "860000000000011");
        shadowOf(phone).setDeviceId(1, "860000000000012");
        bssid.getBssid(js);
        // 02:00:00:00:00:00 counts as no Wi-Fi, as does Wi-Fi turned off; both answer false with
        // the no-Wi-Fi text.
        shadowOf(info).setBSSID("02:00:00:00:00:00");
        bssid.getBssid(js);
        wifi.setWifiEnabled(false);
        bssid.getBssid(js);
        // Each answer is a flat array: a true or false flag, then a text that is empty on success,
        // then the BSSID and the ids.
        assertEquals(Arrays.asList(
                Arrays.asList("true", "", "02:00:00:12:34:56", "860000000000001"),
                Arrays.asList("true", "", "02:00:00:12:34:56", "860000000000011", "860000000000012"),
                Arrays.asList("false", "用户未使用wifi"),
                Arrays.asList("false", "用户未使用wifi")), js.answers);
    }

    @Test
    public void withoutPermissionsAskAndActOnTheAnswer() {
        Js js = new Js();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:12:34:56");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Js.<BssidModule>module("bssidGetter").getBssid(js);
        // Without phone state, the module asks for it with request code 0x11 and defers its
        // answer.
        assertEquals(0x11, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(js.answers.isEmpty());
        // The telephony shadow refuses phone-state reads as well, matching the denial below.
        shadowOf((TelephonyManager) main.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        answer(PackageManager.PERMISSION_DENIED);
        // The deferred answer arrives with the reply; after a refusal it starts with false.
        assertEquals("false", js.answers.remove(0).get(0));
        Js.<IdCardModule>module("idcardScanner").startScanIdcard("token-1", js);
        // The ID card scanner asks for camera and storage together under its own request code.
        assertEquals(IdCardModule.IDCARD_PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(SCANNER_PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("false", main.getString(R.string.error_camera)), js.answers.remove(0));
        Js.<LivenessModule>module("livenessScanner").startScanLiveness("token-2", js);
        assertEquals(LivenessModule.PERMISSION, shadowOf(main).getLastRequestedPermission().requestCode);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("false", main.getString(R.string.txt_error_permission)), js.answers.remove(0));
        // Nothing was started after the splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Granting and then answering granted lets the liveness scan start, and JS hears nothing
        // until the scan ends.
        Js.<LivenessModule>module("livenessScanner").startScanLiveness("token-2", js);
        grant(SCANNER_PERMISSIONS);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(MotionLivenessActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(js.answers.isEmpty());
    }

    @Test
    public void idCardScanUploadsBothSidesAndSubmits() throws Exception {
        // A period such as 2015.01.02-2035.01.02 is split and submitted as 2015-01-02 and
        // 2035-01-02.
        assertEquals(Arrays.asList("true", "实名认证成功"), idCardScan("2015.01.02-2035.01.02", "张三", 1));
        Map<String, String> record = server.records.get(0);
        assertEquals("张三", record.get("realName_verification[name]"));
        assertEquals("110101199001011234", record.get("realName_verification[id_no]"));
        assertEquals("2015-01-02", record.get("realName_verification[idcard_date_begin]"));
        assertEquals("2035-01-02", record.get("realName_verification[idcard_date_end]"));
        assertEquals("北京市东城区", record.get("realName_verification[idcard_address]"));
        assertEquals("汉", record.get("realName_verification[idcard_from]"));
        // The submitted image addresses are those the upload endpoint returned, so fetching them
        // must give back each side's file.
        assertEquals("front side", new String(fetch(record.get("realName_verification[idcard_pic_front]")), "UTF-8"));
        assertEquals("back side", new String(fetch(record.get("realName_verification[idcard_pic_behind]")), "UTF-8"));
        // The token passed to startScanIdcard is sent as the Authorization header.
        assertEquals("token-1", record.get("Authorization"));
    }

    @Test
    public void idCardDatesNeedSixteenDigitsAndRefusalsReachJs() throws Exception {
        // 2015.01.02-2035.01.02 holds sixteen digits, eight per date; 2015.01.02-长期 holds only
        // eight, so both dates are sent empty.
        idCardScan("2015.01.02-长期", "李四", 1);
        assertEquals("", server.records.get(0).get("realName_verification[idcard_date_begin]"));
        assertEquals("", server.records.get(0).get("realName_verification[idcard_date_end]"));
        // An empty name is refused before any submit, so the server still has one record.
        assertEquals(Arrays.asList("false", "姓名或身份证号为空"), idCardScan("2015.01.02-2035.01.02", "", 1));
        assertEquals(1, server.records.size());
        // A second result while the first is still uploading shares the one overlay.
        assertEquals(Arrays.asList("true", "实名认证成功"), idCardScan("2015.01.02-2035.01.02", "王五", 2));
        // Both results of the last scan were submitted: one record comes from the first scan and
        // two from this one.
        assertEquals(3, server.records.size());
    }

    @Test
    public void livenessUploadsSecondResultImage() throws Exception {
        grant(SCANNER_PERMISSIONS);
        File results = new File(MotionLivenessActivity.RESULT_PATH);
        results.mkdirs();
        // b.jpg is written before a.jpg, so creation order and name order disagree; the upload
        // must be b.jpg, the second by name.
        Files.write(new File(results, "b.jpg").toPath(), "second".getBytes("UTF-8"));
        Files.write(new File(results, "a.jpg").toPath(), "first".getBytes("UTF-8"));
        Js js = new Js();
        LivenessModule liveness = Js.module("livenessScanner");
        liveness.startScanLiveness("token-2", js);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LivenessModule.REQUEST, scan.requestCode);
        assertEquals(MotionLivenessActivity.class.getName(), scan.intent.getComponent().getClassName());
        // No data intent is given, because the liveness result images are read from RESULT_PATH
        // and not from the result.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("true", "认证成功"), js.last());
        Map<String, String> record = server.records.get(0);
        assertEquals("second", new String(fetch(record.get("face_verification[image_url]")), "UTF-8"));
        assertEquals("token-2", record.get("Authorization"));

        // With only one image left there is no second one, and the module answers with a failure.
        new File(results, "a.jpg").delete();
        liveness.startScanLiveness("token-2", js);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("false", "人脸识别异常，请重试"), js.answers.get(1));
    }

    @Test
    public void errorCodesMapToStringsForOwnRequestOnly() {
        // Pairs of a scanner result code and the string resource the module must answer; codes 2
        // and 3 share the camera message for ID cards.
        int[][] idCard = {{0, R.string.canceled}, {9, R.string.timeout}, {5, R.string.error_wrong_state},
                {6, R.string.license_expire}, {8, R.string.license_invalid}, {4, R.string.license_file_not_found},
                {13, R.string.model_expire}, {10, R.string.model_fail}, {11, R.string.model_not_found},
                {7, R.string.error_package_name}, {12, R.string.error_api_key_secret}, {2, R.string.error_camera},
                {3, R.string.error_camera}, {14, R.string.error_server}, {22, R.string.invalid_arguments},
                {20, R.string.network_timeout}};
        // Liveness also maps several codes to one text: 8, 17 and 18 all give txt_error_license.
        int[][] liveness = {{0, R.string.txt_error_canceled}, {2, R.string.txt_error_permission},
                {3, R.string.txt_error_camera}, {23, R.string.txt_error_action_fail}, {16, R.string.txt_error_action_over},
                {9, R.string.txt_error_timeout}, {6, R.string.txt_error_license_expire},
                {4, R.string.txt_error_license_not_found}, {8, R.string.txt_error_license}, {17, R.string.txt_error_license},
                {18, R.string.txt_error_license}, {11, R.string.txt_error_model_not_found}, {10, R.string.txt_error_model},
                {19, R.string.txt_error_face_cover_detecting}, {5, R.string.txt_error_state},
                {7, R.string.txt_error_license_package_name}, {12, R.string.error_api_key_secret},
                {20, R.string.txt_error_server_timeout}, {14, R.string.error_server}, {22, R.string.invalid_arguments}};
        grant(SCANNER_PERMISSIONS);
        Js idCardJs = new Js();
        Js livenessJs = new Js();
        Js.<IdCardModule>module("idcardScanner").startScanIdcard("token-1", idCardJs);
        Intent idCardScan = shadowOf(main).getNextStartedActivityForResult().intent;
        Js.<LivenessModule>module("livenessScanner").startScanLiveness("token-2", livenessJs);
        Intent livenessScan = shadowOf(main).getNextStartedActivityForResult().intent;
        // Each result goes to one request's intent; any answer on the other Js would break that
        // list's remove(0) checks later.
        for (int[] code : idCard) {
            shadowOf(main).receiveResult(idCardScan, code[0], null);
            assertEquals(Arrays.asList("false", main.getString(code[1])), idCardJs.answers.remove(0));
        }
        for (int[] code : liveness) {
            shadowOf(main).receiveResult(livenessScan, code[0], null);
            assertEquals(Arrays.asList("false", main.getString(code[1])), livenessJs.answers.remove(0));
        }
        // A code missing from both tables answers nothing.
        shadowOf(main).receiveResult(idCardScan, 99, null);
        shadowOf(main).receiveResult(livenessScan, 99, null);
        assertTrue(idCardJs.answers.isEmpty());
        assertTrue(livenessJs.answers.isEmpty());
    }
}
