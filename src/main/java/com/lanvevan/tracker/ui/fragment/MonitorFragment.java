/*
 * Shows the devices of the signed-in customer, or of a customer picked on the dealer side, as
 * markers on a Google map, polls their positions on a countdown, and opens per-device pages and
 * actions. onResume or onHiddenChanged clears the map and calls queryCustomerDevicesAndGpsone, and
 * onResponse routes each reply by its request URL. handleMonitorInitialResponse fills
 * mMarkerDatas, fits the camera, draws markers through updateMarker and starts
 * RefreshCountDownTimer. Each time that timer finishes, loadDataMonitor runs, and
 * handleMonitorResponse copies the new values into the same cached objects before redrawing.
 * Tapping a marker sets currentMarkerData, shows the action views and loads its address. The flags
 * mapMoveByCode and isUserMovedMap decide whether code may still move or zoom the camera.
 */
package com.lanvevan.tracker.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.ui.IconGenerator;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.Constants.Urls;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.dto.DeviceNameBitmapDto;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry.RecordBean;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.model.ServerInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceDetailActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.Device.DevicePlaybackActivity;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.ui.common.OnPopupAction;
import com.lanvevan.tracker.ui.dealer.DealerFunctionsActivity;
import com.lanvevan.tracker.ui.dealer.DealerMonitorActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.SupplierCache;
import com.lanvevan.tracker.views.dialog.CustomerSupplierDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener, map-ready callback and location listener; onClick returns before
 * doing anything until onMapReady has stored the map.
 */
public class MonitorFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, LocationListener {
    private final static String TAG = "MonitorFragment";
    /**
     * Refresh interval in seconds from settings; startTimer turns it into monitorInterval * 1000 +
     * 300 ms, so 0 or 1 gives 300 or 1300 ms, under the 2000 ms threshold that turns polling off,
     * while 2 gives 2300 ms and polls.
     */
    private int monitorInterval;
    private MapFragment mMapFragment;
    /**
     * Latest phone fix; fitMarkerView centres on it when no device has a usable position.
     */
    private Location mMyPhoneLocation = null;
    private LocationCallback locationCallback;
    /**
     * Created in onMapReady, so locationSelf, stopLocationUpdates and onLocationChanged need the
     * map to be ready before they run.
     */
    FusedLocationProviderClient providerClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set by the my-location button so that onLocationChanged moves the camera for one fix and
     * then clears it.
     */
    private boolean mMoveLocation = false;
    private boolean mapMoveByCode = false; // 值为true由代码触发的地图状态的改变
    /**
     * Once true it stays true until handleMonitorInitialResponse resets it on the next full load.
     */
    private boolean isUserMovedMap = false; // 值为true才是用户主动移动了地图，这时代码不会自动调整地图
    private PopupWindow sharePopupWindow;
    private View shareLocationPopupView;
    private TextView tvRefreshTimer, tvAddress;
    private ImageView ivStreetview, ivGeofence, ivCommand, ivNavigation, ivShareLocation;
    private LinearLayout llyDeviceImage, llyClose, deviceOptionDetail, deviceOptionTrack,
            deviceOptionPlayback, deviceOptionCommand, deviceOptionMore, deviceOptionNavigation,
            llyExpireTips;
    private TextView tvExpireTips, tvContactSupplier;
    private RelativeLayout deviceOptionView;
    /**
     * Device markers only, not POI markers; each carries its device id as text in the snippet,
     * which getMarkerByTag scans for.
     */
    private List<Marker> mMarkers = null;
    /**
     * Position in mMarkers for the left and right arrow buttons; it can point past the end after a
     * reload, which showOneMarker handles.
     */
    private int mMarkerIndex = 0;
    /**
     * Customer whose devices are shown; 0 means none yet, and loadDataMonitor and queryPoiList
     * leave it out of requests at 0.
     */
    private long mCustomerId = 0L;
    /**
     * True when the host activity is exactly DealerMonitorActivity; then onResume takes the
     * customer from setCustomerInfoForBusiness instead of the signed-in account.
     */
    private Boolean isFromBusiness = false;
    private long customerIdforBusiness = 0;
    private String customerNameforBusiness = "";
    /**
     * "lat,lng" key of the last address request; handleAddress shows a reply only when its request
     * key still equals this, and clearing it to "" makes pending replies count as stale.
     */
    private String lastAddressLatLng = "";
    /**
     * Last address passed to showAddress, kept even when empty.
     */
    private String address = null;
    private RelativeLayout rlyRefresh;
    /**
     * Snippet value given to POI markers; device markers carry a numeric device id instead, which
     * lets the marker click listener tell the two apart.
     */
    private static final String POI_WORD="#POI#";
    /**
     * POI markers currently on the map; hidden rather than removed when the POI setting is off.
     */
    private List<Marker> poiMarkerList = null;
    private int googleMapType = MapUtil.MAP_TYPE_NORMAL; // 地图类型
    /**
     * POI records from the last reply; null means never loaded and makes showPoi fetch, an empty
     * list means the server returned none.
     */
    private List<PoiListEntry.RecordBean> poiList = null;
    /**
     * Switched between "GOOGLE" and "BAIDU" by handleAddress; loadDataAddress only logs it.
     */
    private String geoCodingProvider = "GOOGLE"; // 默认使用Google地图
    /**
     * Counts address replies handled as BAIDU; every tenth one switches the provider back to
     * GOOGLE and resets the count to 0.
     */
    private int baiduGeoCount = 0; // 用百度获取地址的计数器
    /**
     * Full reply of the initial load; each poll refreshes its server time, which serves as "now"
     * for status text, durations and expiry days.
     */
    private CustomerDeviceAdnGpsEntry mDeviceEntry = null;
    /**
     * Device id to data, holding only devices that passed the speed -9 and validate filter on the
     * initial load; polls update these same objects in place.
     */
    private Map<Integer, RecordBean.DataBean> mMarkerDatas = null;
    /**
     * Name labels built once per device id and reused on every later redraw.
     */
    private Map<Integer, Bitmap> bitmapDeviceLabels = null; // 地图图标中的设备名称Bitmap
    /**
     * Selected device, or null when none; most action methods return at once while it is null.
     */
    private RecordBean.DataBean currentMarkerData = null; // 当前选中的图标对应的设备
    long lastLoadTime = 0;
    /**
     * Device marker last opened by a tap or the arrow buttons; loadDataAddress reads its position,
     * and the device image button reads its snippet.
     */
    private Marker mLastMarker = null;
    private boolean showExpireTips = false; // 显示设备快过期的提醒
    /**
     * Created in onMapReady only for the Nordic map build; otherwise it stays null and is passed
     * as null to MapUtil.
     */
    private TileOverlay tileOverlay;
    /**
     * Kept after showSupplierInfo so that call() can reach it once the phone permission is
     * granted.
     */
    private CustomerSupplierDialog dialog = null;

