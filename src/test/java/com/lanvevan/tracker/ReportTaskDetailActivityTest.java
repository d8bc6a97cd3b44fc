/*
 * Robolectric tests drive ReportTaskDetailActivity to create, edit or view report tasks against a
 * TrackerServer started for each test. setUp also stores customer id 1001 and parses
 * tracker-data.json, which provides the alert types passed to the screen and the task records used
 * for editing. Choosers are run as a full round trip: option() opens OptionCheckActivity, and
 * date() opens DateDialogActivity. Each then hands the result back to the screen. save() waits for
 * the "Saved" toast, and fields() then reads the task the server holds through reflection, so the
 * assertions check what was actually sent, not only what the screen shows.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.type;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.model.AlertMetaEntry;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.ui.customer.OptionCheckActivity;
import com.lanvevan.tracker.ui.customer.ReportGeneratedActivity;
import com.lanvevan.tracker.ui.customer.ReportTaskDetailActivity;
import com.lanvevan.tracker.utils.DateUtil;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskDetailActivityTest {
    /**
     * Started in setUp and stopped in tearDown; fields() reads its private data field.
     */
    private TrackerServer server;
    /**
     * The parsed resource, with "alerttypes" and "reporttasks".
     */
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        server = TrackerTestSupport.startServer();
        // The screen reads this customer id, and it appears in the saved task as customerid 1001.
        new ShareDataUser(RuntimeEnvironment.getApplication()).setLong("customerid", 1001);
        data = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/tracker-data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createsSingleAlertReportTask() throws Exception {
        ReportTaskDetailActivity a = open(null);
        assertEquals("New scheduled report", text(a, R.id.tabs_title));
        type(a, R.id.et_reportname, "Alerts this week");
        // A new task has no type preselected, so option() returns -1. Position 14 is saved as
        // reporttype 15.
        assertEquals(-1, option(a, R.id.rly_reporttype, 14));
        assertEquals("Alert detail report", text(a, R.id.tv_reporttype));
        // All seven alert types start selected. Toggling positions 0 to 4 off leaves two, which
        // are saved as [7,22].
        assertEquals("All(7)", text(a, R.id.tv_alertnumber));
        option(a, R.id.rly_alerttype, 0, 1, 2, 3, 4);
        assertEquals("2", text(a, R.id.tv_alertnumber));
        // A new task starts with no devices. Tapping all four shows All(4) and saves isalldevice
        // 1.
        option(a, R.id.rly_devices, 0, 1, 2, 3);
        assertEquals("All(4)", text(a, R.id.tv_devicenumber));
        runType(a, R.id.dialog_run_single);
        assertEquals("Single task", text(a, R.id.tv_tasktype));
        assertTrue(shown(a, R.id.rly_begintime));
        // today is midnight of the current day, and day becomes midnight of the previous day. Both
        // must equal the saved starttime and endtime.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // With daysBack 0 the picker keeps the date it opens on: yesterday for the start and today
        // for the end.
        assertEquals(DateUtil.getStringTimeByLong(day.getTimeInMillis(), a), date(a, R.id.rly_begintime, R.id.tv_begintime, 0));
        assertEquals(DateUtil.getStringTimeByLong(today, a), date(a, R.id.rly_endtime, R.id.tv_endtime, 0));
        assertEquals("Excel", text(a, R.id.tv_fileformat));
        tap(a, R.id.tv_fileformat);
        Dialog format = ShadowDialog.getLatestDialog();
        // Excel is the default and is checked when the dialog opens; tapping PDF picks it.
        assertTrue(((CompoundButton) format.findViewById(R.id.dialog_format_excel)).isChecked());
        format.findViewById(R.id.dialog_format_pdf).performClick();
        assertEquals("PDF", text(a, R.id.tv_fileformat));
        type(a, R.id.et_email2, "ops@city.example");

        save(a);
        assertEquals(ReportGeneratedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The new task is stored as 7003. Arrays appear as JSON text, as in [7,22], and other
        // values appear as plain strings.
        assertEquals("Alerts this week|1001|15|[7,22]|2001,2002,2003,2005|1|2|2|ops@city.example|" + day.getTimeInMillis()
                + "|" + today, fields(7003, "taskname", "customerid", "reporttype", "alarmtype", "deviceids", "isalldevice",
                "runtype", "filetype", "emails", "starttime", "endtime"));
    }

    @Test
    public void editsScheduledTask() throws Exception {
        ReportTaskDetailActivity a = open(task(7001));
        assertEquals("Daily mileage", text(a, R.id.tabs_title));
        assertEquals("Trip summary", text(a, R.id.tv_reporttype));
        assertEquals("All(4)", text(a, R.id.tv_devicenumber));
        assertEquals("Scheduled", text(a, R.id.tv_tasktype));
        // The run type of a saved task cannot be changed.
        assertFalse(a.findViewById(R.id.rly_runtype).isEnabled());
        assertEquals("fleet@city.example", text(a, R.id.et_email1));
        tap(a, R.id.rly_reporttype);
        // Tapping the report type of a saved task starts no chooser.
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, R.id.et_reportname, "Mileage");
        // Adding weekly keeps daily, so both flags are saved as 1, and the second address is
        // appended after the first.
        tap(a, R.id.tv_weekly);
        type(a, R.id.et_email2, "boss@city.example");

        save(a);
        assertTrue(a.isFinishing());
        // Saving an edit finishes without opening the generated-report screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Mileage|1|1|fleet@city.example,boss@city.example|1",
                fields(7001, "taskname", "isrunbyday", "isrunbyweek", "emails", "isalldevice"));
    }

    @Test
    public void existingSingleTaskIsReadOnly() throws Exception {
        ReportTaskDetailActivity a = open(task(7002));
        // A saved single task has no save button and shows its name as plain text.
        assertEquals(View.GONE, a.findViewById(R.id.tabs_right_tv).getVisibility());
        assertEquals("Overspeed last week", text(a, R.id.tv_reportname));
        assertEquals("1", text(a, R.id.tv_alertnumber));
        assertFalse(a.findViewById(R.id.et_email1).isEnabled());
        // None of these taps may open a chooser or dialog, or change the daily choice.
        tap(a, R.id.rly_alerttype);
        tap(a, R.id.rly_fileformat);
        tap(a, R.id.tv_daily);
        assertFalse(a.findViewById(R.id.iv_daily).isSelected());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newTaskSaveChecksInOrder() {
        ReportTaskDetailActivity a = open(null);
        // Each step fixes only the last reported problem, so the toasts show the order in which
        // save checks the fields.
        assertEquals("Please enter the report name", saveToast(a));
        type(a, R.id.et_reportname, "Engine");
        assertEquals("Please select a report type", saveToast(a));
        option(a, R.id.rly_reporttype, 4);
        assertEquals("Please select devices", saveToast(a));
        option(a, R.id.rly_devices, 1);
        // The two taps leave neither ACC choice selected, as the next message shows.
        tap(a, R.id.iv_on);
        tap(a, R.id.tv_accoff);
        assertEquals("Please select ACC on and/or off", saveToast(a));
        tap(a, R.id.tv_accon);
        assertEquals("Please select the task type", saveToast(a));
        runType(a, R.id.dialog_run_single);
        assertEquals("Please select the start time", saveToast(a));
        date(a, R.id.rly_begintime, R.id.tv_begintime, 0);
        assertEquals("Please select the end time", saveToast(a));
        // The end date three days back is earlier than the start date chosen just before.
        date(a, R.id.rly_endtime, R.id.tv_endtime, 3);
        assertEquals("End time cannot be earlier than start time", saveToast(a));
        // Switching to scheduled replaces the time checks with the daily and weekly check.
        runType(a, R.id.dialog_run_scheduled);
        // The two taps leave neither daily nor weekly selected.
        tap(a, R.id.iv_daily);
        tap(a, R.id.tv_weekly);
        assertEquals("Please select daily and/or weekly", saveToast(a));
        tap(a, R.id.tv_daily);
        // An address with nothing before the @ fails the email check.
        type(a, R.id.et_email3, "@city.example");
        assertEquals("Invalid email address", saveToast(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void editSaveChecksInOrder() throws Exception {
        ReportTaskListEntry.RecordBean engine = task(7001);
        // The loaded task's report type is changed before opening, so the checks run for that
        // type.
        engine.setReporttype(5);
        ReportTaskDetailActivity a = open(engine);
        // Task 7001 runs daily; clearing that leaves no run day.
        tap(a, R.id.iv_daily);
        assertEquals("Please select daily and/or weekly", saveToast(a));
        tap(a, R.id.iv_weekly);
        // Emptying the name is reported only after the run-day problem is cleared.
        type(a, R.id.et_reportname, "");
        assertEquals("Please enter the report name", saveToast(a));
        type(a, R.id.et_reportname, "Engine");
        tap(a, R.id.iv_on);
        // Tapping both icons clears both ACC choices; the next tap restores off.
        tap(a, R.id.iv_off);
        assertEquals("Please select ACC on and/or off", saveToast(a));
        tap(a, R.id.iv_off);
        type(a, R.id.et_email1, "fleet.city.example");
        assertEquals("Invalid email address", saveToast(a));
        // An empty address passes the check.
        type(a, R.id.et_email1, "");
        // All four devices were selected, so tapping each clears the list to 0.
        option(a, R.id.rly_devices, 0, 1, 2, 3);
        assertEquals("0", text(a, R.id.tv_devicenumber));
        assertEquals("Please select devices", saveToast(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void choosersKeepAndShowTheChoice() throws Exception {
        ReportTaskDetailActivity a = open(null);
        option(a, R.id.rly_reporttype, 2);
        // The drift filter row appears for position 2 and is selected by default.
        assertTrue(shown(a, R.id.rly_driftfilter) && a.findViewById(R.id.iv_driftfilter).isSelected());
        tap(a, R.id.tv_driftfilter);
        assertFalse(a.findViewById(R.id.iv_driftfilter).isSelected());
        option(a, R.id.rly_reporttype, 6);
        assertFalse(shown(a, R.id.rly_driftfilter));
        tap(a, R.id.tv_showgeofencename);
        assertTrue(shown(a, R.id.rly_showgeofencename) && a.findViewById(R.id.iv_showgeofencename).isSelected());
        option(a, R.id.rly_reporttype, 11);
        assertTrue(shown(a, R.id.rly_drivebehavior));
        // All five behaviours start selected. Toggling 1 and 3 leaves three; toggling 0, 2 and 4
        // leaves none, which shows All(5) again.
        assertEquals("All(5)", text(a, R.id.tv_drivingbehavior));
        option(a, R.id.rly_drivebehavior, 1, 3);
        assertEquals("3", text(a, R.id.tv_drivingbehavior));
        option(a, R.id.rly_drivebehavior, 0, 2, 4);
        assertEquals("All(5)", text(a, R.id.tv_drivingbehavior));
        // Position 11 was chosen earlier, so the chooser now preselects id 12.
        assertEquals(12, option(a, R.id.rly_reporttype, 14));
        assertFalse(shown(a, R.id.rly_drivebehavior));
        option(a, R.id.rly_alerttype, 0);
        assertEquals("6", text(a, R.id.tv_alertnumber));
        // Toggling position 0 back restores all seven alert types.
        assertEquals(2, option(a, R.id.rly_alerttype, 0));
        assertEquals("All(7)", text(a, R.id.tv_alertnumber));
        option(a, R.id.rly_devices, 0); // one id of four characters is not all four devices
        assertEquals("1", text(a, R.id.tv_devicenumber));
        option(a, R.id.rly_devices, 2);
        assertEquals("2", text(a, R.id.tv_devicenumber));
        option(a, R.id.rly_devices, 1);
        assertEquals("3", text(a, R.id.tv_devicenumber));
        tap(a, R.id.rly_reporttype);
        // A cancelled result with no intent keeps the earlier type.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Alert detail report", text(a, R.id.tv_reporttype));

        // Customer 1003 has no devices, so the devices row shows a toast and starts nothing.
        new ShareDataUser(a).setLong("customerid", 1003);
        tap(a, R.id.rly_devices);
        waitFor(() -> "No devices".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    private ReportTaskDetailActivity open(ReportTaskListEntry.RecordBean task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportTaskDetailActivity.class);
        // The alert types are wrapped as {"record": [...]} to build the AlertMetaEntry that the
        // screen needs.
        intent.putExtra("AlertMetaEntry", new Gson().fromJson("{\"record\":" + data.get("alerttypes") + "}", AlertMetaEntry.class));
        // Without a task extra, the screen is in new-task mode.
        if (task != null) {
            intent.putExtra("task", task);
        }
        return Robolectric.buildActivity(ReportTaskDetailActivity.class, intent).setup().get();
    }

    /** A task of the stand-in's data as the list hands it on. */
    private ReportTaskListEntry.RecordBean task(long id) {
        // The record is converted from the parsed resource into the bean that is passed as the
        // "task" extra.
        return new Gson().fromJson(find(data, id), ReportTaskListEntry.RecordBean.class);
    }

    /**
     * Taps the row, runs the OptionCheckActivity it starts (the devices row after the device list answer), taps the
     * options at the given positions (several: then OK) and hands the result back. Returns the preselected id.
     */
    private int option(ReportTaskDetailActivity a, int row, int... positions) {
        a.findViewById(row).performClick();
        // A one-element array lets the lambda keep the intent it polled.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(OptionCheckActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The chooser is built from the exact intent the screen started, so it gets the same
        // extras.
        OptionCheckActivity o = Robolectric.buildActivity(OptionCheckActivity.class, started[0].intent).setup().get();
        ListView list = (ListView) o.findViewById(R.id.option_check_lv);
        for (int p : positions) {
            // The list position is also passed as the item id, and the child at that position must
            // already be laid out.
            list.performItemClick(list.getChildAt(p), p, p);
        }
        // A multi-choice chooser returns its result only after the OK tap; a single choice returns
        // on the item tap.
        if (started[0].intent.getBooleanExtra("multiChecked", false)) {
            o.findViewById(R.id.tabs_right_tv).performClick();
        }
        // The chooser's result code and intent go back to the screen as the answer to its request.
        shadowOf(a).receiveResult(started[0].intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
        return started[0].intent.getIntExtra("selectedId", -1);
    }

    private void runType(ReportTaskDetailActivity a, int choice) {
        // The run type dialog opens from the row, and choice is a button inside it.
        tap(a, R.id.rly_runtype);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Taps the time row, moves the picker back by daysBack from where it opens, taps OK; returns the row's text. */
    private String date(ReportTaskDetailActivity a, int row, int label, int daysBack) {
        a.findViewById(row).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        DateDialogActivity d = Robolectric.buildActivity(DateDialogActivity.class, intent).setup().get();
        DatePicker picker = (DatePicker) d.findViewById(R.id.date_dialog_date);
        Calendar c = Calendar.getInstance();
        // Only the date fields are set, and add() handles month borders: the 1st with daysBack 1
        // becomes the last day of the previous month.
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.date_dialog_ok).performClick();
        return text(a, label);
    }

    private void save(ReportTaskDetailActivity a) {
        tap(a, R.id.tabs_right_tv);
        // Saving goes through the server, so the test waits for the toast instead of reading it at
        // once.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    private String saveToast(ReportTaskDetailActivity a) {
        // Clearing old toasts makes a save that shows none return null instead of an earlier
        // message.
        ShadowToast.reset();
        tap(a, R.id.tabs_right_tv);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static JsonObject find(JsonObject data, long id) {
        // The search goes through "reporttasks" in order and fails the test if the id is missing.
        for (JsonElement e : data.getAsJsonArray("reporttasks")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + id);
    }

    /** The given fields of the task as the stand-in keeps it, joined with "|". */
    private String fields(long id, String... keys) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String k : keys) {
            // The server's current data is looked up again for each key. Strings are added without
            // quotes, and arrays and objects as JSON text.
            JsonElement v = find(ReflectionHelpers.getField(server, "data"), id).get(k);
            out.append(out.length() > 0 ? "|" : "").append(v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return out.toString();
    }
}
