/*
 * Starts the login screen the way the launcher does and drives it through Robolectric against a
 * local TrackerServer. Each test checks which screen opens next and what ends up in the ShareData
 * and ShareDataUser preferences. launch() waits until HttpUtils' shared OkHttp client has no calls
 * left and the geocoding configuration is stored, so startup answers do not mix with a test's own
 * toasts and intents. Saved accounts are seeded with saveLoginAccount() before launch() so the
 * history list shows them. Tests that change the server leave it in the server field, so tearDown
 * stops the last one.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.nextStarted;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.Login.ChangeSimplePasswordActivity;
import com.lanvevan.tracker.ui.Login.FindPasswordActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.ui.MainActivity;
import com.lanvevan.tracker.utils.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Passed to saveLoginAccount() as the saved password; with it, the saved fleet and dealer
     * accounts log in.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        server = TrackerTestSupport.startServer();
        // Camera is left out, so the scan test can watch the screen request that permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds last, including one a test started in place of
        // the first.
        server.stop();
    }

    @Test
    public void customerLogsInFromTheLauncherAndReachesTheMainScreen() {
        LoginActivity login = launch();
        for (int id : new int[] {R.id.login_et_username, R.id.login_et_pw, R.id.tv_done, R.id.tv_version}) {
            // isShown needs the view and every ancestor to be visible.
            assertTrue(login.findViewById(id).isShown());
        }
        assertEquals("Version:" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")", text(login, R.id.tv_version));
        type(login, R.id.login_et_username, "fleet");
        type(login, R.id.login_et_pw, "123456");
        assertTrue(login.findViewById(R.id.tv_done).isEnabled());
        // A successful login starts MainActivity, finishes this screen and stores the customer and
        // login flag.
        login.findViewById(R.id.tv_done).performClick();

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(1001, new ShareDataUser(app).getLong("customerid", 0));
        assertTrue(new ShareData(app).getBoolean("isLogin", false));
        Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // One second lets the main screen put the customer's name in its title.
        TrackerTestSupport.runFor(1000);
        assertEquals("City Fleet", text(screen, R.id.tabs_title));
    }

    @Test
    public void blankFieldsAndAWrongPasswordKeepTheUserOnTheLoginScreen() {
        LoginActivity login = launch();
        // performClick runs the listener even on a disabled view, so these toasts come from the
        // screen's own field checks.
        assertFalse(login.findViewById(R.id.tv_done).isEnabled());
        login.findViewById(R.id.tv_done).performClick();
        assertEquals(app.getString(R.string.accountNull), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_username, "fleet");
        login.findViewById(R.id.tv_done).performClick();
        assertEquals(app.getString(R.string.inputPwd), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_et_pw, "654321");
        login.findViewById(R.id.tv_done).performClick();
        // The refusal arrives later as the code20001 text, with no new screen and the login screen
        // still open.
        TrackerTestSupport.waitFor(() -> app.getString(R.string.code20001).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed login leaves the saved-account slot empty.
        assertEquals("", new ShareDataUser(app, 1).getString("uid", ""));

        // With the server down, the same click ends in networkError and the screen stays.
        server.stop();
        login.findViewById(R.id.tv_done).performClick();
        TrackerTestSupport.waitFor(() -> app.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedAccountsAreListedDeletedAndLogInWithTheStoredPassword() {
        ShareDataUser current = new ShareDataUser(app);
        // Saved in the order dealer, newuser, fleet, and listed with the newest first.
        current.saveLoginAccount("dealer", MD5_123456, true, true);
        current.saveLoginAccount("newuser", "e14fcd72fc01736928c70c08a0328de5", true, true);
        current.saveLoginAccount("fleet", MD5_123456, true, true);
        LoginActivity login = launch();
        assertFalse(login.findViewById(R.id.history_rly).isShown());
        login.findViewById(R.id.show_history).performClick();
        assertTrue(login.findViewById(R.id.history_rly).isShown());
        login.onBackPressed(); // back folds the list and keeps the screen
        assertFalse(login.findViewById(R.id.history_rly).isShown() || login.isFinishing());
        login.findViewById(R.id.show_history).performClick();
        assertEquals("fleet newuser dealer", rows(login));

        ((RelativeLayout) login.findViewById(R.id.history_rly1)).getChildAt(1).performClick();
        // The first row's second child removes fleet; the other rows move up and the third row is
        // hidden.
        assertEquals("newuser dealer", rows(login));
        assertEquals(View.GONE, login.findViewById(R.id.history_rly3).getVisibility());

        // Tapping a row fills the fields, masks the password, folds the list and logs in with the
        // stored password.
        login.findViewById(R.id.history_rly1).performClick();
        assertEquals("newuser", text(login, R.id.login_et_username));
        assertEquals("******", text(login, R.id.login_et_pw));
        assertFalse(login.findViewById(R.id.history_rly).isShown());
        Intent next = nextStarted();
        // newuser's stored password leads to ChangeSimplePasswordActivity rather than the main
        // screen, and isLogin stays false.
        assertEquals(ChangeSimplePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new ShareData(app).getBoolean("isLogin", false));
    }

    @Test
    public void termsLinkMustBeTickedBeforeASavedAccountLogsIn() {
        // A configured terms link shows the terms row and makes ticking it a condition for login.
        SettingsUtil.setApplink(new ShareData(app), "https://example.com/terms");
        new ShareDataUser(app).saveLoginAccount("dealer", MD5_123456, true, true);
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.rly_loginterms1).isShown());

        login.findViewById(R.id.history_rly1).performClick();
        assertEquals("dealer", text(login, R.id.login_et_username));
        // Picking a saved account fills the name, but with the terms unticked nothing is started,
        // even 500 ms later.
        assertFalse(login.findViewById(R.id.tv_done).isEnabled());
        TrackerTestSupport.runFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());

        login.findViewById(R.id.iv_checker_agree).performClick();
        // Ticking the box stores the agreement in ShareData and enables the done button.
        assertTrue(SettingsUtil.getCheckServiceTerms(new ShareData(app)));
        assertTrue(login.findViewById(R.id.tv_done).isEnabled());
        login.findViewById(R.id.tv_done).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // dealer's customer is 1000, and the saved-account slot now holds dealer.
        assertEquals(1000, new ShareDataUser(app).getLong("customerid", 0));
        assertEquals("dealer", new ShareDataUser(app, 1).getString("uid", ""));
    }

    @Test
    public void demoAndFindPasswordLinksFollowTheConfiguration() {
        new ShareDataUser(app).saveLoginAccount("fleet", MD5_123456, true, true);
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.tv_demo).isShown());
        login.findViewById(R.id.tv_findpassword).performClick();
        assertEquals(FindPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        login.findViewById(R.id.tv_demo).performClick();
        // The demo link reaches MainActivity too.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        ShareDataUser saved = new ShareDataUser(app, 1); // the demo is not saved and leaves fleet's slot as it was
        assertEquals("fleet " + MD5_123456, saved.getString("uid", "") + " " + saved.getString("password", ""));
    }

    @Test
    public void scannedDeviceAccountOpensItsLiveTrackWithoutBack() {
        LoginActivity login = launch();
        login.findViewById(R.id.iv_scan_btn).performClick();
        // Request code 4 is the code the permission result below is delivered with.
        assertEquals(4, shadowOf(login).getLastRequestedPermission().requestCode);
        // Discards any intent the tap queued, so it is not mistaken for the one checked next.
        shadowOf(app).getNextStartedActivity();
        // -1 is PackageManager.PERMISSION_DENIED, which brings up the explanation dialog.
        login.onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.scanpermissiontips), shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.tv_scan_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        // IntentIntegrator's request code, which routes the results below to the scan handling.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        Intent scanner = scan.intent;
        shadowOf(app).getNextStartedActivity();

        shadowOf(login).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
        // 12345 starts nothing within 500 ms, while the longer code below opens device 2001's
        // track.
        TrackerTestSupport.runFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(login).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "867123456789012"));
        Intent track = nextStarted();
        assertEquals(DeviceTrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(2001, track.getIntExtra("deviceid", 0));
        // A scan login stores customer type 9.
        assertEquals(9, new ShareDataUser(app).getInt("customertype", 0));
        Activity screen = Robolectric.buildActivity(DeviceTrackActivity.class, track).setup().get();
        assertEquals("Van 01", text(screen, R.id.tabs_title));
        // A track screen opened this way hides its back button.
        assertFalse(screen.findViewById(R.id.tabs_back).isShown());
        screen.findViewById(R.id.nav_title).performClick(); // the device list is its own device
        ListView devices = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.device_list_lv);
        // Its device list holds only Van 01.
        assertEquals("1 Van 01", devices.getCount() + " " + devices.getItemAtPosition(0));
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheDownloadAndHoldsBackLogin() throws Exception {
        server.stop();
        // A temporary copy of the bundled data with higher version fields, deleted when the JVM
        // exits.
        File data = File.createTempFile("tracker-data", ".json");
        data.deleteOnExit();
        String json;
        try (InputStream in = TrackerServer.class.getResourceAsStream("/tracker-data.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // String.replace needs the resource's exact text. If that text differs, the copy keeps the
        // old version and the wait for the update dialog times out.
        Files.write(data.toPath(), json.replace("\"version\": \"2.6.8\", \"versioncode\": 99",
                "\"version\": \"2.6.10\", \"versioncode\": 100").getBytes(StandardCharsets.UTF_8));
        // The new server serves the copied file, and ServerUrl points the app at it before
        // launch().
        server = TrackerServer.start(0, data.getPath());
        new ShareData(app).setString("ServerUrl", server.getUrl());

        LoginActivity login = launch();
        TrackerTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the download link in a VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/tracker.apk", download.getDataString());

        type(login, R.id.login_et_username, "fleet");
        type(login, R.id.login_et_pw, "123456");
        login.findViewById(R.id.tv_done).performClick();
        // Login is held back: a new alert shows instead, and no screen starts within 500 ms.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TrackerTestSupport.runFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The launcher's start of the login screen, once its version check and configuration have answered. */
    private LoginActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The private static CLIENT field is read by reflection so its dispatcher can be watched.
        Dispatcher calls = ReflectionHelpers.<OkHttpClient>getStaticField(HttpUtils.class, "CLIENT").dispatcher();
        // Both conditions must hold, because the calls can finish before the configuration is
        // written.
        TrackerTestSupport.waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && SettingsUtil.getGeocodingConfigTime(new ShareData(app)) > 0);
        return login;
    }

    private static String rows(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.history_rly1, R.id.history_rly2, R.id.history_rly3}) {
            RelativeLayout row = (RelativeLayout) a.findViewById(id);
            // Hidden rows are skipped, and the visible names are joined by single spaces in row
            // order.
            if (row.getVisibility() == View.VISIBLE) {
                sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.getChildAt(0)).getText());
            }
        }
        return sb.toString();
    }
}
