/*
 * Tests the device edit screen against a local server. open() builds a device record from JSON,
 * passes it as the "bean" extra and waits for the name field. save() types a name, taps save and
 * waits for a new toast. icon() and selected() address the 5×5 map icon grid. The single test
 * walks through name validation, a save with a new car number and icon, a reopen that shows what
 * was stored, back, and a start without a device.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.startServer;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.type;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.ui.Device.DeviceEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Editing a device against the server stand-in, with the 25 map icons and their icontype keys. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditActivityTest {
    /**
     * Position p sits in row p / 5 at child p % 5; for example, 8 is ROWS[1], child 3.
     */
    private static final int[] ROWS = {R.id.icon_lly1, R.id.icon_lly2, R.id.icon_lly3, R.id.icon_lly4, R.id.icon_lly5};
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
    public void editsNameCarNumberAndIconThenReturnsOkAndBackReturnsCanceled() {
        String bean = "{\"deviceid\":2001,\"devicename\":\"Van 01\",\"simcard\":\"4790000001\"}";
        DeviceEditActivity a = open(bean);
        assertEquals("Van 01", text(a, R.id.tabs_title));
        // The car number and icon 18 are not in the bean JSON, yet the screen shows them once it
        // is open.
        assertEquals("Van 01|EL 12345|4790000001", fields(a));
        assertEquals("[18]", selected(a).toString());
        // A blank name is refused with customerNameNull; a 33-character name is refused with
        // deviceNameLimitMax.
        save(a, " ", R.string.customerNameNull);
        save(a, "012345678901234567890123456789012", R.string.deviceNameLimitMax);
        type(a, R.id.etCarNumber, "EL 999");
        icon(a, 8).performClick();
        assertEquals("[8]", selected(a).toString());
        // Set to a non-zero value first, so the 0 read after saving shows that the save cleared
        // it.
        GpsApplication.mHasRefreshMo = 2;
        save(a, " Van 01 b ", R.string.saveSuccess);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0, GpsApplication.mHasRefreshMo);
        a = open(bean);
        // The padded name " Van 01 b " comes back as "Van 01 b", so the name is saved trimmed.
        assertEquals("Van 01 b|EL 999|4790000001", fields(a));
        // position 8 is icontype 33: the keys are not in the positions' order
        assertEquals("[8]", selected(a).toString());
        a.findViewById(R.id.tabs_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Without a "bean" extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(DeviceEditActivity.class).setup().get().isFinishing()); // no device: it closes
    }

    private static DeviceEditActivity open(String bean) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceEditActivity.class)
                .putExtra("bean", new Gson().fromJson(bean, DeviceAndGpsoneEntry.RecordBean.class));
        DeviceEditActivity a = Robolectric.buildActivity(DeviceEditActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.etTargetName).length() > 0);
        return a;
    }

    private static void save(DeviceEditActivity a, String name, int message) {
        type(a, R.id.etTargetName, name);
        // Counting toasts, rather than reading the latest text, catches a new toast even when it
        // repeats the previous message.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.tabs_right_tv).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static ImageView icon(Activity a, int position) {
        return (ImageView) ((ViewGroup) a.findViewById(ROWS[position / 5])).getChildAt(position % 5);
    }

    /** Positions whose icon is in colour. */
    private static List<Integer> selected(Activity a) {
        List<Integer> on = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // The name of the resource the icon's drawable came from; a "_gray" or "_disable_flat"
            // suffix marks an icon that is not chosen.
            String art = a.getResources().getResourceEntryName(shadowOf(icon(a, i).getDrawable()).getCreatedFromResId());
            if (!art.endsWith("_gray") && !art.endsWith("_disable_flat")) on.add(i);
        }
        return on;
    }

    private static String fields(Activity a) {
        return text(a, R.id.etTargetName) + "|" + text(a, R.id.etCarNumber) + "|" + text(a, R.id.etSimcard);
    }
}
