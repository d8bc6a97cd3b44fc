/*
 * Shows one alarm on a Google map, with a pin, a multi-line info window and a resolved street
 * address. The alarm and customer ids come from the launching intent, and onResume asks the server
 * for the alarm details once per screen instance. Three async events race here: the details reply,
 * the map becoming ready and the location client connecting. Any of them that finds both the entry
 * and the map present calls upDataMarker, which draws or updates the pin and starts an address
 * lookup. That lookup is served from AddressCache or sent to the server, and its reply comes back
 * through onResponse, is routed by request URL to handleAddress, and is shown.
 */
package com.lanvevan.tracker.ui.customer;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmDetailEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmDetailActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    private final String TAG = "--ArmDetailActivity--";
    private long mArmId;
    private long alarmCustomerId;
    private GoogleMap mGoogleMap;
    private MapFragment mMapFragment;
    private TileOverlay tileOverlay;
    private GoogleApiClient mGoogleApiClient = null;
    private Location mLocation = null;
    private boolean mMoveLocation = false;
    /**
     * Created on the first upDataMarker call and reused afterwards, so repeated calls move and
     * retitle one pin instead of stacking new ones.
     */
    private Marker mMarker = null;
    /**
     * Parsed alarm details; stays null until a successful reply with a non-null record, and
     * onResume uses that to decide whether to query again.
     */
    private ArmDetailEntry entry = null;
    private String geoCodingProvider = "GOOGLE";
    /**
     * Current base map type; starts as normal, is replaced by the saved choice in onMapReady, and
     * each satellite button press replaces it with what MapUtil returns.
     */
    private int googleMapType = MapUtil.MAP_TYPE_NORMAL;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_arm_detial);
        // A missing extra reads as 0; a zero alarm id means nothing can be queried, so the screen
        // finishes.
        mArmId = getIntent().getLongExtra("id", 0);
        alarmCustomerId = getIntent().getLongExtra("customerid", 0);
        if (mArmId == 0) {
            finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView title = findViewById(R.id.tabs_title);
        title.setText(getString(R.string.alarmDetail));
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        //第二步：实现OnMapReadyCallback接口实例化：
        mMapFragment.getMapAsync(this);
//       第一步：实例化GoogleApiClient：
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);
        // Connecting here, after the client is built, is what later fires onConnected or
        // onConnectionFailed.
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen after a successful load does not fetch or redraw again; a
        // failed or empty reply leaves entry null, so the next resume retries.
        if (entry == null)
            queryAlarmDetail();
    }

    private void queryAlarmDetail() {
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("alarmid", "" + mArmId);
        // The customer id is optional: the default 0, or any negative value, leaves the key out of
        // the request.
        if (alarmCustomerId > 0)
            map.put("customerid", "" + alarmCustomerId);
        map.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmdetail, map));
    }

    private void loadDataAddress() {
        HashMap<String, String> map = new HashMap<>();
        double lat = entry.getRecord().getLat();
        double lng = entry.getRecord().getLng();
        // The cache key and the request parameter share one text form, for example lat 31.2 and
        // lng 121.5 give "31.2,121.5". handleAddress reads this same latlng value back from the
        // request to store the result.
        String key = lat + "," + lng;
        String strAddress = AddressCache.get(key);
        // A cached address is shown at once and no request is sent; an empty cached value counts
        // as a miss.
        if (!TextUtils.isEmpty(strAddress)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            showAddress(strAddress);
            return;
        }
        map.put("latlng", key);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, map));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        // A result code of 0 is success; any other code shows a toast with the text ErrorUtil maps
        // it to, and the reply body is not parsed.
        if (HttpUtils.getResultByJson(json) == 0) {
            // Replies are told apart only by the URL their request used, so each branch must match
            // the URL the request was built with exactly.
            if (params.getUrl().equals(Constants.Urls.urlAlarmdetail)) {
                entry = mGson.fromJson(json, ArmDetailEntry.class);
                // A reply without a record is dropped, leaving entry set but the map unchanged.
                if (entry == null || entry.getRecord() == null)
                    return;
                // If the map is not ready yet, onMapReady draws the marker later once this entry
                // is set.
                if (mGoogleMap != null) {
                    upDataMarker();
                }
            } else if (params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
                handleAddress("GOOGLE", json, params);
            } else if (params.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
                handleAddress("BAIDU", json, params);
            }
        } else {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
        }
    }

    /**
     * Parses the reply with the parser for its source and caches only non-empty addresses under
     * the request's latlng key.
     */
    private void handleAddress(String source, String json, HttpPackageParams params) {
        String strAddress;
        if (source.equals("BAIDU")) {
            strAddress = CommonUtils.parseProtrackAddress(json);
            if (!TextUtils.isEmpty(strAddress)) {
                String key = params.getParams().get("latlng");
                AddressCache.put(key, strAddress);
            }
        } else {
            strAddress = CommonUtils.parseGoogleAddress(json);
            //Google地址查询失败切换到BAIDU
            if (TextUtils.isEmpty(strAddress)) {
                // When the Google reply gives no address, the lookup is sent again through
                // loadDataAddress, which checks the cache and then queries the server address URL.
                // showAddress below ignores the empty string, so the address view stays as it was
                // until that second reply arrives.
                geoCodingProvider = "BAIDU";
                Log.i(TAG, "Change to Baidu GeoCoding");
                loadDataAddress();
            } else {
                String key = params.getParams().get("latlng");
                AddressCache.put(key, strAddress);
            }
        }
        showAddress(strAddress);
    }

    private void showAddress(String strAddress) {
        // An empty address leaves the view untouched, so a failed lookup never blanks an address
        // that is already shown.
        if (TextUtils.isEmpty(strAddress)) {
            return;
        }
        TextView address = findViewById(R.id.tv_address);
        address.setText(strAddress);
        findViewById(R.id.tv_address).setVisibility(View.VISIBLE);
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        // The client is built in iniView; this check keeps an earlier call from failing on null.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Covers the case where the alarm details arrived before the location client connected;
        // onMapReady draws it when the map comes later.
        if (entry != null && mGoogleMap != null)
            upDataMarker();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map here is what lets onClick, onResponse and onConnected go ahead; each of
        // them skips map work while this is null.
        mGoogleMap = googleMap;
        //去除多余按钮
        UiSettings mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setMapToolbarEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);
        // The whole info window is replaced with the view_marker layout showing the marker title,
        // which upDataMarker builds as several newline-separated lines. getInfoContents returning
        // null leaves it unused.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            public View getInfoContents(Marker marker) {
                return null;
            }

            public View getInfoWindow(Marker marker) {
                LayoutInflater inflater = LayoutInflater.from(ArmDetailActivity.this);
                View info = inflater.inflate(R.layout.view_marker, null);
                String title = marker.getTitle();
                ((TextView) info.findViewById(R.id.marker_content)).setText(title);
                return info;
            }
        });
        // The topographic overlay is added hidden at zIndex 1, above the base tiles. tileOverlay
        // stays null when the flag is off or no provider is returned, and MapUtil receives it
        // either way.
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider)
                        .zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        // Alarm details that came before the map are drawn now.
        upDataMarker();
    }

    @Override
    public void onClick(View view) {
        // Buttons do nothing until the map is ready.
        if (mGoogleMap == null) return;
        switch (view.getId()) {
            case R.id.map_weixing_iv: {
                // The selected state flips the button's look; MapUtil picks the next type from the
                // current one and returns it, so the field must be updated with the result.
                view.setSelected(!view.isSelected());
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            }
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());//缩小地图 并启动动画
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());//放大地图，并启动动画
                break;
        }
    }

    /**
     * Callers must make sure mGoogleMap is set; only the entry is checked here. Each call also
     * starts an address lookup and recenters the camera at zoom 16.
     */
    private void upDataMarker() {
        if (entry == null || entry.getRecord() == null) {
            return;
        }
        LatLng latlng = new LatLng(entry.getRecord().getLat(), entry.getRecord().getLng());
        loadDataAddress();
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16.0f));
        StringBuffer title = new StringBuffer();
        title.append(ItStringUtil.safeToString(entry.getRecord().getDevicename()));
        String event = DeviceUtil.getAlarmName(this, entry.getRecord().getAlarmtype(), entry.getRecord().getAlarmname());
        title.append("\n" + getString(R.string.alarmType) + ":" + event);
        // For alarm types 5 and 6 the fence name is preferred, with the extra field as the
        // fallback when the name is empty.
        if (entry.getRecord().getAlarmtype() == 5 || entry.getRecord().getAlarmtype() == 6) {
            String fenceName = ItStringUtil.safeToString(entry.getRecord().getFencename());
            if ( !fenceName.isEmpty()) {
                title.append("\n" + getString(R.string.fenceName) + ":" + fenceName);
            }else if(!ItStringUtil.isEmpty(ItStringUtil.safeToString(entry.getRecord().getExtra()))){
                title.append("\n" + getString(R.string.fenceName) + ":" + ItStringUtil.safeToString(entry.getRecord().getExtra()));
            }
        }
        // Both timestamps are formatted by DateUtil and passed through safeToString before being
        // added.
        title.append("\n" + getString(R.string.gpsTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getRecord().getGpstime(), this)));
        title.append("\n" + getString(R.string.alarmTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getRecord().getReceivetime(), this)));
        // For type 22 a non-empty extra field is shown as the route.
        if (entry.getRecord().getAlarmtype() == 22) {
            if (!ItStringUtil.isEmpty(entry.getRecord().getExtra()))
                title.append("\n" + getString(R.string.route) + ":" + ItStringUtil.safeToString(entry.getRecord().getExtra()));
        }
        if (entry.getRecord().getAlarmtype() == 7) {
            String devicefence = ItStringUtil.safeToString(entry.getRecord().getFencename());
            if ( !devicefence.isEmpty()) {
                title.append("\n" + getString(R.string.fenceName) + ":" + devicefence);
            }
            // For type 7, the extra field is shown as the limit that was exceeded. A speed that is
            // not a number shows as 0, and a limit that is not a number is left out.
            String speed = ItStringUtil.safeToString(entry.getRecord().getSpeed());
            String extra = ItStringUtil.safeToString(entry.getRecord().getExtra());
            speed = CalculateUtil.getSpeedDisplayWithUnit(ArmDetailActivity.this, ItStringUtil.nullToDouble(speed));
            // For example, an extra of "80" gives "(>" plus the formatted value of 80 with its
            // unit plus ")", appended straight after the current speed.
            extra = ItStringUtil.isNumber(extra) ? "(>" + CalculateUtil.getSpeedDisplayWithUnit(ArmDetailActivity.this, Double.parseDouble(extra)) + ")" : "";
            title.append("\n" + getString(R.string.speed) + ":" + speed + extra);
        }
        // Only the first call creates the marker and opens its info window; later calls fall
        // through to the updates below.
        if (mMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(latlng);
            options.title(title.toString());
            mMarker = mGoogleMap.addMarker(options);
            mMarker.showInfoWindow();
            // retry once the info window could not be shown right away
            if (!mMarker.isInfoWindowShown()) {
                // A single retry 10 ms later, posted on a Handler created on this thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMarker.showInfoWindow();
                    }
                }, 10);
            }
        }
        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the alarm position, so the pin's
        // tip marks the spot.
        mMarker.setAnchor(0.5f, 1.0f);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arm_detail_icon));
        mMarker.setPosition(latlng);
        // Setting the title on an existing marker updates the text the info window adapter reads
        // from it.
        mMarker.setTitle(title.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity when a request is still
        // pending.
        if (mProssDialog != null) {
            mProssDialog.dismiss();
        }
        if (mGoogleApiClient != null) {
            // Ends the location client connection opened in iniView.
            mGoogleApiClient.disconnect();
        }
    }
}
