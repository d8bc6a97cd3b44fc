package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J8: one alarm on the map (ArmDetailActivity, started with the alarm id and optionally the customer id). */
@RunWith(RobolectricTestRunner.class)
public class ArmDetailActivityTest {
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsOverspeedAndGeofenceAlarmOnTheMap() throws Exception {
        // the logged-in user counts in mph (saved at login)
        SettingsUtil.saveUserUnitSettings(new Gson().fromJson("{\"record\":{\"speedunit\":1}}", UserEntry.class),
                new ShareData(RuntimeEnvironment.getApplication()));
        ArmDetailActivity a = open(5001L, 0);
        GoogleMap map = map(a);
        Marker m = marker(map);
        assertTrue(m.getTitle(), m.getTitle().matches("Van 01\nAlarm type:Overspeed\nGPS time:20.{17}\n"
                + "Alarm time:20.{17}\nSpeed:59.7 mph\\(>49.7 mph\\)"));
        assertEquals(59.911, m.getPosition().latitude, 1e-9);
        assertEquals(10.69, m.getPosition().longitude, 1e-9);
        assertEquals(16f, (float) field(map, "zoom"), 0);
        assertTrue(m.isInfoWindowShown());
        View window = (View) field(map, "infoWindowView");
        assertEquals(m.getTitle(), ((TextView) window.findViewById(R.id.marker_content)).getText().toString());
        TrackerTestSupport.waitFor(() -> a.findViewById(R.id.tv_address).isShown());
        assertEquals("Near Aker Brygge (2.1 km), 59.91100, 10.69000",
                ((TextView) a.findViewById(R.id.tv_address)).getText().toString());

        a.findViewById(R.id.map_weixing_iv).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        a.findViewById(R.id.map_weixing_iv).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        a.findViewById(R.id.map_zoom_up_iv).performClick();
        assertEquals(17f, (float) field(map, "zoom"), 0);
        a.findViewById(R.id.map_zoom_down_iv).performClick();
        assertEquals(16f, (float) field(map, "zoom"), 0);

        // a geofence alarm of the dealer's customer fleet (1001): its fence name, no speed line
        String title = marker(map(open(5002L, 1001L))).getTitle();
        assertTrue(title, title.startsWith("Van 01\nAlarm type:Enter geofence\nGeofence:Drammen depot\nGPS time:"));
        assertFalse(title.contains("Speed"));
    }

    @Test
    public void fenceFallsBackToExtraOtherCustomerToastsAndNoIdCloses() throws Exception {
        String title = marker(map(open(5003L, 0))).getTitle();
        assertTrue(title, title.startsWith("Car 02\nAlarm type:Exit geofence\nGeofence:Home zone\n"));

        // the alarm's device is not under customer 1003: the server's error as a toast, no marker
        ArmDetailActivity other = open(5001L, 1003L);
        TrackerTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The record was not found", ShadowToast.getTextOfLatestToast());
        assertTrue(markers(map(other)).isEmpty());

        assertTrue(open(0, 0).isFinishing());
    }

    @Test
    public void alarmNames() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("SOS", DeviceUtil.getAlarmName(c, 1, "x"));
        assertEquals("Enter geofence", DeviceUtil.getAlarmName(c, 5, "Geo-fence in"));
        assertEquals("Exit geofence", DeviceUtil.getAlarmName(c, 6, null));
        assertEquals("Overspeed", DeviceUtil.getAlarmName(c, 7, ""));
        assertEquals("Route deviation", DeviceUtil.getAlarmName(c, 22, null));
        // types without a name of their own show the server's name, never null
        assertEquals("Harsh braking", DeviceUtil.getAlarmName(c, 40, "Harsh braking"));
        assertEquals("", DeviceUtil.getAlarmName(c, 40, null));
    }

    private static ArmDetailActivity open(long id, long customerId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ArmDetailActivity.class).putExtra("id", id);
        if (customerId > 0) {
            i.putExtra("customerid", customerId);
        }
        return Robolectric.buildActivity(ArmDetailActivity.class, i).setup().get();
    }

    private static GoogleMap map(ArmDetailActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TrackerTestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static Marker marker(GoogleMap map) throws Exception {
        List<Marker> markers = markers(map);
        TrackerTestSupport.waitFor(() -> !markers.isEmpty());
        assertEquals(1, markers.size());
        return markers.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        return (List<Marker>) field(map, "markers");
    }

    /** The map stand-in, like the real map, has no getters for its markers, camera and info window. */
    private static Object field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }
}
