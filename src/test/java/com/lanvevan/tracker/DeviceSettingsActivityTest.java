/*
 * Drives the device settings screen through Robolectric against a local TrackerServer, so each
 * toggle or typed threshold goes out as a real request and is checked by reopening the screen and
 * reading back what the server returns. The helpers work as a chain. tap() or dialog() starts an
 * action, enter() or reject() answers a value dialog, and settle() waits for the progress dialog
 * that a request shows. state() turns every switch and value on the screen into one string, so a
 * whole screen is compared in one assertion. units() is called before the open() whose values it
 * should affect.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.startServer;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.type;
import static com.lanvevan.tracker.TrackerTestSupport.units;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.ui.Device.DeviceSettingsActivity;
import com.lanvevan.tracker.ui.customer.SetRestrictedDrivingAlarmActivity;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomArmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device's alert settings against the server stand-in; changes are checked by opening the screen again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {
    /**
     * Order matters here: state() writes one digit per entry, 1 for an opened switch, so position
     * 0 is switch_view and position 10 is the offline alarm.
     */
    private static final int[] SWITCHES = {R.id.switch_view, R.id.accon_switch_view, R.id.accoff_switch_view,
            R.id.switchview_dooropen, R.id.switchview_doorclose, R.id.switchview_oilLeakAlarm, R.id.switchview_refuelAlarm,
            R.id.switchview_lowOilAlarm, R.id.switchview_engineIdleAlarm, R.id.switchview_parkingAlarm, R.id.switchview_offlineAlarm};
    /**
     * These texts follow the switch digits in state(), each after a '|': speeding, oil leak,
     * refuel, low oil, engine idle and parking.
     */
    private static final int[] VALUES = {R.id.tv_speeding_value, R.id.tv_oilleakvalue, R.id.tv_refuelvalue,
            R.id.tv_lowoilvalue, R.id.tv_accidlevalue, R.id.tv_parkingvalue};
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsSettingsAndSendsEachSimpleSwitch() {
        DeviceSettingsActivity a = open(2001);
        assertEquals("Van 01", text(a, R.id.tabs_title));
        // Device 2001 starts with switch positions 0, 1, 5, 8 and 10 on and every value in metric
        // units.
        assertEquals("11000100101|80 km/h|10 L|20 L|8 L|10min|30min", state(a));
        for (int id : new int[] {R.id.switch_view, R.id.accoff_switch_view, R.id.switchview_dooropen, R.id.switchview_offlineAlarm}) {
            tap(a, id);
            settle();
        }
        // Only the four tapped positions flip: 0 (1→0), 2 (0→1), 3 (0→1) and 10 (1→0). That turns
        // 11000100101 into 01110100100 after the server round trip.
        assertEquals("01110100100|80 km/h|10 L|20 L|8 L|10min|30min", state(open(2001)));
    }

    @Test
    public void speedLimitIsTypedInMphCheckedInKmhAndSentInKmh() {
        units(1, 1);
        DeviceSettingsActivity a = open(2007);
        assertEquals("24.9 mph", text(a, R.id.tv_speeding_value));
        // The edit box is prefilled with the limit rounded to a whole mph, 25 for the 24.9 on the
        // row. Empty input, a lone dot and the decimal 12.5 get the same range message as the
        // out-of-range values.
        Dialog d = dialog(a, R.id.rly_speeding_value, "25|mph");
        // 6 mph = 9.66 km/h and 249 mph = 400.7 km/h are outside 10-400 km/h
        for (String v : new String[] {"", ".", "12.5", "6", "249"}) reject(d, v, R.string.overspeedBetweenError, null);
        // 50 mph lies inside the range, so the dialog closes and enter() waits for the save
        // request.
        enter(d, "50");
        assertEquals("50 mph", text(a, R.id.tv_speeding_value));
        units(0, 0);
        // 50 mph × 1.609 ≈ 80.47 km/h, shown as 80.5, so the value reached the server in km/h and
        // is converted only for display.
        assertEquals("80.5 km/h", text(open(2007), R.id.tv_speeding_value));
    }

    @Test
    public void fuelThresholdsAreTypedInGallonsAndSentInLitres() {
        units(1, 1);
        DeviceSettingsActivity a = open(2007);
        assertEquals("10000001000|24.9 mph|0 gal|0 gal|6.6 gal|10min|30min", state(a));
        // The tap turns the switch on at once, while the threshold dialog is still waiting for a
        // value.
        Dialog d = dialog(a, R.id.switchview_oilLeakAlarm, "0|gal");
        assertTrue(sw(a, R.id.switchview_oilLeakAlarm).isOpened());
        // A refused value keeps the dialog open and turns that switch back off.
        reject(d, "", R.string.dataFormatError, sw(a, R.id.switchview_oilLeakAlarm));
        reject(d, ".", R.string.dataFormatError, sw(a, R.id.switchview_oilLeakAlarm));
        // 5 is accepted, so the oil leak switch stays on and the value is saved.
        enter(d, "5");
        d = dialog(a, R.id.switchview_refuelAlarm, "0|gal");
        // Cancel closes the dialog without a request, so the refuel switch at position 6 stays 0
        // in the next state.
        d.findViewById(R.id.dialog_arm_cancel).performClick();
        assertFalse(d.isShowing());
        // The low-oil switch at position 7 turns off with no dialog and sends its change at once.
        tap(a, R.id.switchview_lowOilAlarm);
        settle();
        assertEquals("10000100000|24.9 mph|5 gal|0 gal|6.6 gal|10min|30min", state(a));
        units(0, 0);
        // Read back in metric: 5 gal × 3.785 ≈ 18.93 L, the 6.6 gal low-oil value shows as 25 L,
        // and 24.9 mph shows as 40 km/h.
        assertEquals("10000100000|40 km/h|18.93 L|0 L|25 L|10min|30min", state(open(2007)));
    }

    @Test
    public void idleAndParkingMinutesAreCheckedAndSent() {
        DeviceSettingsActivity a = open(2001);
        SwitchView idle = sw(a, R.id.switchview_engineIdleAlarm), parking = sw(a, R.id.switchview_parkingAlarm);
        // The parking dialog opens prefilled with the saved 30 minutes.
        Dialog d = dialog(a, R.id.switchview_parkingAlarm, "30|min");
        // For parking, 0 and input with a letter both get the one-minute message.
        reject(d, "0", R.string.overtimeOneMinError, parking);
        reject(d, "1x", R.string.overtimeOneMinError, parking);
        reject(d, "121", R.string.overtimeMaxError, parking);
        // Twenty digits overflow a long as well as the limit, yet still get the maximum message,
        // not a format error.
        reject(d, "12345678901234567890", R.string.overtimeMaxError, parking);
        // 120 is the largest value accepted and closes the dialog.
        enter(d, "120");
        // Engine idle is on for device 2001 (position 8), so this tap turns it off with a request
        // and no dialog. The next tap turns it on and opens the dialog.
        tap(a, R.id.switchview_engineIdleAlarm);
        settle();
        assertFalse(idle.isOpened());
        d = dialog(a, R.id.switchview_engineIdleAlarm, "10|min");
        // Idle uses a different lower-bound message from parking. It refuses empty input and 1,
        // and accepts 2 below.
        reject(d, "", R.string.overtimeMinError, idle);
        reject(d, "1", R.string.overtimeMinError, idle);
        reject(d, "121", R.string.overtimeMaxError, idle);
        enter(d, "2");
        // Positions 8 and 9 are both 1 now, and the server returns 2min and 120min.
        assertEquals("11000100111|80 km/h|10 L|20 L|8 L|2min|120min", state(open(2001)));
    }

    @Test
    public void restrictedDrivingIsSavedOnItsPageAndBackKeepsIt() {
        DeviceSettingsActivity a = open(2001);
        // Device 2001's page starts with the alarm off and the 22:00-06:00 window.
        Intent page = restricted(a, "0|22:00-06:00");
        SetRestrictedDrivingAlarmActivity r = Robolectric.buildActivity(SetRestrictedDrivingAlarmActivity.class, page).setup().get();
        tap(r, R.id.restricted_switch);
        // The first window has hour 25 and is refused with a toast; the second is valid and is
        // saved.
        for (String time : new String[] {"25:00-06:00", "21:30-05:00"}) {
            type(r, R.id.restricted_time, time);
            tap(r, R.id.tabs_right_tv);
        }
        // Checked straight after the loop, before the save's answer, so the latest toast is still
        // the refusal of 25:00.
        assertEquals(r.getString(R.string.views_restricted_time_error), ShadowToast.getTextOfLatestToast());
        waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // Hands the page's result back to the settings screen as if the page had returned to it.
        shadowOf(a).receiveResult(page, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        a = open(2001); // the server's values
        // The reopened screen passes the saved switch and window to the page.
        page = restricted(a, "1|21:30-05:00");
        r = Robolectric.buildActivity(SetRestrictedDrivingAlarmActivity.class, page).setup().get();
        tap(r, R.id.restricted_switch);
        // Back after turning the switch off gives RESULT_CANCELED. The restricted() check below
        // shows the screen still passes the saved values.
        tap(r, R.id.tabs_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(page, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        restricted(a, "1|21:30-05:00");
    }

    @Test
    public void refusedRestrictedDrivingSaveShowsWhyAndStays() {
        // Device 2002 answers every settings save with the code10007 text.
        Intent page = restricted(open(2002), "1|23:00-05:00");
        SetRestrictedDrivingAlarmActivity r = Robolectric.buildActivity(SetRestrictedDrivingAlarmActivity.class, page).setup().get();
        tap(r, R.id.restricted_switch);
        tap(r, R.id.tabs_right_tv);
        // A save waits for the server's answer before the page decides whether to finish.
        waitFor(() -> r.getString(R.string.code10007).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
    }

    @Test
    public void lockedSettingsAnswer10007AndTurnTheSwitchBack() {
        DeviceSettingsActivity a = open(2002);
        // before records the whole screen, so the end of the test can show that no refused change
        // stuck.
        String before = state(a), locked = a.getString(R.string.code10007);
        for (int id : new int[] {R.id.switch_view, R.id.accon_switch_view, R.id.switchview_dooropen,
                R.id.switchview_offlineAlarm, R.id.switchview_parkingAlarm, R.id.switchview_oilLeakAlarm, R.id.rly_speeding_value}) {
            // isSelected is read because switches and the speeding row both carry it.
            boolean was = a.findViewById(id).isSelected();
            tap(a, id);
            // Parking, oil leak and the speeding row open a value dialog. 120 passes the local
            // checks of all three, so the request reaches the server and is refused there.
            if (ShadowDialog.getLatestDialog() instanceof CustomArmDialog) {
                enter(ShadowDialog.getLatestDialog(), "120");
            } else {
                // Simple switches flip on the tap itself, before the server answers.
                assertNotEquals(was, a.findViewById(id).isSelected());
                settle();
            }
            assertEquals(locked, ShadowToast.getTextOfLatestToast());
            // After the refusal the control is back to how it was before the tap.
            assertEquals(was, a.findViewById(id).isSelected());
        }
        assertEquals(before, state(a));
    }

    /** Taps the row; checks the page's extras. */
    private static Intent restricted(DeviceSettingsActivity a, String values) {
        tap(a, R.id.rly_restricteddriving);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, next.requestCode);
        // Expects a start for result with request code 0, and compares the device id from open()
        // with the deviceid extra, followed by "alarmswitch|restricteddrivingtime".
        assertEquals(a.getIntent().getIntExtra("deviceid", 0) + "|" + values, next.intent.getStringExtra("deviceid") + "|" + next.intent.getStringExtra("alarmswitch")
                + "|" + next.intent.getStringExtra("restricteddrivingtime"));
        return next.intent;
    }

    private static DeviceSettingsActivity open(int id) {
        // The extras a caller of the settings screen supplies; devicename becomes the title
        // checked in the first test.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class).putExtra("deviceid", id)
                .putExtra("devicename", "Van 01").putExtra("imei", "").putExtra("available", true).putExtra("neveronline", false);
        DeviceSettingsActivity a = Robolectric.buildActivity(DeviceSettingsActivity.class, i).setup().get();
        // The speeding value stays empty until settings have arrived, so its text marks the end of
        // the load.
        waitFor(() -> text(a, R.id.tv_speeding_value).length() > 0);
        return a;
    }

    /** Taps; checks the dialog's "text|unit". */
    private static Dialog dialog(Activity a, int id, String shown) {
        tap(a, id);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's fields are found through its window's decor view.
        View w = d.getWindow().getDecorView();
        assertEquals(shown, text(w, R.id.dialog_arm_edit) + "|" + text(w, R.id.dialog_arm_unit));
        return d;
    }

    /** Waits until the request's progress dialog has gone. */
    private static void settle() {
        // Takes whatever dialog is latest at the moment of the call, so it must follow the action
        // whose progress dialog it awaits. Called later, it could wait on a different dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** OK; an accepted value closes the dialog: await the answer. */
    private static void enter(Dialog d, String value) {
        ((EditText) d.findViewById(R.id.dialog_arm_edit)).setText(value);
        d.findViewById(R.id.dialog_arm_ok).performClick();
        // An accepted value closes the arm dialog and opens a progress dialog, which becomes the
        // latest one. If d is still the latest, the value was refused and there is no request to
        // await.
        if (ShadowDialog.getLatestDialog() != d) {
            assertFalse(d.isShowing());
            settle();
        }
    }

    /** Refused: the message, the dialog stays open, the switch (if given) goes off. */
    private static void reject(Dialog d, String value, int message, SwitchView turnedOff) {
        // Counting toasts requires exactly one new toast for each refused value.
        int toasts = ShadowToast.shownToastCount();
        enter(d, value);
        // The value is the assertion message, so a failure names the input that caused it.
        assertEquals(value, toasts + 1, ShadowToast.shownToastCount());
        assertEquals(value, d.getContext().getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing() && (turnedOff == null || !turnedOff.isOpened()));
    }

    private static String state(Activity a) {
        StringBuilder s = new StringBuilder();
        // For example, 11 switches give digits such as 11000100101 before the six texts.
        for (int id : SWITCHES) s.append(sw(a, id).isOpened() ? 1 : 0);
        for (int id : VALUES) s.append('|').append(text(a, id));
        return s.toString();
    }

    private static SwitchView sw(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
