package com.lanvevan.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareData;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the server stand-in in-process, the app pointed at it, and waiting on the main looper. */
public final class TrackerTestSupport {
    private TrackerTestSupport() {
    }

    /** Starts the stand-in on a free port and sets the app's ServerUrl setting to it. */
    public static TrackerServer startServer() throws IOException {
        TrackerServer server = TrackerServer.start(0);
        new ShareData(RuntimeEnvironment.getApplication()).setString("ServerUrl", server.getUrl());
        return server;
    }

    /** okhttp answers on its own threads and HttpUtils posts to the main looper: run it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on (countdowns, delayed posts). */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews (buttons and edit boxes included), one a line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
