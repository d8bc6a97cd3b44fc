/*
 * Robolectric tests drive the monitor map against a local TrackerServer that setUp starts and
 * tearDown stops for each test. Each UI test logs in, or builds DealerMonitorActivity, and passes
 * the activity to open(). open() stores the screen and its GoogleMap, which click(), marker(),
 * icon() and infoHas() then read, so open() must run before any of them. click() performs a click,
 * lets 100 ms of queued work run, and returns the next started Intent, or null if nothing was
 * started. The last test calls DeviceUtil and MarkerIconUtil directly, without a screen.
 */
package com.lanvevan.tracker;

import static com.lanvevan.tracker.TrackerTestSupport.clickMarker;
import static com.lanvevan.tracker.TrackerTestSupport.infoWindow;
import static com.lanvevan.tracker.TrackerTestSupport.logIn;
import static com.lanvevan.tracker.TrackerTestSupport.map;
import static com.lanvevan.tracker.TrackerTestSupport.markers;
import static com.lanvevan.tracker.TrackerTestSupport.runFor;
import static com.lanvevan.tracker.TrackerTestSupport.text;
import static com.lanvevan.tracker.TrackerTestSupport.waitFor;
import static com.lanvevan.tracker.TrackerTestSupport.zoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvevan.stubserver.TrackerServer;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.ui.MainActivity;
import com.lanvevan.tracker.ui.dealer.DealerMonitorActivity;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.views.dialog.CustomerSupplierDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The monitor map (MonitorFragment) on the main screen after a login, and in DealerMonitorActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MonitorFragmentTest {
    /**
     * Used for preferences, permission grants, system services and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, so state the screen changes does not carry over into the next
     * test.
     */
    private TrackerServer server;
    /**
     * Both are set by open() and read by every helper that clicks or looks up markers.
     */
    private Activity screen;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = TrackerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void monitorsTheCustomersDevicesFromTheMainScreen() {
        open(login("fleet"));
        assertEquals("City Fleet", text(screen, R.id.tabs_title));
        assertEquals(3, markers(map).size()); // not 2005: it has expired
        assertEquals("10", text(screen, R.id.tv_refreshtimer)); // seconds to the next refresh
        for (Marker m : markers(map)) {
            assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(m.getPosition()));
        }
        clickMarker(map, marker("2001"));
        infoHas("Van 01(GT06N)\nTime:", "Status:Moving(60 km/h)\nDriver:Ola Nordmann\nID:D-1001\nACC:On(1h 30min)",
                "Fuel:42.5 L(61%)", "Temperature:4.5°C,-18°C", "Mileage:125432.1 km\nToday's mileage:84.2 km");
        // The address is checked with waitFor rather than read once, because it may be filled in
        // after the info window appears.
        waitFor(() -> text(screen, R.id.tv_address).startsWith("Near Oslo Central Station"));
        assertFalse(screen.findViewById(R.id.lly_expiretips).isShown()); // 300 days left
        assertTrue(click(R.id.iv_header).getStringExtra("path").endsWith("/photos/2001.png"));
        String[] pages = {"Detail", "Track", "Playback", "Cmd", "Functions"};
        int[] actions = {R.id.lly_device_option_detail, R.id.lly_device_option_track, R.id.lly_device_option_playback,
                R.id.lly_device_option_command, R.id.lly_device_option_more};
        // pages[i] pairs with actions[i]; for example, i = 1 clicks the track option and expects
        // DeviceTrackActivity, and every page must get deviceid 2001 of the selected marker.
        for (int i = 0; i < actions.length; i++) {
            Intent it = click(actions[i]);
            assertEquals("com.lanvevan.tracker.ui.Device.Device" + pages[i] + "Activity", it.getComponent().getClassName());
            assertEquals(2001, it.getIntExtra("deviceid", 0));
        }
        click(R.id.device_right); // the buttons cycle from the first marker: Car 02, Truck 03, then Van 01 again
        infoHas("Car 02(GT06N)");
        assertEquals("This device will expire in 12 days", text(screen, R.id.tv_expiretips));
        waitFor(() -> text(screen, R.id.tv_address).startsWith("Near Oslo Central Station (1.4 km)"));
        click(R.id.device_right);
        infoHas("Truck 03(FMB920)");
        assertFalse(screen.findViewById(R.id.lly_expiretips).isShown());
        click(R.id.device_right);
        infoHas("Van 01(GT06N)");
        click(R.id.rly_refresh); // a full reload while Van 01 is selected
        // The reload shows a dialog, so the test waits for it to close before advancing the clock.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // 11500 ms is a little more than the 10 seconds the timer showed at login, so exactly one
        // scheduled refresh has run.
        runFor(11500); // the countdown ends: the monitor call moves Van 01 one row on its track, at 95 km/h
        waitFor(() -> text(screen, R.id.tv_address).endsWith("59.91000, 10.75600"));
        assertEquals(new LatLng(59.9100, 10.7560), marker("2001").getPosition());
        infoHas("Status:Overspeed(95 km/h)");
        assertEquals(59.91, click(R.id.lly_device_option_track).getDoubleExtra("lat", 0), 1e-9); // the selection's data is polled
        click(R.id.lly_close);
        assertFalse(screen.findViewById(R.id.device_option_view).isShown());
        assertNull(infoWindow(map));
    }

    @Test
    public void intervalZeroTurnsAutoRefreshOff() {
        // The interval is stored before login so the fragment sees 0 when it starts.
        new ShareData(app).setInt("MonitorInterval", 0);
        open(login("fleet"));
        assertEquals("Auto refresh off", text(screen, R.id.tv_refreshtimer));
        runFor(15000);
        // After 15 seconds, longer than the 10-second default, Van 01 has not moved from its first
        // position.
        assertEquals(new LatLng(59.9111, 10.7528), marker("2001").getPosition());
    }

    @Test
    public void mapControlsGeofenceAndGoogleMaps() {
        open(login("fleet"));
        click(R.id.map_jiaotong_iv);
        assertTrue(map.isTrafficEnabled());
        click(R.id.map_weixing_iv);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        float zoom = zoom(map);
        click(R.id.map_zoom_up_iv);
        // The zoom button must add exactly one level, within a tolerance of 0.01.
        assertEquals(zoom + 1, zoom(map), 0.01);
        click(R.id.iv_poi);
        // Turning POIs on adds two markers to the three devices.
        waitFor(() -> markers(map).size() == 5);
        click(R.id.iv_poi);
        // Turning them off hides the extra markers instead of removing them, so only visible
        // markers are counted.
        assertEquals(3, markers(map).stream().filter(Marker::isVisible).count());
        // The bitmap width is taken before labels are on, to compare it with the width after.
        int plain = icon(marker("2002")).getWidth();
        click(R.id.iv_label);
        assertTrue(icon(marker("2002")).getWidth() > plain); // the name label beside the icon
        // The permissions and a last known GPS fix let the location button move the camera to
        // 63.43, 10.39.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(63.43);
        here.setLongitude(10.39);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(R.id.map_location_iv);
        assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(63.43, 10.39)));

        // Going left from the first marker wraps around to the last one.
        click(R.id.device_left); // Truck 03
        // The positive button of the confirmation dialog sends the geofence, and the test waits
        // for the "Success" toast.
        click(R.id.map_quick_geofence_iv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // With no maps package installed, navigation shows a toast and still starts a market
        // intent to the store page.
        Intent store = click(R.id.device_option_navigation);
        assertEquals("Google Maps is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.google.android.apps.maps", store.getDataString());
        // Installing the package and registering a resolver for the exact street view intent makes
        // that intent resolvable, so the button must start it with the same data.
        ResolveInfo maps = new ResolveInfo(); // Google Maps installed
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "MapsActivity";
        shadowOf(app.getPackageManager()).installPackage(new PackageInfo() {{ packageName = maps.activityInfo.packageName; }});
        Intent street = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=62.075,9.127")).setPackage(maps.activityInfo.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(street, maps);
        assertEquals(street.getDataString(), click(R.id.map_streetview_iv).getDataString());
    }

    @Test
    public void contactsTheSupplierAndSharesTheLocation() {
        open(login("fleet"));
        click(R.id.device_right); // Car 02, expiring
        click(R.id.lly_expiretips);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomerSupplierDialog);
        android.app.Dialog supplier = ShadowDialog.getLatestDialog();
        assertEquals("North Dealer Support", text(supplier.getWindow().getDecorView(), R.id.dialog_supplier_name));
        supplier.findViewById(R.id.dialog_supplier_call).performClick();
        // Calling without CALL_PHONE requests it with request code 1.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        String[] phone = {Manifest.permission.CALL_PHONE};
        // -1 is PackageManager.PERMISSION_DENIED, which leads to a dialog instead of a call.
        screen.onRequestPermissionsResult(1, phone, new int[]{-1});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the missing-permission dialog
        shadowOf(app).grantPermissions(phone);
        // 0 is PERMISSION_GRANTED; with the grant recorded, the call intent uses the supplier's
        // number.
        screen.onRequestPermissionsResult(1, phone, new int[]{0});
        assertEquals("tel:+47 22 00 00 01", shadowOf(screen).getNextStartedActivity().getDataString());

        click(R.id.map_share_iv);
        assertTrue(screen.findViewById(R.id.popup_transparent_bg).isShown());
        View share = screen.getFragmentManager().findFragmentById(R.id.fragment_share_location).getView();
        // The share fragment shows the position of the selected Car 02 with six decimals, once it
        // is loaded.
        waitFor(() -> "59.923300,10.759000".equals(text(share, R.id.share_position)));
        assertEquals("Car 02", text(share, R.id.share_device_name));
        share.findViewById(R.id.share_location_cancel).performClick();
        assertFalse(screen.findViewById(R.id.popup_transparent_bg).isShown());
    }

    @Test
    public void distributorOpensTheDealerConsoleAndScans() {
        open(login("dealer"));
        assertEquals("com.lanvevan.tracker.ui.dealer.DealerFunctionsActivity", click(R.id.tabs_back).getComponent().getClassName());
        // Without camera permission, scan starts nothing and requests the permission with code 4.
        assertNull(click(R.id.tabs_scan));
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the same tap starts the barcode capture screen with its prompt.
        Intent scan = click(R.id.tabs_scan);
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        assertEquals("Scan the QR code to log in", scan.getStringExtra("PROMPT_MESSAGE"));
    }

    @Test
    public void dealerModeMonitorsTheCustomerFromTheExtras() {
        // In dealer mode the customer comes from these extras instead of the login.
        Intent it = new Intent(app, DealerMonitorActivity.class).putExtra("customerid", 1001)
                .putExtra("customername", "City Fleet").putExtra("customertype", 2).putExtra("membershiptype", "customer");
        open(Robolectric.buildActivity(DealerMonitorActivity.class, it).setup().get());
        assertEquals("City Fleet", text(screen, R.id.tabs_title));
        assertEquals(3, markers(map).size());
        assertNull(click(R.id.tabs_back)); // back closes the screen, not the dealer console
        assertTrue(screen.isFinishing());
    }

    @Test
    public void infoWindowInTheUsersUnits() {
        open(login("bay")); // mph, miles, US gallons, °F
        clickMarker(map, marker("2007"));
        infoHas("Status:Moving(18.6 mph)", "Fuel:31.7 gal", "Temperature:70.7°F", "Mileage:2112.66 mi");
    }

    @Test
    public void statusAndIconChoice() {
        // old is eleven minutes before now. Passing old as both first times gives offline, while a
        // current second time gives moving.
        long now = 1_000_000_000L, old = now - 11 * 60000;
        assertEquals(DeviceUtil.STATUS_EXPIRED, DeviceUtil.getStatus(now, now, now, 50, 80, false, 0, 1));
        assertEquals(DeviceUtil.STATUS_UNACTIVATED, DeviceUtil.getStatus(now, now, now, -9, 80, true, 0, 1));
        assertEquals(DeviceUtil.STATUS_OFFLINE, DeviceUtil.getStatus(old, old, now, 50, 80, true, 0, 1));
        assertEquals(DeviceUtil.STATUS_MOVING, DeviceUtil.getStatus(old, now, now, 50, 80, true, 0, 1));
        // The same call with 90 against 80 gives overspeed, where 50 gave moving.
        assertEquals(DeviceUtil.STATUS_OVERSPEED, DeviceUtil.getStatus(now, now, now, 90, 80, true, 0, 1));
        assertEquals(DeviceUtil.STATUS_IDLE, DeviceUtil.getStatus(now, now, now, 0, 80, true, 1, 1));
        // Only the last argument differs from the idle case, 11 instead of 1, and it selects
        // parked.
        assertEquals(DeviceUtil.STATUS_PARKED, DeviceUtil.getStatus(now, now, now, 0, 80, true, 1, 11)); // a person
        // The second argument picks the icon family: 25 gives the truck, 22 the car. A parked car
        // uses the idle car icon.
        assertEquals(R.drawable.ic_marker_truck_overspeed, MarkerIconUtil.getMarkerImgId(DeviceUtil.STATUS_OVERSPEED, 25, 1, 0));
        assertEquals(R.drawable.ic_marker_car_idle, MarkerIconUtil.getMarkerImgId(DeviceUtil.STATUS_PARKED, 22, 1, 0));
        // The car icon rotates with the heading; the person icon for 11 does not.
        assertTrue(MarkerIconUtil.deviceIconNeedRotateOnMap(22, R.drawable.ic_marker_car_moving));
        assertFalse(MarkerIconUtil.deviceIconNeedRotateOnMap(11, R.drawable.ic_marker_person_moving));
    }

    private Activity login(String account) {
        // logIn gives the launch intent; the test checks that it targets MainActivity before
        // building MainActivity through setup.
        Intent main = logIn(account);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Waits for the map and the first device markers of the screen's MonitorFragment. */
    private void open(Activity activity) {
        screen = activity;
        // The MonitorFragment sits in main_content, and the map is a child fragment inside it.
        android.app.Fragment monitor = activity.getFragmentManager().findFragmentById(R.id.main_content);
        map = map((MapFragment) monitor.getChildFragmentManager().findFragmentById(R.id.map));
        waitFor(() -> !markers(map).isEmpty());
        shadowOf(app).clearNextStartedActivities(); // the location permission request
    }

    private Intent click(int id) {
        screen.findViewById(id).performClick();
        // 100 ms lets posted work from the click run before the started activity is read.
        runFor(100);
        return shadowOf(screen).getNextStartedActivity();
    }

    private Marker marker(String deviceId) {
        // The snippet holds the device id. get() throws if no marker has that id.
        return markers(map).stream().filter(m -> deviceId.equals(m.getSnippet())).findFirst().get();
    }

    private static Bitmap icon(Marker marker) {
        // The bitmap is read through two private fields: the marker's icon descriptor, then its
        // bitmap.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(marker, "icon"), "bitmap");
    }

    private void infoHas(String... parts) {
        for (String part : parts) {
            // On failure, the message is the whole info window text, which shows what was there
            // instead.
            assertTrue(infoWindow(map), infoWindow(map).contains(part));
        }
    }
}