    public MonitorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MonitorFragment", "3  --  onCreateView()");
        if (mActivity != null && mActivity.getClass() == DealerMonitorActivity.class) {
            isFromBusiness = true;
        } else {
            isFromBusiness = false;
        }
        mView = inflater.inflate(R.layout.fragment_jk, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iniView();
        mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        // Each delivered fix replaces mMyPhoneLocation and recentres the camera, so when a result
        // holds several fixes the camera ends on the last one.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    mMyPhoneLocation = location;
                    updateToMyPhoneLocation(mMyPhoneLocation);
                }
            }
        };
        // Settings read here are read again in onResume, so changes made on other screens take
        // effect when the user returns.
        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);
        bitmapDeviceLabels = new HashMap<Integer, Bitmap>(16);
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        showExpireTips = SettingsUtil.isShowExpireTips(mShareData);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("MonitorFragment", getClass().getName() + "返回值" + hidden);
        // 隐藏时也会回调
        if (!hidden) {
            if (GpsApplication.mHasRefreshMo < 2) {
                mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
                GpsApplication.mHasRefreshMo++;
                if (mGoogleMap != null) {
                    // GoogleMap.clear removes every marker, POI markers included, and mMarkers is
                    // emptied with it so that updateMarker creates fresh device markers.
                    mGoogleMap.clear();
                }
                mMarkers.clear();
                lastLoadTime = System.currentTimeMillis();
                setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
                queryCustomerDevicesAndGpsone();
            }
        }
    }

    /**
     * Binds views and registers clicks; a click on any of these ids reaches onClick only after
     * onMapReady because of its early return.
     */
    private void iniView() {
        iniTitleViews();
        setTitle(getStrByResId(R.string.monitor));
        hideBackView();
        mTabsRightScanView.setVisibility(View.VISIBLE);
        ivGeofence = (ImageView) findView(R.id.map_quick_geofence_iv);
        ivStreetview = (ImageView) findView(R.id.map_streetview_iv);
        ivCommand = (ImageView) findView(R.id.iv_command);
        ivShareLocation = (ImageView) findView(R.id.map_share_iv);
        ivNavigation = (ImageView) findView(R.id.iv_navigation);
        llyDeviceImage = (LinearLayout) findView(R.id.lly_header);
        rlyRefresh = (RelativeLayout) findView(R.id.rly_refresh);
        llyExpireTips = (LinearLayout) findView(R.id.lly_expiretips);
        tvExpireTips = (TextView) findView(R.id.tv_expiretips);
        tvContactSupplier = (TextView) findView(R.id.tv_contactsupplier);
        deviceOptionView = (RelativeLayout) findView(R.id.device_option_view);
        deviceOptionDetail = (LinearLayout) findView(R.id.lly_device_option_detail);
        deviceOptionTrack = (LinearLayout) findView(R.id.lly_device_option_track);
        deviceOptionPlayback = (LinearLayout) findView(R.id.lly_device_option_playback);
        deviceOptionCommand = (LinearLayout) findView(R.id.lly_device_option_command);
        deviceOptionNavigation = (LinearLayout) findView(R.id.device_option_navigation);
        deviceOptionMore = (LinearLayout) findView(R.id.lly_device_option_more);
        llyClose = (LinearLayout) findView(R.id.lly_close);

        // Underlines the contact-supplier link text.
        tvContactSupplier.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvContactSupplier.getPaint().setAntiAlias(true);// 抗锯齿
        setOnClickById(R.id.map_jiaotong_iv);
        setOnClickById(R.id.map_location_iv);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.map_quick_geofence_iv);
        setOnClickById(R.id.map_streetview_iv);
        setOnClickById(R.id.iv_command);
        setOnClickById(R.id.iv_navigation);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.tabs_scan);
        setOnClickById(R.id.rly_refresh);
        setOnClickById(R.id.device_left);
        setOnClickById(R.id.device_right);
        setOnClickById(R.id.iv_poi);
        setOnClickById(R.id.iv_label);
        setOnClickById(R.id.iv_header);
        setOnClickById(R.id.lly_expiretips);
        setOnClickById(R.id.lly_device_option_detail);
        setOnClickById(R.id.lly_device_option_track);
        setOnClickById(R.id.lly_device_option_playback);
        setOnClickById(R.id.lly_device_option_command);
        setOnClickById(R.id.device_option_navigation);
        setOnClickById(R.id.lly_device_option_more);
        setOnClickById(R.id.lly_close);
        setOnClickById(R.id.map_share_iv);
        mMarkers = new ArrayList<Marker>();
        mMarkerDatas = new HashMap<Integer, RecordBean.DataBean>();
        tvRefreshTimer = (TextView) findView(R.id.tv_refreshtimer);
        tvAddress = (TextView) findView(R.id.tv_address);

        // An account of type 1 in the user preferences counts as a distributor; its back view gets
        // the distributor icon and a click handler that opens DealerFunctionsActivity.
        Boolean isDistributor = mShareDataUser.getInt("type", -1) == 1;
        // The dealer branch only makes the back view visible; this fragment registers itself as
        // its click listener only in the distributor branch.
        if (isFromBusiness) {//from dealer side
            mTabsBackView.setVisibility(View.VISIBLE);
        } else if (isDistributor) {//from master account
            mTabsBackView.setVisibility(View.VISIBLE);
            ((ImageView) mTabsBackView).setImageResource(R.drawable.selector_distributor);
            setOnClickByView(mTabsBackView);
        }
    }

    @Override
    public void onClick(View v) {
        if (mGoogleMap == null) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.map_jiaotong_iv:
                // The button's selected state and the traffic layer are flipped together.
                v.setSelected(!v.isSelected());
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;

            case R.id.map_location_iv:
                mMoveLocation = true;
                startLocation();
                break;

            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // MapUtil applies the next map type and returns it, so the stored type follows
                // each press.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;

            case R.id.map_quick_geofence_iv:
                quicklySetGeoFence();
                break;

            case R.id.map_streetview_iv:
                toStreetViewPage();
                break;

            case R.id.iv_command:
                toCommandPage();
                break;

            case R.id.iv_navigation:
                toNavigation();
                break;

            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;

            case R.id.tabs_scan:
                scan();
                break;

            case R.id.rly_refresh:
                // The progress dialog is hidden in onResponse; showPoi(true, true) fetches the
                // POIs again and rebuilds their markers.
                mProssDialog.show();
                queryCustomerDevicesAndGpsone();
                showPoi(true, true);
                break;

            case R.id.device_left:
                showOneMarker(false);
                break;

            case R.id.device_right:
                showOneMarker(true);
                break;

            case R.id.iv_poi:
                // Saves the new POI setting first, since showPoi reads it; with (false, false) it
                // reuses loaded POIs and existing markers where present.
                v.setSelected(!v.isSelected());
                SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
                showPoi(false, false);
                break;

            case R.id.iv_label:
                v.setSelected(!v.isSelected());
                // Saves the setting first because getMarkerIconBitmap reads it while updateMarker
                // redraws every device icon.
                SettingsUtil.setShowLabelOnMap(mShareData, v.isSelected());
                showLabelOnMap();
                break;

            case R.id.iv_header: // 显示大图
                // mLastMarker only ever holds device markers, because the marker click listener
                // returns before setting it for POI markers, so its snippet parses as a device id.
                if (mLastMarker != null) {
                    String snippet = mLastMarker.getSnippet();
                    if (TextUtils.isEmpty(snippet))
                        return;
                    RecordBean.DataBean data = mMarkerDatas.get(Integer.parseInt(snippet));
                    if (data == null)
                        return;
                    currentMarkerData = data;

                    Intent it = new Intent(mActivity, ImageShowActivity.class);
                    it.putExtra("path", currentMarkerData.getVehiclepicture());
                    startActivity(it);
                }

                break;

            case R.id.lly_expiretips:
                handleContactSupplier();
                break;

            case R.id.lly_device_option_detail:
                toDeviceDetailPage();
                break;

            case R.id.lly_device_option_track:
                toTrackPage();
                break;

            case R.id.lly_device_option_playback:
                toPlaybackPage();
                break;

            case R.id.lly_device_option_command:
                toCommandPage();
                break;

            case R.id.device_option_navigation:
                toNavigation();
                break;

            case R.id.lly_device_option_more:
                toDeviceFunctionsPage();
                break;

            case R.id.lly_close:
                // Closes the selected device's window; the map's close listener then calls
                // unselectMarker, which clears the selection once the window is no longer shown.
                if (currentMarkerData != null) {
                    Marker m = getMarkerByTag(currentMarkerData.getDeviceid());
                    if (m != null) {
                        m.hideInfoWindow();
                    }
                }
                break;

            case R.id.map_share_iv:  //分享位置
                showShareLocation();
                break;


            // Only the distributor mode registers this view, and a distributor not in dealer mode
            // is taken to the dealer functions page.
            case R.id.tabs_back: //分销商退出代客户操作
                if (!isFromBusiness) {
                    startActivity(new Intent(mActivity, DealerFunctionsActivity.class));
                }
                break;
        }
    }

    /**
     * Supplier info comes from SupplierCache by customer id; on a miss it is fetched, and
     * handleContactSupplierResponse caches and shows it.
     */
    private void handleContactSupplier() {
        long customerid = mCustomerId;
        ServerInfoEntry entry = SupplierCache.get(customerid);
        if (entry == null) {
            // 先请求供应商信息
            loadSupplierData(customerid);
        } else {
            showSupplierInfo(entry);
        }
    }

    /**
     * The customer id is read back from the request parameters, so the reply is cached under the
     * id it was asked for even if mCustomerId has changed since.
     */
    private void handleContactSupplierResponse(String response, HttpPackageParams hpp) {
        ServerInfoEntry serverInfoEntry = mGson.fromJson(response, ServerInfoEntry.class);
        if (serverInfoEntry == null || serverInfoEntry.getRecord() == null) {
            return;
        }
        long customerid = Long.parseLong(hpp.getParams().get("customerid"));
        Log.i(TAG, "Request supplier info: customerid=" + customerid);
        SupplierCache.put(customerid, serverInfoEntry);
        showSupplierInfo(serverInfoEntry);
    }

    private void showSupplierInfo(ServerInfoEntry serverInfoEntry) {
        // The new dialog replaces any earlier one in the field that call() uses.
        dialog = new CustomerSupplierDialog(getActivity(), getActivity(), serverInfoEntry);
        dialog.showDialog();
    }

    /**
     * Also reached by tapping a marker's info window; ids 0 and -1 are refused, and the id is
     * stored app-wide before the page opens and passed as an int extra.
     */
    private void toDeviceFunctionsPage() {
        if (currentMarkerData == null) {
            return;
        }
        long deviceid = currentMarkerData.getDeviceid();
        if (deviceid == 0 || deviceid == -1) {
            return;
        }
        GpsApplication.getInstance().setAccDeviceId(deviceid);
        Intent toFunctionsPage = new Intent(mActivity, DeviceFunctionsActivity.class);
        toFunctionsPage.putExtra("deviceid", (int) deviceid);
        startActivity(toFunctionsPage);
    }

    /**
     * Passes id, name and IMEI of the selected device to the detail page.
     */
    private void toDeviceDetailPage() {
        if (currentMarkerData == null) {
            return;
        }
        Intent it = new Intent(mActivity, DeviceDetailActivity.class);
        it.putExtra("deviceid", currentMarkerData.getDeviceid());
        it.putExtra("devicename",currentMarkerData.getDevicename());
        it.putExtra("imei",currentMarkerData.getImei());

        startActivity(it);
    }

    /**
     * Passes the selected device's last position and the dealer customer id, which is 0 outside
     * dealer mode.
     */
    private void toTrackPage() {
        if (currentMarkerData == null) {
            return;
        }

        Intent it = new Intent(mActivity, DeviceTrackActivity.class);
        it.putExtra("lat", currentMarkerData.getLat());
        it.putExtra("lng", currentMarkerData.getLng());
        it.putExtra("deviceid", currentMarkerData.getDeviceid());
        it.putExtra("devicename", currentMarkerData.getDevicename());
        it.putExtra("customerIdforBusiness", customerIdforBusiness);
        startActivity(it);
    }

    private void toPlaybackPage() {
        if (currentMarkerData == null) {
            return;
        }
        Intent it = new Intent(mActivity, DevicePlaybackActivity.class);
        it.putExtra("lat", currentMarkerData.getLat());
        it.putExtra("lng", currentMarkerData.getLng());
        it.putExtra("deviceid", currentMarkerData.getDeviceid());
        it.putExtra("devicename", currentMarkerData.getDevicename());
        startActivity(it);
    }

    /**
     * Only the device id and name reach DeviceCmdActivity; the id goes through the RecordBean as
     * an int.
     */
    private void toCommandPage() {
        if (currentMarkerData == null) {
            return;
        }
        long deviceid = currentMarkerData.getDeviceid();
        String devicename = currentMarkerData.getDevicename();

        DeviceAndGpsoneEntry.RecordBean deviceGps = new DeviceAndGpsoneEntry.RecordBean();
        deviceGps.setDeviceid((int)deviceid);
        deviceGps.setDevicename(devicename);
        Intent it = new Intent(mActivity, DeviceCmdActivity.class);
        it.putExtra("deviceid", deviceGps.getDeviceid());
        it.putExtra("devicename", devicename);
        startActivity(it);
    }

    /**
     * Without the Google Maps app the store page opens; otherwise a google.navigation intent with
     * q="lat,lng", such as "22.5,113.9", targets that app, and a toast is shown when no activity
     * resolves it.
     */
    private void toNavigation() {
        if (currentMarkerData == null) {
            return;
        }
        if (!CommonUtils.checkGoogleMapExist(mActivity)) {
            showAppGoogleMapsInMarket();
        } else {
            String location = currentMarkerData.getLat() + "," + currentMarkerData.getLng();
            Uri uri = Uri.parse("google.navigation:q=" + location);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage("com.google.android.apps.maps");
            if (it.resolveActivity(mActivity.getPackageManager()) != null) {
                startActivity(it);
            } else {
                showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
            }
        }
    }

    /**
     * Same checks as toNavigation, but the google.streetview intent uses cbll="lat,lng" to open
     * street view at the device position.
     */
    private void toStreetViewPage() {
        if (currentMarkerData == null) {
            return;
        }
        if (!CommonUtils.checkGoogleMapExist(mActivity)) {
            showAppGoogleMapsInMarket();
        } else {
            String location = currentMarkerData.getLat() + "," + currentMarkerData.getLng();
            Uri uri = Uri.parse("google.streetview:cbll=" + location);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage("com.google.android.apps.maps");
            if (it.resolveActivity(mActivity.getPackageManager()) != null) {
                startActivity(it);
            } else {
                showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
            }
        }
    }

    /**
     * The device id is captured before the dialog opens, so the fence request on confirm targets
     * this device even if the selection changes meanwhile.
     */
    private void quicklySetGeoFence() {
        if (currentMarkerData == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final long deviceid = currentMarkerData.getDeviceid();
        builder.setMessage(String.format(getStrByResId(R.string.quickNewFenceTipsAndroid), currentMarkerData.getDevicename()));
        builder.setTitle(getStrByResId(R.string.confirm));
        builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryQuickSetGeoFence(deviceid);
            }
        });

        builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }



    /**
     * Moves the index before checking the list: with three markers, right from 2 wraps to 0 and
     * left from 0 wraps to 2; right from a stale index 5 also wraps to 0.
     */
    private void showOneMarker(boolean right) {
        if (right) {
            if (mMarkerIndex >= (mMarkers.size() - 1)) {
                mMarkerIndex = 0;
            } else {
                mMarkerIndex++;
            }
        } else {
            // An index left beyond a reloaded, shorter list also goes to the last marker.
            if (mMarkerIndex <= 0 || mMarkerIndex >= mMarkers.size()) {
                mMarkerIndex = mMarkers.size() - 1;
            } else {
                mMarkerIndex--;
            }
        }
        // With no markers the index is left at 0 or -1, which the next press brings back in range.
        if (mMarkers.size() == 0) {
            return;
        }

        // mLastMarker must be set before loadDataAddress, which reads its position; selectMarker
        // sets currentMarkerData, which updateDeviceImage needs.
        Marker marker = mMarkers.get(mMarkerIndex);

        marker.showInfoWindow();
        mLastMarker = marker;
        loadDataAddress();
        // 点击图标，同步选中状态
        selectMarker(marker);
        // 同步显示设备图片
        updateDeviceImage();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastLoadTime > 0) {
            lastLoadTime = -1;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "######MonitorFragment onResume ###############");
        if (isFromBusiness) {
            mCustomerId = customerIdforBusiness;
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
            mMarkers.clear();
            lastLoadTime = System.currentTimeMillis();
            setTitle(customerNameforBusiness);
            queryCustomerDevicesAndGpsone();
        } else {
            // The same customer with existing data skips a reload; the full query runs again only
            // if no initial reply was stored.
            if (GpsApplication.mHasRefreshMo >= 2 && mCustomerId != 0 && mCustomerId == GpsApplication.getInstance().getCustomAccInfo().getCustomerid()) {
                lastLoadTime = 0;
                if (mDeviceEntry == null) {
                    queryCustomerDevicesAndGpsone();
                } else {
                    loadTrackAfters();
                }
            } else {
                // A changed account, or one of the first two resumes, takes the full reset path
                // and increments the shared counter.
                mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
                GpsApplication.mHasRefreshMo++;

                if (mGoogleMap != null) {
                    mGoogleMap.clear();
                }
                mMarkers.clear();
                lastLoadTime = System.currentTimeMillis();
                setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
                queryCustomerDevicesAndGpsone();
            }
        }
        // The new interval is used when startTimer next runs, which is after the next initial
        // reply.
        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);
        findView(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
        findView(R.id.iv_label).setSelected(SettingsUtil.isShowLabelOnMap(mShareData));
        // Refetches POIs and rebuilds their markers, since a full reset above removes them from
        // the map.
        showPoi(true, true);
        int currentGoogleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        // The map type is applied again only when settings changed it elsewhere.
        if (currentGoogleMapType != googleMapType) {
            googleMapType = currentGoogleMapType;
            MapUtil.showMap(currentGoogleMapType, mGoogleMap, tileOverlay);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lastLoadTime = -1;
        mOkgoUtil.cancleByTag(this);
        mCustomerId = 0;
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (PermissionUtil.checkLocationPermission(mActivity)) {
            mGoogleMap.setMyLocationEnabled(true);
        }

        providerClient = LocationServices.getFusedLocationProviderClient(mActivity);
        UiSettings uis = mGoogleMap.getUiSettings();
        uis.setMyLocationButtonEnabled(false);
        uis.setMapToolbarEnabled(false);
        uis.setRotateGesturesEnabled(false);
        uis.setCompassEnabled(false);
        // getInfoWindow returns the whole custom view so the multi-line title from
        // buildInfowindowContent shows in full; getInfoContents is not consulted when it returns a
        // view.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                View v = LayoutInflater.from(mActivity)
                        .inflate(R.layout.view_marker, null);
                TextView tv = v.findViewById(R.id.marker_content);
                tv.setText(marker.getTitle());
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Opens the functions page for currentMarkerData, which selectMarker set when the window
        // opened.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                toDeviceFunctionsPage();
            }
        });
        mGoogleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {

            @Override
            public void onInfoWindowClose(Marker infoMarker) {
                // 点击关闭按钮会触发的事件
                unselectMarker();
            }
        });

        // Returning false from both branches lets the map also run its own default handling of the
        // tap.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            // 点击地图上的标签执行的方法
            @Override
            public boolean onMarkerClick(Marker marker) {
                // POI markers only toggle their window; the code-move flag is cleared by a
                // zero-delay post, that is after the current click handling returns rather than at
                // once.
                if (POI_WORD.equals(marker.getSnippet())) {
                    mapMoveByCode = true;
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapMoveByCode = false;
                        }
                    },0);

                    return false;
                }
                // A tap on an open device window closes it and clears the selection; otherwise the
                // address is reloaded only when the device differs from mLastMarker, compared by
                // snippet id.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    unselectMarker();
                } else {

                    if (mLastMarker == null || ItStringUtil.safeToInt(marker.getSnippet()) != ItStringUtil.safeToInt(mLastMarker.getSnippet())) {
                        mLastMarker = marker;
                        loadDataAddress();
                    }
                    marker.showInfoWindow();
                    // 点击图标，同步选中状态
                    selectMarker(marker);
                    updateDeviceImage();
                }

                return false;
            }
        });

        // Any camera move that starts while mapMoveByCode is false marks the map as moved by the
        // user, after which fitMarkerView stops refitting and focusDeviceOnMap pans without
        // zooming.
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (isUserMovedMap) {
                    return;
                }
                if (mapMoveByCode) {
                    isUserMovedMap = false;
                } else {
                    isUserMovedMap = true;
                }
                Log.i(TAG, "onCameraMoveStarted: " + isUserMovedMap);
            }
        });
        // The topographic overlay sits above the base map at z-index 1 and starts hidden; it is
        // handed to MapUtil with each map type change.
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        // Called last so the camera can move to the phone position once the map and providerClient
        // exist.
        startLocation();
    }

    // 选中某个标签
    private void selectMarker(Marker marker) {
        // A null marker, an empty snippet or a device missing from mMarkerDatas all clear the
        // selection instead.
        if (marker == null) {
            unselectMarker();
            return;
        }

        String snippet = marker.getSnippet();
        if (TextUtils.isEmpty(snippet)) {
            unselectMarker();
            return;
        }
        // A device missing from the data clears the current selection, which unselectMarker needs.
        RecordBean.DataBean data = mMarkerDatas.get(Integer.parseInt(snippet));
        if (data == null) {
            unselectMarker();
            return;
        }
        currentMarkerData = data;
        // Shows the action buttons and option panel; the share shortcut appears only when its
        // setting is on.
        ivGeofence.setVisibility(View.VISIBLE);
        ivStreetview.setVisibility(View.VISIBLE);
        ivCommand.setVisibility(View.VISIBLE);
        ivNavigation.setVisibility(View.VISIBLE);
        deviceOptionView.setVisibility(View.VISIBLE);
        if (SettingsUtil.getShowShareLocationShortcut(mShareData)) {
            ivShareLocation.setVisibility(View.VISIBLE);
        }
        // Expiry tips and camera focus both read currentMarkerData, so they run after it is set.
        showExpireTips(currentMarkerData);
        focusDeviceOnMap();
    }

    // 取消选中标签
    private void unselectMarker() {
        // Does nothing when nothing is selected; the selection is kept while the selected device's
        // own window is still open, so a close event from another marker does not clear it.
        if (currentMarkerData == null) {
            return;
        }
        Marker m = getMarkerByTag(currentMarkerData.getDeviceid());
        if (m == null || !m.isInfoWindowShown()) {
            currentMarkerData = null;
            ivGeofence.setVisibility(View.GONE);
            ivStreetview.setVisibility(View.GONE);
            llyExpireTips.setVisibility(View.GONE);
            deviceOptionView.setVisibility(View.GONE);
            ivShareLocation.setVisibility(View.GONE);
            hideDeviceImage();
            // 地图全景显示
            mapMoveByCode = true;
            fitMarkerView();
            mapMoveByCode = false;
        }
    }

    /**
     * 显示设备的到期提示
     */
    private void showExpireTips(RecordBean.DataBean data) {
        // Hidden when the setting is off, when the device came online before ONLINE_BASETIME, when
        // it has already expired, or when it expires in more than 30 days.
        if (!showExpireTips) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        long onlineTime = data.getOnlinetime();
        if (onlineTime < Constants.ONLINE_BASETIME.getTime()) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }

        // Measured against the server time of the last reply, not the phone clock.
        long timeSpan = data.getExpiretime() - mDeviceEntry.getRecord().getServertime();

        if (timeSpan < 0) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }

        // Days are rounded up: 129,600,000 ms is 1.5 days and shows as 2, while a span of exactly
        // 0 gives 0 and hides the tip.
        int diffDay = (int) Math.ceil((timeSpan / 1.0) / (24 * 60 * 60 * 1000));

        if (diffDay <= 0 || diffDay > 30) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }

        // The {day} placeholder in the resource text is replaced with the day count.
        String tips = getStrByResId(R.string.deviceExpireDay).replace("{day}", diffDay + "");
        tvExpireTips.setText(tips);
        llyExpireTips.setVisibility(View.VISIBLE);
    }

    /**
     * Marks this camera move as made by code so that onCameraMoveStarted does not count it as a
     * user move.
     */
    private void updateToMyPhoneLocation(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        mapMoveByCode = true;
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        mapMoveByCode = false;
    }

    /**
     * Either branch ends in locationSelf or a permission request, because locationSelf falls back
     * to askForLocationPermission, and askForLocationPermission calls locationSelf when the
     * permissions are already held.
     */
    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            locationSelf();
            return;
        }
        askForLocationPermission();
    }

    /**
     * Request code 2 is the one onRequestPermissionsResult treats as the location request.
     */
    public void askForLocationPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        if (PermissionUtil.checkPermission(mActivity, permissions)) {
            locationSelf();
        } else {
            PermissionUtil.askPermissions(mActivity, 2, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                PermissionUtil.showMissingPermissionDialog(mActivity);
            }
        } else if (requestCode == 2) { // 请求位置权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationSelf();
            }
        }
    }

    // 通过电话权限后拨打电话
    public void call() {
        if (dialog != null) {
            dialog.realCall();
        }
    }
    /**
     * Uses the last known location from the fused provider; a null result leaves the camera where
     * it is, and the success listener is bound to the activity's lifecycle.
     */
    public void locationSelf() {
        // 检测是否授权了位置权限
        if (PermissionUtil.checkLocationPermission(mActivity)) {
            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
            }
            Task<Location> task = providerClient.getLastLocation();
            task.addOnSuccessListener(mActivity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        mMyPhoneLocation = location;
                        updateToMyPhoneLocation(location);
                    }
                }
            });
        } else {
            askForLocationPermission();
        }
    }

    private void stopLocationUpdates() {
        providerClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onLocationChanged(Location location) {
        // 回调函数
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            mMyPhoneLocation = location;
            if (mMoveLocation) {
                updateToMyPhoneLocation(location);
                mMoveLocation = false;
            }
            providerClient.removeLocationUpdates(locationCallback);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    /**
     * 获取地址
     */
    private void loadDataAddress() {
        HashMap<String, String> params = new HashMap<String, String>();
        double lat = mLastMarker.getPosition().latitude;
        double lng = mLastMarker.getPosition().longitude;

        String latlng = lat + "," + lng;

        // 首先尝试从缓存中获取Address
        String address = AddressCache.get(latlng);
        if (!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            showAddress(address);
            lastAddressLatLng = latlng;
            return;
        }

        // The key is recorded after the request is sent so that handleAddress can tell whether a
        // reply still belongs to the last marker asked for.
        params.put("latlng", latlng);
        mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlProtrackAddress, params));
        Log.i(TAG, "Address provider:" + geoCodingProvider);
        lastAddressLatLng = latlng;
    }

    /**
     * Full device and position list for the initial load; the id is sent as text, and 0 is sent
     * when no customer is set.
     */
    private void queryCustomerDevicesAndGpsone() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerid", ItStringUtil.safeToString(mCustomerId));
        params.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlCustomerDeviceAndGpsone, params));
    }

    /**
     * Creates a fence of radius 300 around the device, passing the phone's time zone offset in
     * minutes.
     */
    private void queryQuickSetGeoFence(long deviceId) {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceId + "");
        params.put("radius", "300");
        params.put("tzOffset", "" + DateUtil.getTimeZoneMinutes());
        mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlQuicklySetGeoFence, params));
    }

    /**
     * Periodic position poll started by the refresh timer; it is skipped while no customer is set.
     */
    private void loadDataMonitor() {
        if (mCustomerId == 0) return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerid", ItStringUtil.safeToString(mCustomerId));
        params.put("maptype", "GOOGLE");
        params.put("comefrom", "MonitorFragment");
        mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlMonitor, params));
    }

    @Override
    public void onResponse(String response, Call call, Response returnResponse, HttpPackageParams hpp) {
        super.onResponse(response, call, returnResponse, hpp);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), mActivity));
            return;
        }
        if (hpp.getUrl().equals(Urls.urlCustomerDeviceAndGpsone)) {
            handleMonitorInitialResponse(response);
        } else if (hpp.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            handleAddress("GOOGLE", response, hpp);
        } else if (hpp.getUrl().equals(Urls.urlMyProviderInfo)) {
            handleContactSupplierResponse(response, hpp);
        } else if (hpp.getUrl().equals(Urls.urlProtrackAddress)) {
            handleAddress("BAIDU", response, hpp);
        } else if (hpp.getUrl().equals(Urls.urlMonitor)) {
            handleMonitorResponse(response);
        } else if (hpp.getUrl().equals(Urls.urlQuicklySetGeoFence)) {
            showShortToast(getStrByResId(R.string.success));
        } else if (hpp.getUrl().equals(Urls.urlPoiList)) {
            // A reply without a record leaves the old POI list in place; a valid one rebuilds the
            // POI markers without fetching again.
            PoiListEntry poi = mGson.fromJson(response, PoiListEntry.class);
            if (poi == null || poi.getRecord() == null)
                return;
            poiList = poi.getRecord();
            if (poiList == null)
                poiList = new ArrayList<>();

            showPoi(false, true);
        }
    }

    /**
     * query forces a fetch whose reply calls back here with (false, true); reCreate removes and
     * rebuilds the markers, otherwise existing ones are just shown again.
     */
    private void showPoi(boolean query, boolean reCreate) {
        if (!isAdded()) return;
        // With the setting off, existing POI markers are hidden rather than removed, so turning it
        // back on can reuse them.
        if (!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
            return;
        }
        if (poiList == null || query) {
            // 1. 查询poi数据
            queryPoiList();
        } else {
            // An empty POI list shows a hint and turns the setting off.
            if (poiList.size() == 0) {
                showShortToast(getStrByResId(R.string.noPoiHint));
                SettingsUtil.setPoiShowSettings(mShareData, false);
            } else {
                if (poiMarkerList == null || reCreate) {
                    // 2. 创建poi标签
                    if (poiMarkerList != null && poiMarkerList.size() > 0) {
                        // 销毁原有poi标签
                        for (Marker marker : poiMarkerList) {
                            marker.remove();
                        }
                        poiMarkerList.clear();
                    } else {
                        // A list exists but is empty when the map was missing last time, and it is
                        // only cleared in that case.
                        poiMarkerList = new ArrayList<>(poiList.size());
                    }

                    for (int i = 0; i < poiList.size(); i++) {
                        PoiListEntry.RecordBean poi = poiList.get(i);
                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(poi.getLat(), poi.getLng()));
                        options.title(poi.getPoiname());
                        options.anchor(0.5f, 1);
                        // 用snippet标记poi标签
                        options.snippet(POI_WORD);
                        // 图标缩放为90x90
                        Drawable poiIcon = this.getResources().getDrawable(MarkerIconUtil.getPoiIcon(poi.getIcon()));
                        options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) poiIcon).getBitmap(), 90, 90, false)));

                        // Without a map no POI markers are added and the list stays empty.
                        if (mGoogleMap != null) {
                            Marker marker = mGoogleMap.addMarker(options);
                            poiMarkerList.add(marker);
                        }
                    }
                } else {
                    // 3. 显示poi标签
                    for (Marker marker : poiMarkerList) {
                        marker.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every device icon, which reads the label setting again.
     */
    private void showLabelOnMap() {
        updateMarker();
    }

    /**
     * If the user has not moved the map, the camera zooms to level 15 on the device in a
     * zero-delay post, after the current handling returns; otherwise it only pans and keeps the
     * user's zoom.
     */
    private void focusDeviceOnMap() {
        if (currentMarkerData == null || mGoogleMap == null)
            return;

        final LatLng target = new LatLng(currentMarkerData.getLat(), currentMarkerData.getLng());

        mapMoveByCode = true;
        if(!isUserMovedMap){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
                    mapMoveByCode = false;
                }
            },0);
        }else{
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(target));
            mapMoveByCode = false;
        }
    }

    /**
     * With labels off, the status icon alone is returned, anchored at its centre (0.5, 0.5); with
     * labels on, the icon and the name label are combined into one bitmap.
     */
    private DeviceNameBitmapDto getMarkerIconBitmap(RecordBean.DataBean deviceData, int status) {
        // 是否显示标签，如果不显示则显示图标
        if (!SettingsUtil.isShowLabelOnMap(mShareData)) {
            int iconId = MarkerIconUtil.getMarkerImgId(status, deviceData.getIcontype(), deviceData.getAccstatus(), deviceData.getEngineidlestatus());
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), iconId);
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(deviceData.getIcontype(), iconId)) {
                iconBitmap = rotateBitmap(iconBitmap, deviceData.getCourse());
            }
            return new DeviceNameBitmapDto(iconBitmap, 0.5f, 0.5f);
        }

        Bitmap labelBitmap = bitmapDeviceLabels.get(deviceData.getDeviceid());
        if (labelBitmap == null) {
            // The bubble is turned 90 degrees while its content is turned back by -90, so the
            // device name still reads upright.
            IconGenerator ig = new IconGenerator(mActivity);
            ig.setStyle(IconGenerator.STYLE_DEFAULT);
            // 标签旋转90度
            ig.setRotation(90);
            ig.setContentRotation(-90);
            labelBitmap = ig.makeIcon(deviceData.getDevicename());
            // Cached by device id so the label is generated only once per device.
            bitmapDeviceLabels.put(deviceData.getDeviceid(), labelBitmap);
        }

        // The icon depends on status, icon type, ACC and engine idle state, and is rotated by
        // course only for types that MarkerIconUtil marks as rotating.
        int iconId = MarkerIconUtil.getMarkerImgId(status, deviceData.getIcontype(), deviceData.getAccstatus(), deviceData.getEngineidlestatus());
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), iconId);
        // 是否需要旋转图标
        if (MarkerIconUtil.deviceIconNeedRotateOnMap(deviceData.getIcontype(), iconId)) {
            iconBitmap = rotateBitmap(iconBitmap, deviceData.getCourse());
        }

        // 生成位图所需的画布大小
        int totalHeight = labelBitmap.getHeight();
        if (iconBitmap.getHeight() > totalHeight) {
            totalHeight = iconBitmap.getHeight();
        }

        // 标签在画布中居中
        float labelOffsetY = (totalHeight - labelBitmap.getHeight()) / 2f;

        // Canvas width is icon plus label, height the taller of the two: a 60x60 icon with a
        // 200x40 label gives a 260x60 bitmap, the label drawn at x 45, y 10.
        Bitmap dest = Bitmap.createBitmap(labelBitmap.getWidth() + iconBitmap.getWidth(), totalHeight, iconBitmap.getConfig());

        Canvas canvas = new Canvas(dest);
        // 图标在画布中居底
        canvas.drawBitmap(iconBitmap, 0, totalHeight - iconBitmap.getHeight(), null);
        // The label starts 15 pixels inside the icon's right edge so the two overlap slightly.
        canvas.drawBitmap(labelBitmap, iconBitmap.getWidth() - 15, labelOffsetY, null);
        // 计算InfowindowAnchorX值
        float infoWindowAnchorX = (iconBitmap.getWidth() / 2f) / (labelBitmap.getWidth() + iconBitmap.getWidth());

        // 图标居底情况下计算InfowindowAnchorY值
        float infoWindowAnchorY = (totalHeight - iconBitmap.getHeight() + iconBitmap.getHeight() / 2f) / totalHeight;

        return new DeviceNameBitmapDto(dest, infoWindowAnchorX, infoWindowAnchorY);
    }

    private void handleAddress(String maptype, String response, HttpPackageParams hpp) {
        // A late reply for a position that is no longer the last one asked for is only cached.
        boolean current = lastAddressLatLng.equals(hpp.getParams().get("latlng"));
        String address = null;
        // Replies from urlProtrackAddress arrive as BAIDU; non-empty addresses are cached, and on
        // the tenth reply (count 9 to 10, 10 % 10 == 0) the provider switches to GOOGLE and the
        // count resets.
        if (maptype.equals("BAIDU")) {
            address = CommonUtils.parseProtrackAddress(response);
            String latlng = hpp.getParams().get("latlng");
            if(!TextUtils.isEmpty(address)){
                AddressCache.put(latlng, address);
            }
            baiduGeoCount++;
            if (baiduGeoCount % 10 == 0) {
                // 每10次地址查询切换到谷歌地图
                geoCodingProvider = "GOOGLE";
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        } else {
            // An empty Google result switches to BAIDU and asks again at once; loadDataAddress
            // records the new key, so the retry reply counts as current.
            address = CommonUtils.parseGoogleAddress(response);
            if (TextUtils.isEmpty(address)) {
                // 谷歌获取不到地址切换到百度地址
                geoCodingProvider = "BAIDU";
                baiduGeoCount = 0;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Baidu GeoCoding");
                loadDataAddress();
            } else {
                AddressCache.put(hpp.getParams().get("latlng"), address);
            }
        }
        // current was computed before any switch, so a switch that clears lastAddressLatLng only
        // affects replies that arrive later.
        if (current) {
            showAddress(address);
        }
    }

    /**
     * An empty address is stored but leaves the shown text unchanged.
     */
    private void showAddress(String address) {
        this.address = address;
        if (TextUtils.isEmpty(address))
            return;
        tvAddress.setText(address);
    }

    /**
     * 处理第一次刷新
     */
    private void handleMonitorInitialResponse(String response) {
        Log.i("##############", "###########" + response);

        // A fresh load lets code refit the camera again even after earlier user moves.
        isUserMovedMap = false;

        try {
            mDeviceEntry = mGson.fromJson(response, CustomerDeviceAdnGpsEntry.class);
        } catch (Exception e) {
            Log.e(TAG, "获取客户设备和gpsone数据转换json出错,data=" + response);
        }
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null || mDeviceEntry.getRecord().getData() == null) {
            return;
        }
        // 清空原有的缓存数据，保存新的数据
        mMarkerDatas.clear();
        for (int i = 0; i < mDeviceEntry.getRecord().getData().size(); i++) {
            RecordBean.DataBean data = mDeviceEntry.getRecord().getData().get(i);
            if (data.getSpeed() == -9 || !data.isValidate()) {
                continue;
            }
            mMarkerDatas.put(data.getDeviceid(), data);
        }
        // A selected device follows its new data, which the later polls update.
        if (currentMarkerData != null && mMarkerDatas.get(currentMarkerData.getDeviceid()) != null) {
            currentMarkerData = mMarkerDatas.get(currentMarkerData.getDeviceid());
        }

        // Fit, marker drawing and timer start run under mapMoveByCode; markers of devices still in
        // the data are found again by getMarkerByTag and reused.
        mapMoveByCode = true;
        fitMarkerView();
        updateMarker();
        // The countdown restarts here, so the first poll comes one interval after the initial
        // reply.
        startTimer();
        loadTrackAfters();
        mapMoveByCode = false;
    }

    /**
     * 自适应地图，不在地图边缘显示标签
     */
    private void fitMarkerView() {
        if (isUserMovedMap)
            return;
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null || mDeviceEntry.getRecord().getData() == null) {
            return;
        }
        int count = 0;
        final LatLngBounds.Builder latLngBuilder = LatLngBounds.builder();
        LatLng target = null;
        for (int i = 0; i < mDeviceEntry.getRecord().getData().size(); i++) {
            RecordBean.DataBean data = mDeviceEntry.getRecord().getData().get(i);
            if (data.getSpeed() == -9 || !data.isValidate()) {
                continue;
            }
            target = new LatLng(data.getLat(), data.getLng());
            latLngBuilder.include(target);
            count++;
        }
        if (mGoogleMap == null) {
            return;
        }
        if (count >= 2) {
            final LatLngBounds latLngBounds = latLngBuilder.build();
            // newLatLngBounds throws IllegalStateException while the map view has no size yet, so
            // the fit is retried once at the next layout pass and the listener removes itself.
            try {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            } catch (IllegalStateException e) {
                // 地图尚未完成布局时，等布局完成后再调整视野
                final View mapView = mMapFragment.getView();
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            mapView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            try {
                                mGoogleMap.animateCamera(
                                        CameraUpdateFactory.newLatLngBounds(
                                                latLngBounds, 120));
                            } catch (IllegalStateException ise) {
                            }
                        }

                    });

                }
            }
        } else if (count == 1) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
        } else if (mMyPhoneLocation != null) {
            //如果没有位置设备数据，则定位至手机当前地址
            target = new LatLng(mMyPhoneLocation.getLatitude(), mMyPhoneLocation.getLongitude());
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
        }
    }

    /**
     * Requires an initial load; devices absent from it are skipped, so new devices appear only
     * after a full reload.
     */
    private void handleMonitorResponse(String result) {
        try {
            CustomerDeviceAdnGpsEntry gpsParseEntryList = mGson.fromJson(result, CustomerDeviceAdnGpsEntry.class);

            if (gpsParseEntryList == null || gpsParseEntryList.getRecord() == null || gpsParseEntryList.getRecord().getData() == null) {
                return;
            }

            if (mDeviceEntry == null || mDeviceEntry.getRecord() == null) {
                return;
            }

            // 更新当前时间戳
            mDeviceEntry.getRecord().setServertime(gpsParseEntryList.getRecord().getServertime());

            for (int i = 0; i < gpsParseEntryList.getRecord().getData().size(); i++) {
                RecordBean.DataBean data = gpsParseEntryList.getRecord().getData().get(i);

                // validate is forced true before the check, so in a poll only speed -9 or an
                // unknown device skips a record.
                data.setValidate(true);
                RecordBean.DataBean markerData = mMarkerDatas.get(data.getDeviceid());

                if (data.getSpeed() == -9 || !data.isValidate() || markerData == null) {
                    continue;
                }

                // 只更新新的数据
                markerData.setGpstime(data.getGpstime());
                markerData.setSystime(data.getSystime());
                markerData.setHearttime(data.getHearttime());
                markerData.setLat(data.getLat());
                markerData.setLng(data.getLng());
                markerData.setSpeed(data.getSpeed());
                markerData.setCourse(data.getCourse());
                markerData.setStatus(data.getStatus());
                markerData.setAccstatus(data.getAccstatus());
                markerData.setAcctime(data.getAcctime());
                markerData.setBattery(data.getBattery());
                markerData.setChargestatus(data.getChargestatus());
                markerData.setDefencestatus(data.getDefencestatus());
                markerData.setDoorstatus(data.getDoorstatus());
                markerData.setExternalpower(data.getExternalpower());
                markerData.setOilpowerstatus(data.getOilpowerstatus());
                markerData.setTemperature(data.getTemperature());
                markerData.setAirconditionstatus(data.getAirconditionstatus());
                markerData.setAirconditiontime(data.getAirconditiontime());
                markerData.setHasobddata(data.getHasobddata());
                markerData.setFuel(data.getFuel());
                markerData.setFuelpercentage(data.getFuelpercentage());
                markerData.setEngineidlestatus(data.getEngineidlestatus());
                markerData.setEngineidlestarttime(data.getEngineidlestarttime());
                markerData.setOdometer(data.getOdometer());
                markerData.setTemperaturelist(data.getTemperaturelist());
                markerData.setHumidity(data.getHumidity());
                markerData.setDriverinfo(data.getDriverinfo());
                markerData.setTodaymileage(data.getTodaymileage());
            }

            updateMarker();
            loadTrackAfters();
        } catch (Exception e) {
            // Any failure in parsing or redrawing is not rethrown; it is reported to Crashlytics
            // with the signed-in customer id and the raw reply.
            String loginCustomerId = "" + GpsApplication.getInstance().getLoginAccountInfo().getCustomerid();
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.setCustomKey("key_customerid", loginCustomerId);
            mFirebaseCrashlytics.setCustomKey("key_handleConfiguration", "result=" + result);
            mFirebaseCrashlytics.log(result);
        }
    }

    /**
     * 设备位置变化更新图标
     */
    private void updateMarker() {
        if (mMarkerDatas == null || mGoogleMap == null) {
            return;
        }

        Iterator<Map.Entry<Integer, RecordBean.DataBean>> it = mMarkerDatas.entrySet().iterator();
        while (it.hasNext()) {
            // The selected marker's old position is taken before this pass updates it, so a move
            // can be detected below.
            LatLng oldPosition = null;
            if (mLastMarker != null) {
                oldPosition = new LatLng(mLastMarker.getPosition().latitude, mLastMarker.getPosition().longitude);

            }
            long systemtime = mDeviceEntry.getRecord().getServertime();
            Map.Entry<Integer, RecordBean.DataBean> entry = it.next();
            RecordBean.DataBean data = entry.getValue();
            int newstatus = DeviceUtil.getStatus(data.getSystime(), data.getHearttime(), systemtime,
                    data.getSpeed(), data.getOverspeed(), data.isValidate(), data.getEngineidlestatus(), data.getIcontype());
            Marker marker = getMarkerByTag(data.getDeviceid());
            LatLng latlng = new LatLng(data.getLat(), data.getLng());
            String title = buildInfowindowContent(data, systemtime, newstatus);

            if (marker == null) {
                MarkerOptions options = new MarkerOptions();
                options.position(latlng);
                options.title(title);
                marker = mGoogleMap.addMarker(options);
                marker.setSnippet(ItStringUtil.safeToString(data.getDeviceid()));
                mMarkers.add(marker);
            }

            // Icons need the fragment to be attached for resources; a marker created while
            // detached keeps the default icon until a later pass.
            if (isAdded()) {
                DeviceNameBitmapDto bitmapDto = getMarkerIconBitmap(data, newstatus);

                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapDto.getBitmap()));
                // 设置 InfoWindow 的定位点,相对于图标的锚点
                marker.setInfoWindowAnchor(bitmapDto.getInfoWindowAnchorX(), bitmapDto.getInfoWindowAnchorY());
                // 设置 Marker 图标的锚点
                marker.setAnchor(bitmapDto.getInfoWindowAnchorX(), bitmapDto.getInfoWindowAnchorY());
                marker.setPosition(latlng);
                marker.setTitle(title);
            }

            // Showing an open window again redraws it with the new title, since an info window is
            // a snapshot of its content.
            if (marker.isInfoWindowShown()) {
                try {
                    marker.showInfoWindow();
                    updateDeviceImage();
                } catch (Exception e) {
                }

            }

            // 已经选中设备并且位置有更新时，地址信息也更新
            if (deviceOptionView.getVisibility() == View.VISIBLE && mLastMarker != null
                    && mLastMarker.getSnippet().equals(marker.getSnippet()) && oldPosition != null) {

                // Coordinates differing by less than 1e-6 degrees count as unchanged, so the
                // address is fetched again only on a real move.
                if (!equal(oldPosition.latitude, latlng.latitude) || !equal(oldPosition.longitude, latlng.longitude)) {
                    loadDataAddress();
                }
            }
        }
    }

    /**
     * 更新设备图片
     */
    private void updateDeviceImage() {
        if (currentMarkerData == null) {
            hideDeviceImage();
            return;
        }
        String vehiclepicture = ItStringUtil.safeToString(currentMarkerData.getVehiclepicture());
        if (vehiclepicture.isEmpty()) {
            hideDeviceImage();
            return;
        }

        ImageView iv = (ImageView) findView(R.id.iv_header);
        ImageLoader.getInstance().displayImage(vehiclepicture, iv, ImageOptions.getHeaderOptions(10));

        showDeviceImage();
    }

    /**
     * Shows the area only from INVISIBLE, the state hideDeviceImage sets.
     */
    private void showDeviceImage() {
        if (llyDeviceImage.getVisibility() == View.INVISIBLE) {
            llyDeviceImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideDeviceImage() {
        llyDeviceImage.setVisibility(View.INVISIBLE);
    }

    /**
     * 构造设备图标标签文本
     *
     * @param currentTime 当前时间
     * @param newstatus   最新状态
     */
    private String buildInfowindowContent(RecordBean.DataBean data, long currentTime, int newstatus) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s(%s)\n", ItStringUtil.safeToString(data.getDevicename()), data.getDevicetype()));
        String statusTxt = DeviceUtil.getStatusInfoTxt(newstatus, mDeviceEntry.getRecord().getServertime()
                , data, mActivity);
        sb.append(getStrByResId(R.string.time) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(data.getHearttime(), mActivity)) + "\n");
        sb.append(getStrByResId(R.string.status) + ":" + statusTxt);

        // 有司机信息时另起一行
        if (data.getDriverinfo() != null && !TextUtils.isEmpty(data.getDriverinfo().getId()) && !TextUtils.isEmpty(data.getDriverinfo().getName())) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.driverName) + ":" + data.getDriverinfo().getName());
            sb.append("\nID:" + data.getDriverinfo().getId());
        }

        // 0是关，1是开
        if (data.getAccstatus() == 1) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.engine) + ":" + getStrByResId(R.string.on));

            sb.append(data.getAcctime() > 0 && newstatus != DeviceUtil.STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(currentTime - data.getAcctime(), mActivity) + ")" : "");
        } else if (data.getAccstatus() == 0) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.engine) + ":" + getStrByResId(R.string.off));
            if(newstatus != DeviceUtil.STATUS_OFFLINE) {
                sb.append(data.getAcctime() > 0 && newstatus != DeviceUtil.STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(currentTime - data.getAcctime(), mActivity) + ")" : "");
            }
        }

        if (!TextUtils.isEmpty(data.getBattery())) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.battery) + ":" + data.getBattery());
        }

        if (data.getAirconditionstatus() != -1) {
            sb.append("\n");
            if (data.getAirconditionstatus() == 1) {
                sb.append(getStrByResId(R.string.airConditioner) + ":" + getStrByResId(R.string.on));
            } else {
                sb.append(getStrByResId(R.string.airConditioner) + ":" + getStrByResId(R.string.off));
            }
            sb.append(data.getAirconditiontime() > 0 && newstatus != DeviceUtil.STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(currentTime - data.getAirconditiontime(), mActivity) + ")" : "");
        }
        if (!TextUtils.isEmpty(data.getFuel())) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.fuel) + ":");
            if (mActivity != null) {
                // A fuel value with "%" after its first character is shown as it is; other values
                // are parsed as a number and shown as a volume, followed by the percentage if
                // present.
                if (data.getFuel().indexOf("%") > 0) {
                    sb.append(data.getFuel());
                } else {
                    sb.append(CalculateUtil.getVolumeDisplay(mActivity, Double.parseDouble(data.getFuel())));
                    if (!TextUtils.isEmpty(data.getFuelpercentage())) {
                        sb.append("(");
                        sb.append(data.getFuelpercentage());
                        sb.append(")");
                    }
                }

                if (data.getFueltime() > 0) {
                    sb.append("(");
                    sb.append(DateUtil.getStringTimeByLong(data.getFueltime(), mActivity));
                    sb.append(")");
                }
            }
        } else if (!TextUtils.isEmpty(data.getFuelpercentage())) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.fuel) + ":");
            sb.append(data.getFuelpercentage());
            if (data.getFueltime() > 0) {
                sb.append("(");
                sb.append(DateUtil.getStringTimeByLong(data.getFueltime(), mActivity));
                sb.append(")");
            }
        }
        StringBuilder sb1 = new StringBuilder();
        boolean split = false;
        // Flags are joined with a leading ", " that substring(2) strips: defence 1, charging 0 and
        // door -1 give arming, notCharging.
        if (data.getDefencestatus() != -1) {
            sb1.append(", ");
            if (data.getDefencestatus() == 1) {
                sb1.append(getStrByResId(R.string.arming));
            } else {
                sb1.append(getStrByResId(R.string.disarming));
            }
            split = true;
        }
        // The oil and power flag is listed only when it is 0, as engine disabled.
        if (data.getOilpowerstatus() != -1) {
            if (data.getOilpowerstatus() == 0) {
                sb1.append(", ");
                sb1.append(getStrByResId(R.string.engineDisabled));
                split = true;
            }
        }
        if (data.getChargestatus() != -1) {
            sb1.append(", ");
            if (data.getChargestatus() == 1) {
                sb1.append(getStrByResId(R.string.charging));
            } else {
                sb1.append(getStrByResId(R.string.notCharging));
            }
            split = true;
        }
        if (data.getDoorstatus() != -1) {
            sb1.append(", ");
            if (data.getDoorstatus() == 1) {
                sb1.append(getStrByResId(R.string.doorOpen));
            } else {
                sb1.append(getStrByResId(R.string.doorClosed));
            }
            split = true;
        }
        if (split) {
            sb.append("\n");
            sb.append(sb1.substring(2));
        }
        // Shown with one decimal, so 12.34 becomes 12.3V in the default locale's number format.
        if (data.getExternalpower() >= 0) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.exVoltage) + ":" + String.format("%.1fV", data.getExternalpower()));
        }

        if (data.getTemperaturelist() != null && data.getTemperaturelist().size() > 0) {
            sb.append("\n");
            StringBuilder temStr = new StringBuilder();
            for (int i = 0; i < data.getTemperaturelist().size(); i++) {
                temStr.append(CalculateUtil.getTemperatureUnitDisplay(mActivity, Double.parseDouble(data.getTemperaturelist().get(i))));
                if (i != data.getTemperaturelist().size() - 1) {
                    temStr.append(",");
                }
            }
            sb.append(getStrByResId(R.string.temperature) + ":" + temStr.toString());
            if (data.getTemperaturetime() > 0) {
                sb.append("(");
                sb.append(DateUtil.getStringTimeByLong(data.getTemperaturetime(), mActivity));
                sb.append(")");
            }
        }
        if (!TextUtils.isEmpty(data.getHumidity())) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.humidity) + ":" + data.getHumidity());
        }
        // Odometer and today's mileage are divided by 1000 before CalculateUtil formats them;
        // today's mileage shows even at 0.
        if (data.getOdometer() > 0) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(mActivity, data.getOdometer() / 1000));
        }
        // 显示当天里程数据
        if (data.getTodaymileage() >= 0) {
            sb.append("\n");
            sb.append(getStrByResId(R.string.todaymileage) + ":" + CalculateUtil.getMileageDisplay(mActivity, data.getTodaymileage() / 1000));
        }
        return sb.toString();
    }

    /**
     * 旋转图片
     */
    private Bitmap rotateBitmap(Bitmap bm, float orientationDegree) {
        if (bm == null)
            return null;

        int w = bm.getWidth();
        int h = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree);
        return Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);
    }


    /**
     * Tells the user Google Maps is missing and opens its store page.
     */
    public void showAppGoogleMapsInMarket() {
        showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
        CommonUtils.showAppInMarket(mActivity, "com.google.android.apps.maps");
    }

    void loadTrackAfters() {
    }

    /**
     * Linear scan comparing each snippet, parsed as an int, to the device id; returns the first
     * match or null.
     */
    private Marker getMarkerByTag(int deviceId) {
        for (int i = 0; i < mMarkers.size(); i++) {
            Marker marker = mMarkers.get(i);
            if (ItStringUtil.safeToInt(marker.getSnippet()) == deviceId) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The map type comes from the stored AppMap preference, defaulting to GOOGLE; the customer id
     * is sent only when set.
     */
    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
        if (mCustomerId != 0)
            params.put("customerid", ItStringUtil.safeToString(mCustomerId));

        mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlPoiList, params));
    }

    /**
     * Needs a selected device when the share fragment is found, which holds because the share
     * button is shown by selectMarker; the popup is built once, full window width and focusable,
     * and later reused.
     */
    private void showShareLocation() {
        View popupBg = findView(R.id.popup_transparent_bg);
        popupBg.setVisibility(View.VISIBLE);
        if (sharePopupWindow == null) {
            if (shareLocationPopupView == null)
                shareLocationPopupView = LayoutInflater.from(mActivity).inflate(R.layout.popup_share_location, null);
            sharePopupWindow = new PopupWindow(shareLocationPopupView,
                    DipUtil.getWindowWidth(mActivity), ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            sharePopupWindow.setOutsideTouchable(true);
            ColorDrawable cd = new ColorDrawable(0xB0000000);
            sharePopupWindow.setBackgroundDrawable(cd);
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The dimming background shown above is hidden again whenever the popup
                    // closes.
                    popupBg.setVisibility(View.GONE);
                }
            });
        }
        // The share fragment gets a cancel callback that closes the popup, and the selected
        // device's id and name.
        ShareLocationFragment f = (ShareLocationFragment) getFragmentManager().findFragmentById(R.id.fragment_share_location);
        if (f != null) {
            f.setPopupwindowClickCallback(new OnPopupAction() {
                @Override
                public void onPopupWindowCancel() {
                    sharePopupWindow.dismiss();
                }
            });
            f.setDeviceInfo(currentMarkerData.getDeviceid(), currentMarkerData.getDevicename());
        }
        sharePopupWindow.showAtLocation(deviceOptionView, Gravity.BOTTOM, 0, 0);
    }

    private CountDownTimer timer;

    /**
     * Replaces any running timer; with monitorInterval 10 it passes 10300 ms, and the constructor
     * adds 1000, giving an 11300 ms countdown ticking each second.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new RefreshCountDownTimer(mActivity, tvRefreshTimer, monitorInterval * 1000 + 300, 1000);
        timer.start();
    }

    /**
     * Inner class so that onFinish can call loadDataMonitor on this fragment.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        private TextView tv;
        private long refreshInterval = 0;
        private Context context;

        /**
         * @param millisInFuture    总计时长
         * @param countDownInterval 回调接口时间间隔
         */
        public RefreshCountDownTimer(Context context_, TextView refreshTextView,
                                     long millisInFuture, long countDownInterval) {
            // The extra second gives room for the shown count, while refreshInterval keeps the
            // value without it for the on/off check.
            super(millisInFuture + 1000, countDownInterval);
            tv = refreshTextView;
            context = context_;
            tv.setVisibility(View.VISIBLE);
            refreshInterval = millisInFuture;
            // Intervals under 2000 ms show the refresh-off text at once instead of a count.
            if (refreshInterval < 2000 && context_ != null) {
                refreshTextView.setText(context.getResources().getString(
                        R.string.refreshClose));
            }
        }

        /**
         * Each finish polls the monitor data, unless auto refresh is off (under 2000 ms), and
         * restarts the same timer object, so polling repeats until cancel() in startTimer or
         * onDestroy.
         */
        public void onFinish() {
            if (refreshInterval >= 2000) {
                loadDataMonitor();
            }
            // Restarts at once, so the next countdown runs while the poll request may still be
            // pending.
            start();
        }

        public void onTick(long millisUntilFinished) {
            if (context == null) {
                return;
            }
            if (refreshInterval < 2000) {
                tv.setText(context.getResources().getString(R.string.refreshClose));
            } else {
                // 计时器一般会先秒数减一再读秒，所以需要在值上减一
                int seconds = (int) (millisUntilFinished / 1000) - 1;
                // With an 11300 ms countdown the first tick shows 10; negative values near the end
                // are not shown.
                if (seconds >= 0)
                    tv.setText(seconds + "");
            }
        }
    }

    /**
     * Must be called before onResume in dealer mode, because onResume copies this id into
     * mCustomerId and uses the name as the title.
     */
    public void setCustomerInfoForBusiness(long customerId, String customerName) {
        customerIdforBusiness = customerId;
        customerNameforBusiness = customerName;
        Log.d(TAG, "=gps=set: isFromBusiness:" + isFromBusiness + " customerIdforBusiness:" + customerIdforBusiness + " customerNameforBusiness:" + customerNameforBusiness);
    }

    /**
     * The reply is routed to handleContactSupplierResponse, which reads the customer id back from
     * these parameters.
     */
    private void loadSupplierData(long customerId) {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerid", customerId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlMyProviderInfo, params));
    }

    /**
     * 调用默认的二维码扫描视图
     **/
    private void scan() {
        String[] permissions = {Manifest.permission.CAMERA,};
        if (PermissionUtil.checkPermission(mActivity, permissions)) {
            CommonUtils.scanQR(mActivity, "QR_CODE_TYPES", getString(R.string.scanToLogin));
        } else {
            PermissionUtil.askPermissions(mActivity, 4, permissions);
        }
    }

    private void handleScanResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult == null || TextUtils.isEmpty(scanResult.getContents()))
            return;
    }

    /**
     * Treats two coordinates as equal within 1e-6 degrees, so 22.5000001 and 22.5, which differ by
     * 1e-7, compare equal.
     */
    private boolean equal(double d0, double d1) {
        double e = d0 - d1;
        return e > -1E-6 && e < 1E-6;
    }
}
