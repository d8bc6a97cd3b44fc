/*
 * Tests track playback for a device against a local server. open() starts the screen with the
 * monitor's extras and waits for the range dialog. The tests then pick a speed and a range and
 * advance the looper clock with runFor and playUntil so the playback steps run. They read the map
 * through markers() and polylines() to check the start, stop and end markers, the speed colours,
 * paging and the seek bar. Settings written with ShareDataUser before open() switch on loading
 * every page before play and the trips button. Each open() replaces controller, activity and map,
 * and the helpers read them.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.clickMarker;
import static com.lanvevan.tracker.TrackerTestSupport.map;
import static com.lanvevan.tracker.TrackerTestSupport.markers;
import static com.lanvevan.tracker.TrackerTestSupport.polylines;
import static com.lanvevan.tracker.TrackerTestSupport.runFor;
import static com.lanvevan.tracker.TrackerTestSupport.screenText;
import static com.lanvevan.tracker.TrackerTestSupport.startServer;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.ui.Device.DevicePlaybackActivity;
import com.lanvevan.tracker.ui.Device.DevicePlaybackSetActivity;
import com.lanvevan.tracker.ui.Device.TripActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomSpeedTimeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Track playback and its pages. The screen paces its steps by System.currentTimeMillis: its package is instrumented to read the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvevan.tracker.ui.Device")
public class DevicePlaybackActivityTest {
    private TrackerServer server;
    /**
     * Kept so a test can pause and resume the same screen instance.
     */
    private ActivityController<DevicePlaybackActivity> controller;
    private DevicePlaybackActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsChosenRangeDrawsTrackAndEndsWithSummary() {
        open(2001);
        assertEquals("Van 01", text(activity, R.id.tabs_title));
        chooseSpeed(7);
        // The three-days button sets the range and starts loading; the first polyline marks that
        // the track is drawn.
        click(timeDialog(), R.id.dialog_time_three_days);
        waitFor(() -> !polylines(map).isEmpty());
        assertEquals(activity.getString(R.string.startPosition), markers(map).get(0).getTitle());
        assertEquals(2, stopMarkers().size()); // the 15 and 5 minute stops of the stored history
        List<Integer> colours = polylines(map).stream().map(Polyline::getColor).collect(Collectors.toList());
        assertTrue(colours.contains(Color.RED) && colours.contains(Color.GREEN)); // 95 km/h legs over the 80 limit

        // Half a second of looper time moves the playback on; the moving marker is last in
        // markers(), with its info window open.
        runFor(500);
        Marker moving = lastMarker();
        assertTrue(moving.isInfoWindowShown());
        for (int label : new int[]{R.string.gpsTime, R.string.speed, R.string.course, R.string.mileage}) {
            assertTrue(moving.getTitle().contains(activity.getString(label) + ":"));
        }
        tap(R.id.play_pause); // pause
        int progress = seekBar().getProgress();
        runFor(2000);
        // While paused, 2000 ms of clock time must leave the progress unchanged.
        assertEquals(progress, seekBar().getProgress());
        tap(R.id.play_pause); // play on
        runFor(2500);
        assertTrue(seekBar().getProgress() > progress);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lly_run_info_content).getVisibility()); // past 100 points
        assertTrue(text(activity, R.id.tv_run_speed).matches(activity.getString(R.string.speed) + ": \\d+(\\.\\d)? km/h"));

        // Runs until the end-of-track summary dialog appears.
        playUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String content = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The pattern needs a start time, an end time, a mileage of at least 10 km (a non-zero
        // digit and at least one more) and the OK button text.
        assertTrue(content, content.matches("(?s)Start time:\\d{4}-.*\nEnd time:\\d{4}-.*\nMileage:[1-9]\\d+\\.?\\d* km.*OK\n"));
        assertEquals(activity.getString(R.string.endPosition), lastMarker().getTitle());
        // At the end, the seek bar sits at its maximum of 10000 and the play button is no longer
        // selected.
        assertEquals(10000, seekBar().getProgress());
        assertFalse(activity.findViewById(R.id.play_pause).isSelected());
    }

    @Test
    public void rangeChecksAndEmptyHistory() {
        open(2001);
        // Cancelling leaves no range, so tapping play opens the range dialog again.
        click(timeDialog(), R.id.dialog_time_cancel);
        CustomSpeedTimeDialog dialog = reopen(R.id.play_pause); // no range yet: play asks for one
        // A begin 40 days back is more than a month, so OK is refused with maxTimeOneMonth.
        pickDate(dialog, R.id.dialog_time_begin_row, 40);
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.dialog_time_begin).startsWith(day(40)));
        click(dialog, R.id.dialog_time_ok);
        waitFor(() -> activity.getString(R.string.maxTimeOneMonth).equals(ShadowToast.getTextOfLatestToast()));

        reopen(R.id.tabs_right);
        // A range from 20 to 10 days back passes the month check but has no stored points, so the
        // answer is noGpsRecord.
        pickDate(timeDialog(), R.id.dialog_time_begin_row, 20);
        pickDate(timeDialog(), R.id.dialog_time_end_row, 10);
        click(timeDialog(), R.id.dialog_time_ok);
        waitFor(() -> activity.getString(R.string.noGpsRecord).equals(ShadowToast.getTextOfLatestToast()));

        new ShareDataUser(RuntimeEnvironment.getApplication()).setBoolean("LoadAllInPlayback", true);
        open(2001);
        // With load-all on, a begin 10 days back is refused with overTimeRange, and nothing is
        // drawn.
        pickDate(timeDialog(), R.id.dialog_time_begin_row, 10);
        click(timeDialog(), R.id.dialog_time_ok);
        waitFor(() -> activity.getString(R.string.overTimeRange).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(polylines(map).isEmpty());
    }

    @Test
    public void fullPagesAreFollowedByTheNextPage() {
        open(2003); // about 1359 points: a page of 1000, then the rest
        chooseSpeed(7);
        click(timeDialog(), R.id.dialog_time_three_days);
        waitFor(() -> !polylines(map).isEmpty());
        // This is the end of the first page. A different last point after playing shows that the
        // next page was fetched and drawn during playback.
        LatLng firstPageEnd = lastPoint();
        playUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(new LatLng(62.075, 9.127), lastMarker().getPosition()); // end marker
        LatLng drawnEnd = lastPoint();
        assertNotEquals(firstPageEnd, drawnEnd);

        new ShareDataUser(RuntimeEnvironment.getApplication()).setBoolean("LoadAllInPlayback", true);
        open(2003);
        click(timeDialog(), R.id.dialog_time_three_days);
        waitFor(() -> !polylines(map).isEmpty());
        // With load-all on, the final point is already drawn before play starts.
        assertEquals(drawnEnd, lastPoint()); // every page is loaded before playing
        // The total mileage covers every page: 27x km.
        assertTrue(text(activity, R.id.tv_total_mileage).matches(activity.getString(R.string.sumMileage) + ":27\\d(\\.\\d+)? km"));
    }

    @Test
    public void stopMarkersShowTheirAddressWhenTapped() {
        open(2001);
        click(timeDialog(), R.id.dialog_time_three_days);
        waitFor(() -> !polylines(map).isEmpty());
        Marker stop = stopMarkers().get(0);
        // A stop's title starts with its duration (15 minutes), then its start and end times;
        // tapping it adds an address line.
        assertTrue(stop.getTitle(), stop.getTitle().matches("Stop time:15min\nStart time:.*\nEnd time:.*"));
        clickMarker(map, stop);
        waitFor(() -> stop.getTitle().contains("\n" + activity.getString(R.string.address) + ":"));
        assertTrue(stop.isInfoWindowShown());
    }

    @Test
    public void draggingTheSeekBarShowsTheTimeAndRestartsFromIt() {
        open(2001);
        chooseSpeed(7);
        click(timeDialog(), R.id.dialog_time_three_days);
        waitFor(() -> !polylines(map).isEmpty());
        runFor(1000);
        // The listener is called directly to act out a drag: starting the touch pauses playback,
        // and setProgress then shows the seek time.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar()).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar());
        assertFalse(activity.findViewById(R.id.play_pause).isSelected());
        seekBar().setProgress(seekBar().getProgress() + 50); // about 16 minutes on, inside the history
        String shown = text(activity, R.id.tv_seektime);
        assertTrue(activity.findViewById(R.id.tv_seektime).isShown() && shown.matches("\\d{4}-.*"));
        // Releasing restarts playback from the seek time, redraws the track and hides the time
        // label; the summary then begins at that time.
        drag.onStopTrackingTouch(seekBar());
        waitFor(() -> !polylines(map).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_seektime).getVisibility());
        playUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        String summary = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(summary, summary.startsWith("Start time:" + shown + "\n"));

        ShadowDialog.getLatestDialog().dismiss();
        drag.onStartTrackingTouch(seekBar());
        seekBar().setProgress(5000);
        String seek = text(activity, R.id.tv_seektime);
        drag.onStopTrackingTouch(seekBar());
        tap(R.id.tabs_right);
        // A new range clears the earlier seek to 5000, so the summary must not start at that seek
        // time.
        click(timeDialog(), R.id.dialog_time_three_days); // a new range drops the seek
        playUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        summary = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertFalse(summary, summary.startsWith("Start time:" + seek + "\n"));
    }

    @Test
    public void speedChoiceIsKeptForTheNextPlayback() {
        open(2001);
        // ×6 is the default speed; index 1 gives ×2, and a new screen instance still shows ×2.
        assertEquals("×6", text(activity, R.id.tv_play_speed));
        chooseSpeed(1);
        assertEquals("×2", text(activity, R.id.tv_play_speed));
        open(2001);
        assertEquals("×2", text(activity, R.id.tv_play_speed));
    }

    @Test
    public void opensPlaybackSettingsAndTripsWhenTheAccountHasThem() {
        open(2001);
        // Without the HasTrip setting, the trips button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs_right1).getVisibility());
        tap(R.id.iv_poi);
        // The POI button draws three markers; after the settings page and a pause and resume there
        // are still three, not more and not none.
        waitFor(() -> markers(map).size() == 3);
        tap(R.id.iv_setting);
        assertEquals(DevicePlaybackSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume(); // back from the settings: the POIs are drawn again
        assertEquals(3, markers(map).size());

        new ShareDataUser(RuntimeEnvironment.getApplication()).setBoolean("HasTrip", true);
        open(2001);
        // The trips page needs a range, so today's is chosen first; its intent carries id, name
        // and non-zero start and end times.
        click(timeDialog(), R.id.dialog_time_today);
        tap(R.id.tabs_right1);
        Intent trips = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), trips.getComponent().getClassName());
        assertEquals(2001, trips.getIntExtra("deviceId", 0));
        assertEquals("Van 01", trips.getStringExtra("devicename"));
        assertTrue(trips.getLongExtra("starttime", 0) > 0 && trips.getLongExtra("endtime", 0) > 0);
    }

    /** Opens the screen as the monitor does and waits for the time dialog that the ready map opens. */
    private void open(int deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicePlaybackActivity.class)
                .putExtra("deviceid", deviceId).putExtra("devicename", deviceId == 2001 ? "Van 01" : "Truck 03")
                .putExtra("lat", 59.9111).putExtra("lng", 10.7528);
        // The previous dialog is kept so that one left over from an earlier open() in the same
        // test is not taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        controller = Robolectric.buildActivity(DevicePlaybackActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof CustomSpeedTimeDialog);
        // The map comes from the map_playback fragment and stays tied to this screen instance.
        map = map((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_playback));
    }

    private void chooseSpeed(int index) {
        tap(R.id.tv_play_speed);
        assertTrue(activity.findViewById(R.id.speed_rly).isShown());
        ListView list = activity.findViewById(R.id.speed_listview);
        // performItemClick needs a row view, so the adapter builds the view for that index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        assertEquals(View.GONE, activity.findViewById(R.id.speed_rly).getVisibility());
    }

    /** Taps the begin or end row and picks the day daysAgo in the date screen that opens. */
    private void pickDate(CustomSpeedTimeDialog dialog, int row, int daysAgo) {
        click(dialog, row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DateDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(row == R.id.dialog_time_begin_row ? R.string.beginTime : R.string.endTime),
                intent.getStringExtra("title"));
        DateDialogActivity picker = Robolectric.buildActivity(DateDialogActivity.class, intent).setup().get();
        Calendar c = Calendar.getInstance();
        // Counts back from today by the clock the test runs on.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ((DatePicker) picker.findViewById(R.id.date_dialog_date)).updateDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.date_dialog_ok).performClick();
        assertTrue(picker.isFinishing());
    }

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // %tF gives the year-month-day form that the begin label starts with.
        return String.format("%tF", c);
    }

    /** Lets the playback run on (and the server answer) until the condition holds. */
    private static void playUntil(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the clock on by 500 ms, so the condition is checked between playback
            // steps and server answers.
            runFor(500);
            return condition.getAsBoolean();
        });
    }

    /** Taps a screen button that must open a new time dialog. */
    private CustomSpeedTimeDialog reopen(int button) {
        Dialog old = timeDialog();
        tap(button);
        // The identity check proves that the button opened a new dialog instead of showing the old
        // one.
        assertTrue(timeDialog() != old && timeDialog().isShowing());
        return timeDialog();
    }

    private CustomSpeedTimeDialog timeDialog() {
        return (CustomSpeedTimeDialog) ShadowDialog.getLatestDialog();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekbar_progress);
    }

    private List<Marker> stopMarkers() {
        // Stop markers are found by their title prefix, the stayTime label.
        return markers(map).stream().filter(m -> m.getTitle().startsWith(activity.getString(R.string.stayTime)))
                .collect(Collectors.toList());
    }

    private Marker lastMarker() {
        return markers(map).get(markers(map).size() - 1);
    }

    private LatLng lastPoint() {
        // The last point of the last polyline is the furthest point drawn so far.
        List<LatLng> points = polylines(map).get(polylines(map).size() - 1).getPoints();
        return points.get(points.size() - 1);
    }
}
