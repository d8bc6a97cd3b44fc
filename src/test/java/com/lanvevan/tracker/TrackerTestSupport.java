package com.lanvevan.tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.utils.SettingsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the tests share: the server stand-in in-process, the app pointed at it, waiting on the main looper, the login
 * as a user does it, and reading the map stand-in.
 */
public final class TrackerTestSupport {
    /** The action of the system's permission request (PackageManager.ACTION_REQUEST_PERMISSIONS, hidden API). */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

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

    /** The next screen the app starts (waiting for it); the system's permission requests are skipped. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            do {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && PERMISSION_REQUEST.equals(next[0].getAction()));
            return next[0] != null;
        });
        return next[0];
    }

    /** Logs in to the stand-in's account (password 123456) through a new login screen; returns the screen it opens. */
    public static Intent logIn(String account) {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, "123456");
    }

    /**
     * Logs in on the login screen as a user does (ticking the terms box when shown) and returns the screen it opens;
     * anything else the login screen started is dropped.
     */
    public static Intent logIn(Activity login, String account, String password) {
        type(login, R.id.login_et_username, account);
        type(login, R.id.login_et_pw, password);
        View terms = login.findViewById(R.id.iv_checker_agree);
        if (terms.isShown() && !terms.isSelected()) {
            terms.performClick();
        }
        login.findViewById(R.id.tv_done).performClick();
        Intent next = nextStarted();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next;
    }

    /** The user's units (0 km/h or 1 mph, 0 litre or 1 US gallon), saved the way the login saves them. */
    public static void units(int speed, int volume) {
        String json = "{\"record\":{\"speedunit\":" + speed + ",\"volumeunit\":" + volume + "}}";
        SettingsUtil.saveUserUnitSettings(new Gson().fromJson(json, UserEntry.class),
                new ShareData(RuntimeEnvironment.getApplication()));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the views, joined with spaces. */
    public static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    public static String text(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** The fragment's map, once it is ready. */
    public static GoogleMap map(MapFragment fragment) {
        return map(fragment::getMapAsync);
    }

    public static GoogleMap map(SupportMapFragment fragment) {
        return map(fragment::getMapAsync);
    }

    private static GoogleMap map(Consumer<OnMapReadyCallback> getMapAsync) {
        GoogleMap[] map = new GoogleMap[1];
        getMapAsync.accept(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    // The map stand-in draws nothing and, like the real map, has no getters for what it shows: these read its fields.

    public static List<Marker> markers(GoogleMap map) {
        return ReflectionHelpers.getField(map, "markers");
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return ReflectionHelpers.getField(map, "polylines");
    }

    public static float zoom(GoogleMap map) {
        return ReflectionHelpers.getField(map, "zoom");
    }

    /** The text of the open info window (the screen's own view), or null when none is open. */
    public static String infoWindow(GoogleMap map) {
        View window = ReflectionHelpers.getField(map, "infoWindowView");
        return window == null ? null : text(window, R.id.marker_content);
    }

    /** A tap on the marker: the map hands it to the screen's marker-click listener. */
    public static void clickMarker(GoogleMap map, Marker marker) {
        ReflectionHelpers.<GoogleMap.OnMarkerClickListener>getField(map, "onMarkerClickListener").onMarkerClick(marker);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
