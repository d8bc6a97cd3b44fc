/*
 * Opens the live tracking screen for one device through Robolectric and reads its Google Maps map
 * through TrackerTestSupport helpers. runFor() advances the clock so that each refresh fetches the
 * device's next position from the local TrackerServer. A refresh appends one two-point polyline,
 * from the previous position to the new one and colored by speed, and moves the device marker, so
 * the tests count polylines and markers to know a cycle has been drawn. open() stores the screen's
 * map in the map field that the map checks read, so it runs first in every test. pickDevice()
 * switches devices through the title popup.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.map;
import static com.lanvevan.tracker.TrackerTestSupport.markers;
import static com.lanvevan.tracker.TrackerTestSupport.polylines;
import static com.lanvevan.tracker.TrackerTestSupport.runFor;
import static com.lanvevan.tracker.TrackerTestSupport.screenText;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DevicePlaybackActivity;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.views.dialog.CustomerSupplierDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Live tracking of one device and what the track screen opens from it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrackActivityTest {
    /**
     * The Robolectric application, used for preferences, shadows and intents throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackerServer server;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = TrackerTestSupport.startServer();
        new ShareDataUser(app).setLong("customerid", 1001); // what the login of "fleet" stores
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tracksDeviceLiveAndDrawsSegmentsBySpeed() {
        // A granted permission and a last known fused location give the screen a phone position,
        // which the marker title later reports as a distance.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(59.92);
        phone.setLongitude(10.75);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, phone);
        DeviceTrackActivity a = open(2001, "Van 01");
        Marker marker = markers(map).get(0);
        // The camera shows the device's start, the lat/lng that open() passes.
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(59.9111, 10.7528)));
        assertTrue(marker.getTitle(), marker.getTitle().startsWith("Status:Moving(60 km/h)\n"));
        assertTrue(marker.getTitle(), marker.getTitle().contains("Driver:Ola Nordmann\nID:D-1001"));
        // The info window is open after the first load without any tap.
        assertTrue(marker.isInfoWindowShown());
        assertTrue(text(a, R.id.tv_address).startsWith("Near Oslo Central Station"));
        // The countdown starts at 10 s, the same span runFor(10000) advances to reach the first
        // refresh.
        assertEquals("Refresh in 10 s", text(a, R.id.tv_refreshtimer));
        assertEquals(View.GONE, a.findViewById(R.id.lly_expiretips).getVisibility()); // expires in 300 days

        a.findViewById(R.id.iv_header).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), photo.getComponent().getClassName());
        // The path is the server's base URL plus photos/ and the device id.
        assertEquals(server.getUrl() + "photos/2001.png", photo.getStringExtra("path"));

        runFor(10000); // first cycle: the device goes to 95 km/h, above its limit of 80
        waitFor(() -> polylines(map).size() == 1);
        // A red segment runs from the start to the first fetched point.
        assertLine(polylines(map).get(0), a.getColor(R.color.red), 59.9111, 10.7528, 59.91, 10.756);
        // The marker moves to the segment's end. The phone at 59.92,10.75 is 0.01° of latitude,
        // about 1.11 km, north of it plus a small east-west part, so the title's distance falls
        // between 1.00 and 1.99 km.
        assertEquals(new LatLng(59.91, 10.756), marker.getPosition());
        // the phone's position has arrived by now (the first title may be built before it)
        assertTrue(marker.getTitle(), marker.getTitle().matches("(?s).*\\nDistance:1\\.\\d\\dkm"));

        // The map fragment's view receives the taps that toggle the info window.
        View mapView = a.getSupportFragmentManager().findFragmentById(R.id.map_track).getView();
        mapView.performClick(); // a tap on the map closes the info window, and refreshes keep it closed
        runFor(11000); // second cycle: 60 km/h
        waitFor(() -> polylines(map).size() == 2);
        // Green at 60 km/h, below the limit of 80, whereas the first segment at 95 km/h was red.
        assertLine(polylines(map).get(1), a.getColor(R.color.green), 59.91, 10.756, 59.9088, 10.7605);
        assertFalse(marker.isInfoWindowShown());
        mapView.performClick();
        // A second tap on the map opens the info window again.
        assertTrue(marker.isInfoWindowShown());

        assertEquals("Refresh in 1 s", text(a, R.id.tv_refreshtimer));
        a.findViewById(R.id.tabs_right).performClick(); // refresh now and count down again
        waitFor(() -> polylines(map).size() == 3);
        // The manual refresh draws a third segment and restarts the countdown at 10 s.
        assertEquals("Refresh in 10 s", text(a, R.id.tv_refreshtimer));
        assertEquals(new LatLng(59.908, 10.765), marker.getPosition());
    }

    @Test
    public void switchesDeviceFromTitleAndShowsExpiryTipWithSupplier() {
        DeviceTrackActivity a = open(2001, "Van 01");
        runFor(10000);
        // One segment exists before the switch, so the empty list after pickDevice() shows that
        // the old track was cleared.
        waitFor(() -> polylines(map).size() == 1);

        pickDevice(a, "Car 02"); // expires in 12 days
        a.findViewById(R.id.iv_share_location).performClick(); // nothing to share before its info
        // INVISIBLE here because no popup was shown; once a popup closes, the background becomes
        // GONE, as actionsOpenTheirPagesForTheDevice checks.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.popup_transparent_bg).getVisibility());
        assertEquals("Car 02", text(a, R.id.tabs_title));
        assertTrue(polylines(map).isEmpty());
        // Car 02's marker appears only after its info has arrived.
        waitFor(() -> !markers(map).isEmpty());
        assertTrue(markers(map).get(0).getTitle().startsWith("Status:Static"));
        assertEquals(new LatLng(59.9233, 10.759), markers(map).get(0).getPosition());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lly_expiretips).getVisibility());
        assertEquals("This device will expire in 12 days", text(a, R.id.tv_expiretips));

        a.findViewById(R.id.lly_expiretips).performClick(); // the supplier of the device's customer
        // The supplier dialog appears only after a server answer, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomerSupplierDialog);
        String supplier = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(supplier, supplier.contains("North Dealer Support\n"));
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.iv_poi).performClick();
        waitFor(() -> markers(map).size() == 4); // the device and three POIs

        pickDevice(a, "Bike 05"); // expired
        a.findViewById(R.id.lly_expiretips).performClick(); // Car 02's tip, before Bike 05's info: nothing
        waitFor(() -> markers(map).size() == 4); // the POIs are drawn again
        // Index 3 is the device's marker, drawn after the three POIs; an expired device gets no
        // expiry tip.
        assertTrue(markers(map).get(3).getTitle().startsWith("Status:Expired\n"));
        assertEquals(View.GONE, a.findViewById(R.id.lly_expiretips).getVisibility());
    }

    @Test
    public void intervalUnderTwoSecondsTurnsAutoRefreshOff() {
        // An interval of 1, below two seconds, applies to the screen opened next.
        new ShareData(app).setInt("TrackingInterval", 1);
        DeviceTrackActivity a = open(2001, "Van 01");
        assertEquals("Auto refresh off", text(a, R.id.tv_refreshtimer));
        // 15 s pass, and still only the manual refresh below draws a segment.
        runFor(15000);
        a.findViewById(R.id.tabs_right).performClick(); // only a manual refresh moves the device
        waitFor(() -> !polylines(map).isEmpty());
        assertEquals(1, polylines(map).size());
        assertEquals("Auto refresh off", text(a, R.id.tv_refreshtimer));
    }

    @Test
    public void actionsOpenTheirPagesForTheDevice() {
        DeviceTrackActivity a = open(2001, "Van 01");
        a.findViewById(R.id.iv_command).performClick();
        // Each getNextStartedActivity() call takes the next queued start, so each check reads the
        // intent from the click just before it.
        Intent cmd = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceCmdActivity.class.getName(), cmd.getComponent().getClassName());
        assertEquals(2001, cmd.getIntExtra("deviceid", 0));
        a.findViewById(R.id.iv_playback).performClick();
        Intent playback = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("Van 01", playback.getStringExtra("devicename"));
        // The playback page also gets the start coordinates given to open().
        assertEquals(59.9111, playback.getDoubleExtra("lat", 0), 1e-9);

        a.findViewById(R.id.iv_navigation).performClick(); // no Google Maps: its store page
        assertEquals("Google Maps is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getDataString());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // With a package of the Maps name installed, the next tap starts navigation instead of the
        // store.
        shadowOf(app.getPackageManager()).installPackage(maps);
        a.findViewById(R.id.iv_navigation).performClick();
        // Navigation and street view both use the device position exactly as open() passed it.
        assertEquals("google.navigation:q=59.9111,10.7528", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.map_streetview_iv).performClick();
        assertEquals("google.streetview:cbll=59.9111,10.7528", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.map_quick_geofence_iv).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(confirm.getWindow().getDecorView()).contains("around Van 01?"));
        // Confirming sends the geofence request; the "Success" toast arrives with its answer.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Success".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        a.findViewById(R.id.iv_poi).performClick();
        waitFor(() -> markers(map).size() == 4); // the device and three POIs
        // A second tap hides the POI markers without removing them, so only the device's marker
        // stays visible.
        a.findViewById(R.id.iv_poi).performClick();
        assertEquals(1, markers(map).stream().filter(Marker::isVisible).count());

        a.findViewById(R.id.iv_share_location).performClick();
        // The share action shows a popup with a dimmed background behind it.
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertEquals(View.VISIBLE, a.findViewById(R.id.popup_transparent_bg).getVisibility());
        // The popup fills in its text later, with the coordinates at six decimals.
        waitFor(() -> screenText(share.getContentView()).contains("Van 01\n59.911100,10.752800\n"));
        share.getContentView().findViewById(R.id.share_location_cancel).performClick();
        assertFalse(share.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.popup_transparent_bg).getVisibility());
    }

    /** Opens the screen as the monitor's track action does, and waits for the device's marker. */
    private DeviceTrackActivity open(int deviceId, String name) {
        // lat/lng are the device's start position, reused by the navigation, street view and
        // playback assertions.
        Intent intent = new Intent(app, DeviceTrackActivity.class).putExtra("lat", 59.9111).putExtra("lng", 10.7528)
                .putExtra("deviceid", deviceId).putExtra("devicename", name).putExtra("customerIdforBusiness", 0L);
        DeviceTrackActivity a = Robolectric.buildActivity(DeviceTrackActivity.class, intent).setup().get();
        // The field is replaced on each open() so the helpers read the current screen's map.
        map = map((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_track));
        // Both the marker and the address line appear only after the first answer.
        waitFor(() -> !markers(map).isEmpty() && a.findViewById(R.id.tv_address).isShown());
        return a;
    }

    /** Taps the title, waits for the customer's devices in the popup and taps the one named. */
    private void pickDevice(DeviceTrackActivity a, String name) {
        // Tapping the title opens the popup of the customer's devices.
        a.findViewById(R.id.nav_title).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.device_list_lv);
        // Customer 1001 has four devices, so this waits until the adapter holds all of them.
        waitFor(() -> list.getAdapter().getCount() == 4);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items compare equal to the device name strings.
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Picking a device closes the popup and leaves the background INVISIBLE, not GONE.
        assertFalse(popup.isShowing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.popup_transparent_bg).getVisibility());
    }

    private static void assertLine(Polyline line, int color, double lat1, double lng1, double lat2, double lng2) {
        // The points must match exactly and in order, start then end.
        assertEquals(Arrays.asList(new LatLng(lat1, lng1), new LatLng(lat2, lng2)), line.getPoints());
        assertEquals(color, line.getColor());
    }
}
