/*
 * Robolectric tests of the app's start-up and its JavaScript-facing jobs: MainActivity, the splash
 * and its advert, the host and channel modules, the progress overlay and Base64 encoding. Tests
 * that need the network start an ApiServer through Js.serve, which also points the app at it, and
 * stopServer shuts it down afterwards. Asynchronous answers are awaited with Js.waitFor, which
 * runs the main looper.
 */
package com.brironex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentarex.AdvertBean;
import com.rentarex.AdvertRequest;
import com.rentarex.BaseRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds the splash from the intent MainActivity launched, without starting it, so the splash
     * receives the same extras and flags.
     */
    private static ActivityController<SplashActivity> splash(MainActivity main) {
        return Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Waits until one more advert request has been answered by the server. */
    private static List<AdvertBean> adverts() {
        // The list is a holder the lambda can add to; onFailure fails the test.
        List<List<AdvertBean>> answer = new ArrayList<>();
        new AdvertRequest().ad(new BaseRequest.CallBack<List<AdvertBean>>() {
            public void onFailure(Throwable t) { throw new AssertionError(t); }
            public void onResponse(List<AdvertBean> result) { answer.add(result); }
        });
        Js.waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void startOpensSplashAndRegistersModules() {
        MainActivity main = launch();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags());
        for (String name : new String[]{"startPage", "host", "channel", "bssidGetter", "idcardScanner", "livenessScanner"}) {
            assertEquals(name, Js.<com.facebook.react.bridge.NativeModule>module(name).getName());
        }
    }

    @Test
    public void splashShowsFirstAdvertAndOpensItsLink() throws Exception {
        // A resource URI of a bundled drawable, which the ImageView can load without a download.
        String first = "android.resource://com.brironex/" + R.drawable.loading_1;
        // Three tab-separated advert lines; the splash must take the first one and ignore the
        // others.
        server = Js.serve("1\t" + first + "\thttps://ads.test/first\n2\tnone\thttps://ads.test/other\n1\tsecond.png\thttps://ads.test/second\n");
        SplashActivity splash = splash(launch()).setup().get();
        ImageView iv = splash.findViewById(R.id.iv);
        // ImageView's private mUri, set by setImageURI, records which address was shown; it stays
        // null until the advert answer arrives.
        Js.waitFor(() -> ReflectionHelpers.getField(iv, "mUri") != null);
        assertEquals(first, ReflectionHelpers.getField(iv, "mUri").toString());
        iv.performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://ads.test/first", view.getDataString());
    }

    @Test
    public void splashWithoutAdvertsKeepsDefaultImage() throws Exception {
        // The only line has 2 as its first field, which the advert request leaves out, so the list
        // comes back empty.
        server = Js.serve("2\tother.png\thttps://ads.test/other\n");
        SplashActivity splash = splash(launch()).setup().get();
        ImageView iv = splash.findViewById(R.id.iv);
        Drawable standard = iv.getDrawable();
        // Waiting for a fresh request also runs the main looper, where the splash's own answer is
        // delivered, before the drawable is compared.
        assertTrue(adverts().isEmpty());
        assertSame(standard, iv.getDrawable());
        iv.performClick();
        // With no advert there is no link, so a click starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void stopStartPageFinishesLiveAndLaterSplash() {
        MainActivity main = launch();
        SplashActivity live = splash(main).setup().get();
        Js.<StartPageModule>module("startPage").stopStartPage();
        Js.waitFor(live::isFinishing);
        // The stop outlives the splash it closed: a splash built later is already finishing after
        // onCreate.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());
    }

    @Test
    public void backOnSplashFinishesMainThenExits() throws Exception {
        // The probe runs through JUnitCore in a new JVM with this JVM's classpath; errors are
        // merged into the same stream, so all output is captured.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", BackOnSplashProbe.class.getName()).redirectErrorStream(true).start();
        String output = new String(child.getInputStream().readAllBytes(), "UTF-8");
        // The child's output is the failure message, which shows what it printed.
        assertEquals(output, 0, child.waitFor());
        // This line comes from the probe's shutdown hook, so it proves the JVM exited with both
        // activities finishing.
        assertTrue(output, output.contains("main finishing true, splash finishing true"));
    }

    @Test
    public void setHostMovesRequestsAndIgnoresEmpty() throws Exception {
        server = Js.serve("1\there.png\thttps://ads.test/here\n");
        HostModule host = Js.module("host");
        // Empty and null hosts are both ignored, leaving HOST at the address Js.serve set.
        host.setHost("");
        host.setHost(null);
        assertEquals(server.url(), BaseRequest.HOST);
        assertEquals("here.png", adverts().get(0).getAdPic());
    }

    @Test
    public void channelAnswersNlj() {
        launch();
        Js js = new Js();
        ChannelModule channel = Js.module("channel");
        // A null callback must be tolerated; only the first call records an answer, a one-element
        // array holding nlj.
        channel.getId(js);
        channel.getId(null);
        assertEquals(List.of(List.of("nlj")), js.answers);
    }

    @Test
    public void progressOverlayOnLiveActivityOnly() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        MainActivity.showProgress();
        LoadingView loading = (LoadingView) decor.getChildAt(decor.getChildCount() - 1);
        // The first child of the overlay's first child is the ImageView whose frame animation must
        // be running.
        ImageView frame = (ImageView) ((ViewGroup) loading.getChildAt(0)).getChildAt(0);
        assertTrue(((AnimationDrawable) frame.getDrawable()).isRunning());
        MainActivity.hideProgress();
        assertEquals(-1, decor.indexOfChild(loading));
        controller.pause().stop().destroy();
        // After destroy, showProgress must not attach the overlay to that window again.
        MainActivity.showProgress();
        assertEquals(-1, decor.indexOfChild(loading));
    }

    @Test
    public void encodeBase64FileGivesOneLine() throws Exception {
        byte[] bytes = new byte[300];
        // 300 bytes encode to 400 Base64 characters, more than the 76 after which MIME-style
        // encoders break lines, so any line break would show.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File file = File.createTempFile("data", ".bin");
        Files.write(file.toPath(), bytes);
        String encoded = LivenessModule.encodeBase64File(file.getPath());
        assertFalse(encoded.contains("\n"));
        assertEquals(Base64.getEncoder().encodeToString(bytes), encoded);
    }
}
