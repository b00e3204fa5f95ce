package com.torleren.saas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.stub.StubServer;
import com.torleren.saas.ui.activity.HomeRealActivity;
import com.torleren.saas.ui.activity.LogingActivity;
import com.torleren.saas.ui.activity.SplashActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * What the tests share: the stub server (started once per JVM), a fresh app state per test, waiting
 * for the server's replies, and walking from one screen to the next as the app starts them.
 */
public final class SaasTesting {
    public static final String USERNAME = "admin";
    public static final String PASSWORD = "123456";

    private SaasTesting() {
    }

    /** The stub server, started on the first call. Its state lives as long as the JVM: tests make their own data. */
    public static StubServer server() throws Exception {
        return StubServer.startForTests();
    }

    /** Runs the main looper until every request sent to the server has had its reply (at most 10 s). */
    public static void awaitReplies() throws Exception {
        VolleyRequest volley = (VolleyRequest) getStatic(VolleyRequest.class, "instance");
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (volley == null || pending(volley.getJsonRequestQueue()).isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no reply from the stub server");
    }

    /** Starts the activity (created, started, resumed, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The screen the activity started last, started in turn; it must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Starts the app from its launcher screen and logs the seeded operator in; returns the dashboard. */
    public static HomeRealActivity login() throws Exception {
        server();
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LogingActivity loging = next(splash, LogingActivity.class);
        ((TextView) loging.findViewById(R.id.et_username)).setText(USERNAME);
        ((TextView) loging.findViewById(R.id.et_password)).setText(PASSWORD);
        loging.findViewById(R.id.iv_loging).performClick();
        awaitReplies();
        HomeRealActivity home = next(loging, HomeRealActivity.class);
        awaitReplies();
        return home;
    }

    /** The texts shown on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Set<?> pending(RequestQueue queue) throws Exception {
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> requests = (Set<?>) field.get(queue);
        synchronized (requests) {
            return new java.util.HashSet<Object>(requests);
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
