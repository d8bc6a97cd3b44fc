/*
 * Robolectric tests that start ArmDetailActivity against a stub TrackerServer and check the map
 * marker's title, position, zoom and info window, the address line, the map buttons and toasts.
 * open() builds the intent and runs the activity through setup(), map() and marker() fetch the map
 * and its single marker, and waitFor holds each assertion until the asynchronous replies have
 * arrived.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.infoWindow;
import static com.lanvevan.tracker.TrackerTestSupport.markers;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.units;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static com.lanvevan.tracker.TrackerTestSupport.zoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.utils.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One alarm on the map (ArmDetailActivity, started with the alarm id and optionally the customer id). */
@RunWith(RobolectricTestRunner.class)
public class ArmDetailActivityTest {
    private TrackerServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub server for each test, stopped in tearDown, so no test sees another's server.
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsOverspeedAndGeofenceAlarmOnTheMap() {
        // Set before open() so the marker title formats speeds in mph.
        units(1, 0); // the logged-in user counts in mph
        ArmDetailActivity a = open(5001L, 0);
        GoogleMap map = map(a);
        Marker m = marker(map);
        // Each ".{17}" accepts any 17 characters after "20", so the timestamps are checked for
        // shape without pinning the exact time; the escaped parentheses are literal.
        assertTrue(m.getTitle(), m.getTitle().matches("Van 01\nAlarm type:Overspeed\nGPS time:20.{17}\n"
                + "Alarm time:20.{17}\nSpeed:54.4 mph\\(>49.7 mph\\)"));
        assertEquals(59.911, m.getPosition().latitude, 1e-9);
        assertEquals(10.69, m.getPosition().longitude, 1e-9);
        // The activity opens at zoom 16, and the zoom buttons below step by exactly 1.
        assertEquals(16f, zoom(map), 0);
        assertTrue(m.isInfoWindowShown());
        assertEquals(m.getTitle(), infoWindow(map));
        // The address comes from a later reply, so the test waits until its view is shown.
        waitFor(() -> a.findViewById(R.id.tv_address).isShown());
        assertEquals("Near Aker Brygge (2.1 km), 59.91100, 10.69000", text(a, R.id.tv_address));

        // The satellite button toggles, so a second tap returns to the normal map.
        a.findViewById(R.id.map_weixing_iv).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        a.findViewById(R.id.map_weixing_iv).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        a.findViewById(R.id.map_zoom_up_iv).performClick();
        assertEquals(17f, zoom(map), 0);
        a.findViewById(R.id.map_zoom_down_iv).performClick();
        assertEquals(16f, zoom(map), 0);

        // a geofence alarm of the dealer's customer fleet (1001): its fence name, no speed line
        String title = marker(map(open(5002L, 1001L))).getTitle();
        // The new activity has its own map, which is searched for the geofence alarm's marker.
        assertTrue(title, title.startsWith("Van 01\nAlarm type:Enter geofence\nGeofence:Drammen depot\nGPS time:"));
        // A geofence alarm's title carries no speed line.
        assertFalse(title.contains("Speed"));
    }

    @Test
    public void fenceFallsBackToExtraOtherCustomerToastsAndNoIdCloses() {
        String title = marker(map(open(5003L, 0))).getTitle();
        assertTrue(title, title.startsWith("Car 02\nAlarm type:Exit geofence\nGeofence:Home zone\n"));
        title = marker(map(open(5004L, 0))).getTitle(); // an overspeed without its limit
        // Without a limit, the speed line ends at the value, with no "(>…)" part.
        assertTrue(title, title.endsWith("\nSpeed:70 km/h"));

        // the alarm's device is not under customer 1003: the server's error as a toast, no marker
        ArmDetailActivity other = open(5001L, 1003L);
        // The server's error text appears as a toast; the test waits for it before checking that
        // no marker was placed.
        waitFor(() -> "The record was not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(markers(map(other)).isEmpty());

        // An id of 0 makes the activity finish at once.
        assertTrue(open(0, 0).isFinishing());
    }

    @Test
    public void typesWithoutANameOfTheirOwnShowTheServersNameNeverNull() {
        Context c = RuntimeEnvironment.getApplication();
        // For type 40 the name passed in is shown as it is, and a null name becomes "".
        assertEquals("Harsh braking", DeviceUtil.getAlarmName(c, 40, "Harsh braking"));
        assertEquals("", DeviceUtil.getAlarmName(c, 40, null));
    }

    private static ArmDetailActivity open(long id, long customerId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ArmDetailActivity.class).putExtra("id", id);
        // The customer id is added only when it is positive, so open(id, 0) exercises the path
        // without that extra.
        if (customerId > 0) {
            i.putExtra("customerid", customerId);
        }
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ArmDetailActivity.class, i).setup().get();
    }

    private static GoogleMap map(ArmDetailActivity a) {
        // The map sits in the framework MapFragment under R.id.map, reached through
        // getFragmentManager.
        return TrackerTestSupport.map((MapFragment) a.getFragmentManager().findFragmentById(R.id.map));
    }

    private static Marker marker(GoogleMap map) {
        List<Marker> markers = markers(map);
        // Waits until at least one marker exists, then requires exactly one.
        waitFor(() -> !markers.isEmpty());
        assertEquals(1, markers.size());
        return markers.get(0);
    }
}
