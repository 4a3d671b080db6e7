package com.brinezo.gift;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinezo.gift.activities.LaunchActivity;
import com.brinezo.gift.activities.MainTabActivity;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the app under Robolectric against the stub server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedApp {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        DCApiClient.setBackupIp(server.address());
        // DataCenter is a singleton that outlives each test's application.
        DataCenter.getInstance().logout();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, the clock going on, until the condition holds: the server's answers come back on it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** Taps the view and runs what the tap queued. */
    public static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that an activity set as its whole content. */
    public static android.view.View content(android.app.Activity activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the launcher and follows it into MainTabActivity. */
    public static ActivityController<MainTabActivity> launch() {
        LaunchActivity launcher = Robolectric.setupActivity(LaunchActivity.class);
        await(launcher::isFinishing);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        await(() -> main.get().findViewById(R.id.text_cell_sign) != null);
        return main;
    }

    /** The activity that the given one started last, built and shown. */
    public static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
