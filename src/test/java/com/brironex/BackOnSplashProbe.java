/*
 * Starts MainActivity and the splash it opens, then presses back on the splash; a shutdown hook
 * prints both finishing flags for AppJobsTest to read from the output.
 */
package com.brironex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Run in a child JVM by AppJobsTest, as back on the splash ends the whole process. */
@RunWith(RobolectricTestRunner.class)
public class BackOnSplashProbe {
    @Test
    public void back() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
                System.out.println("main finishing " + main.isFinishing() + ", splash finishing " + splash.isFinishing())));
        splash.onBackPressed();
        // Reached only if back returned; the failure makes JUnitCore exit with a non-zero code.
        fail("the process goes on");
    }
}
