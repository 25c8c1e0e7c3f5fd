package com.evrenor.evrenor;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the server stand-in (stubs/server), a signed-in user and waiting for background tasks. */
final class StandIn {

    private static final AtomicInteger USERS = new AtomicInteger();

    private StandIn() {
    }

    /**
     * Starts the server stand-in once the background tasks that an earlier test left running, and
     * the results they post to the main looper, have run out: the app's database helper is shared,
     * and such a task would hand this test the helper of the earlier test's application, with that
     * application's database file.
     */
    static void start() {
        for (int round = 0; round < 10; round++) {
            CountDownLatch earlierTasksDone = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone::countDown);
            try {
                earlierTasksDone.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) break;
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandInServer.start();
    }

    /** Idles the main looper until the condition holds; fails after about 20 s. */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached within 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on by that many milliseconds (delays and animations). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Registers a fresh user (password "secret1"), stores its reply and token in the preferences, returns the e-mail. */
    static String signIn() {
        start();
        String email = "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@test.example";
        JSONObject body = json("email", email, "password", "secret1", "first_name", "Test", "last_name", "User",
                "birthday", "1990-01-15", "gender", 0, "height", 180, "weight", 80, "goal_weight", 75);
        SBBasePreferences.doParseJson(RuntimeEnvironment.getApplication(), http("POST", "/api/user/register", body));
        return email;
    }

    /** Adds today's measurement for the signed-in user. */
    static void addMeasurement() {
        http("POST", "/api/measurement",
                json("weight", 80, "neck", 38, "bust", 100, "waist", 85, "hips", 98, "biceps", 33));
    }

    private static JSONObject json(Object... kv) {
        try {
            JSONObject js = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) js.put((String) kv[i], kv[i + 1]);
            return js;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends the request to the stand-in as the signed-in user (its stored token, if any) and returns
     * the 200 reply as JSON; anything else fails the test. The body may be null.
     */
    static JSONObject http(String method, String path, JSONObject body) {
        String token = SBBasePreferences.getUserAuthAuthToken(RuntimeEnvironment.getApplication());
        if (token.length() > 0) path += (path.contains("?") ? "&" : "?") + "auth_token=" + token;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SBNetWork.SERVER_URL + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() != 200) throw new AssertionError(method + " " + path + " gave HTTP " + c.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }
}
