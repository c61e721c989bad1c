/*
 * Stands in for the JavaScript side in tests. It finds native modules by name through the app's
 * React context and records every callback call as a list. It also starts the API server, points
 * the app at it, and pumps the main looper until a condition holds.
 */
package com.brironex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The JavaScript side: finds the modules the app created and records what callbacks get. */
public class Js implements Callback {
    public final List<List<Object>> answers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T> T module(String name) {
        return (T) MainApplication.getApplication().getReactNativeHost().getReactApplicationContext().getNativeModule(name);
    }

    @Override
    public void invoke(Object... args) {
        // A single WritableNativeArray argument is unpacked, so a callback called with one array
        // records the same as one called with separate values.
        answers.add(args.length == 1 && args[0] instanceof WritableNativeArray
                ? ((WritableNativeArray) args[0]).toArrayList() : Arrays.asList(args));
    }

    public List<Object> last() {
        waitFor(() -> !answers.isEmpty());
        return answers.get(answers.size() - 1);
    }

    /** Starts the replacement API server with these advert lines and points the app at it. */
    public static ApiServer serve(String adverts) throws Exception {
        Path file = Files.createTempFile("adverts", ".tsv");
        Files.write(file, adverts.getBytes("UTF-8"));
        // Port 0 asks the system for any free port.
        ApiServer server = new ApiServer(file, 0);
        Js.<HostModule>module("host").setHost(server.url());
        return server;
    }

    /** Runs the main looper, where network answers arrive, until done. */
    public static void waitFor(BooleanSupplier done) {
        // Waiting fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling the main looper runs the callbacks that network answers posted there; the
            // short sleep lets background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
