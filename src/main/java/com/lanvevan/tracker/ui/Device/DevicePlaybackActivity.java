/*
 * Replays a device's recorded GPS track for a chosen time range on a Google map, with an animated
 * marker, a seek bar, colour-coded track lines, stop markers and optional POI markers. A range
 * picked in the time dialog goes through playNew, which clears the map and calls
 * queryPlaybackData. onResponse routes the reply to handlePlaybackDataResponse (play page by page)
 * or handlePlaybackDataAll (load every page first). Both parse points into the mGpsData queue,
 * draw lines and stop markers, and start doPlaybackDelayed. That method posts a self-renewing
 * chain of steps, each polling one point into doPlayback and updateMarker. The chain is steered by
 * the shared flags mCanPlay, mPlayPause and mCanReplay and by preGps, the last point played.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.PlayBackSpeedSelectAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomPlayBackEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PlayBackEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomSpeedTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The activity is its own click listener, map-ready callback, Play services connection listener
 * and location listener. Its lifecycle hooks iniView and iniData come from BaseActivity.
 */
public class DevicePlaybackActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "DevicePlaybackActivity";

    /**
     * Snippet that tags start, end and stop markers. The marker click handler uses it to append a
     * looked-up address to their title. POI_WORD tags POI markers, which only toggle their info
     * window.
     */
    private static final String MARKER_TYPE = "#STOP#";
    private static final String POI_WORD = "#POI#";
    public DeviceAndGpsoneEntry mDeviceEntry = null;

    private TileOverlay tileOverlay;

    private Double latFromExtra = 0.0;
    private Double lngFromExtra = 0.0;

    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;

    private Marker mMarker = null;
    /**
     * Queue of parsed points not yet played. Response handlers append at the tail and each
     * playback step removes the head with pollFirst, so the queue holds only what remains to be
     * shown.
     */
    private LinkedList<CustomPlayBackEntry> mGpsData = null;
    /**
     * Last point played. It ties a new page's polyline to the track already drawn, gives the start
     * time of the next page request and places the end marker.
     */
    private CustomPlayBackEntry preGps = null;

    private RelativeLayout mSpeedRly = null;
    private ListView mSpeedListview = null;
    private PlayBackSpeedSelectAdapter adapter = null;

    // for play back api
    private boolean hadGpsData = false;
    /**
     * Distance summed over every loaded point, filled only in load-all mode for the total label.
     * mMileage instead grows step by step during playback and is reset when playback finishes.
     */
    private double totalMileage = 0;
    private double mMileage = 0;
    /**
     * Stop threshold in seconds; it is compared as ParkingTime * 1000 against point times in ms.
     * With the default 180, a gap over 180000 ms between kept points draws a stop marker.
     */
    private int ParkingTime;

    // seek bar time
    private SeekBar mProgressBar = null;
    private TextView tvSeektime = null;
    /**
     * Set only while the thumb is being dragged, so the setProgress calls made by playback do not
     * pop up the time label.
     */
    private Boolean showTvSeekTime = false; // 是否显示时间提示

    // play run gps data
    private LinearLayout llyRunInfoLayout = null;

    private TextView tvRunGpsTime = null;
    private TextView tvRunSpeed = null;
    private TextView tvRunCourse = null;
    private TextView tvRunMileage = null;

    private TextView tvPlaySpeed = null;

    private LinearLayout llyLeftIcons = null;
    private LinearLayout llyRightIcons = null;

    private TextView tvTotalMileage = null;

    /**
     * Marker updates since the last finished playback. Once it passes MapUtil's info window limit,
     * run details move from the marker window to the top panel.
     */
    private int playedNumber = 0;

    public TextView mTabsTitleTv;
    public View mTabsBackView;
    public View mTabsRightView;
    public View mTabsRightView1;
    public View mTabsRightTextView;

    private boolean isFirst = true;

    /**
     * Set when a response held 1000 or more records, which is read as the server having more
     * points after the last one. It triggers the follow-up request.
     */
    private boolean needGetMoreGpsData = false;

    /**
     * speedTime is the delay between playback steps in ms and also the length of each marker
     * animation. speeds gives the delay for each of the eight speedStr labels, from index 0 (5000
     * ms, slowest) to index 7 (20 ms). The stored setting is the index, not the delay.
     */
    int speedTime = 100;
    int[] speeds = {5000, 3000, 1000, 500, 250, 100, 50, 20};
    String[] speedStr = {"×1", "×2", "×3", "×4", "×5", "×6", "×7", "×8"};

    /**
     * mCanPlay gates the step chain and is false while data loads. mCanReplay lets an empty queue
     * restart the same range instead of finishing. mPlayPause is true while playing. lastTime is
     * when the last step ran.
     */
    boolean mCanPlay = true;
    boolean mCanReplay = false;
    boolean mPlayPause = true;
    long lastTime = 0;

    /**
     * The chosen range in epoch ms. seekTime is where the seek bar jumped to, or 0 if it did not.
     * It changes only the request start and the summary; progress is still measured against
     * startTime to endTime.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long seekTime = 0;

    /**
     * True until the first page of a run has been drawn, so the camera jump and the start marker
     * happen once per run.
     */
    private boolean firstTimeLoadData = true;

    /**
     * Points shown since the run was cleared. updateMarker uses it to skip camera following for
     * indices 1 to 5.
     */
    private int playGpsIndex = 0;

    private int deviceId = 0;
    private String deviceName;

    private List<Marker> poiMarkerList = null;
    private List<PoiListEntry.RecordBean> poiList = null;

    private int googleMapType = MapUtil.MAP_TYPE_NORMAL;
    private boolean showInfoWindow = true;

    /**
     * When true, every page is fetched and the whole track drawn before playback starts, and the
     * allowed range shrinks to 7 days.
     */
    private boolean isTotalShow = false;

    /**
     * Provider label switched by handleAddress: an empty "GOOGLE" result moves it to "BAIDU", and
     * every 10th "BAIDU" reply moves it back. baiduGeoCount counts those replies.
     */
    private String geoCodingProvider = "GOOGLE";
    private int baiduGeoCount = 0;
    /**
     * Last stop-type marker clicked. It is kept so that an address arriving later in an async
     * response can be written into that marker's title.
     */
    private static Marker stopMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // make sure bundle data is loaded before super.onCreate(bundle)
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getInt("deviceid");
            deviceName = bundle.getString("devicename");
            lngFromExtra = bundle.getDouble("lng");
            latFromExtra = bundle.getDouble("lat");
        }

        super.onCreate(savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_playback);
        // The map arrives later in onMapReady. Until then mGoogleMap is null, and the click
        // handler and onResume check for that.
        mapFragment.getMapAsync(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        connect();

        // The "LoadAllInPlayback" user setting selects load-all mode for this screen's whole
        // lifetime.
        if (mShareDataUser.getBoolean("LoadAllInPlayback", false)) {
            isTotalShow = true;
        }
    }

    @Override
    protected void iniData() {
        // Reads the parking threshold before the device request; the device reply supplies the
        // overspeed limit, icon type and initial camera position.
        ParkingTime = mShareData.getInt("ParkingMarkerTime", 180);
        queryDeviceIniInfo();
    }

    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, this.getClass().getName() + "返回值" + hidden);
        // Shows the time dialog only the first time the screen becomes visible; later visibility
        // changes do nothing.
        if (isFirst && hidden == false) {
            isFirst = false;
            showTimeDialog();
        }
    }

    /**
     * Ids missing from the current layout are skipped rather than failing.
     */
    public void setOnClickById(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_device_playback);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        iniTitleViews();

        setOnClickById(R.id.iv_poi);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.iv_setting);
        setOnClickById(R.id.speed_rly);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.play_pause);
        setOnClickByView(mTabsRightView);
        setOnClickByView(mTabsRightView1);
        setOnClickById(R.id.tv_play_speed);
        tvPlaySpeed = findViewById(R.id.tv_play_speed);

        mProgressBar = findViewById(R.id.seekbar_progress);
        tvSeektime = findViewById(R.id.tv_seektime);

        mTabsRightView.setVisibility(View.VISIBLE);
        if (mShareDataUser.getBoolean("HasTrip", false)) {
            mTabsRightView1.setVisibility(View.VISIBLE);
        }

        tvRunSpeed = findViewById(R.id.tv_run_speed);
        tvRunCourse = findViewById(R.id.tv_run_course);
        tvRunMileage = findViewById(R.id.tv_run_mileage);
        tvRunGpsTime = findViewById(R.id.tv_run_time);
        llyRunInfoLayout = findViewById(R.id.lly_run_info_content);
        tvTotalMileage = findViewById(R.id.tv_total_mileage);
        llyLeftIcons = findViewById(R.id.lly_left_icons);
        llyRightIcons = findViewById(R.id.lly_right_icons);

        ((ImageView) mTabsRightView).setImageResource(R.drawable.selector_play_back_time);
        ((ImageView) mTabsRightView1).setImageResource(R.drawable.selector_trip);

        mGpsData = new LinkedList<>();

        mSpeedRly = findViewById(R.id.speed_rly);
        mSpeedListview = findViewById(R.id.speed_listview);
        adapter = new PlayBackSpeedSelectAdapter(this, speedStr);
        mSpeedListview.setAdapter(adapter);
        // This index is overwritten a few lines down by the saved or default speed.
        adapter.setIndex(2);
        mSpeedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setIndex(i);
                adapter.notifyDataSetChanged();
                // Shifts lastTime by the old minus the new delay, so the next step still waits for
                // the old delay measured from the last step. Example: old 100 ms, new 20 ms makes
                // lastTime 80 ms later, and now - lastTime < 20 then holds until 100 ms have
                // passed.
                lastTime = lastTime - speeds[i] + speedTime;
                speedTime = speeds[i];
                mSpeedRly.setVisibility(View.GONE);
                tvPlaySpeed.setText(speedStr[i]);
                mShareData.setInt("speedTime", i);
            }
        });

        // PLAY_FREQUENCY_CHANGE is -1 only before the first visit. On that visit the saved index
        // is ignored and index 5 (100 ms) is used; the key is then set to 1 so later visits read
        // the saved index.
        boolean hasChange = mShareData.getInt("PLAY_FREQUENCY_CHANGE", -1) != -1;
        int i;
        if (hasChange) {
            i = mShareData.getInt("speedTime", 5);
            // Out-of-range saved indexes fall back to 5, keeping speeds[i] and speedStr[i] inside
            // the eight entries.
            if (i > 7 || i < 0) {
                i = 5;
            }
        } else {
            i = 5;

        }

        mShareData.setInt("PLAY_FREQUENCY_CHANGE", 1);
        adapter.setIndex(i);
        adapter.notifyDataSetChanged();
        speedTime = speeds[i];

        tvPlaySpeed.setText(speedStr[i]);

        findViewById(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));

        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (showTvSeekTime) {
                    // Progress is read as parts of 10000, the same scale updatePlayProgress
                    // writes.
                    String time = ItStringUtil.safeToString(DateUtil.getStringTimeByLong(getSeektime(progress), DevicePlaybackActivity.this));
                    tvSeektime.setText(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback; with mPlayPause false any pending step returns without
                // moving.
                resetPlayPause(false);
                doPlaybackDelayed();
                showTvSeekTime = true;
                tvSeektime.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: with a range of 10:00 to 12:00 (7200000 ms), releasing at 2500 gives
                // startTime + 1800000, which is 10:30.
                seekTime = getSeektime(seekBar.getProgress());
                showTvSeekTime = false;
                tvSeektime.setVisibility(View.GONE);
                firstTimeLoadData = true;
                mMileage = 0;
                mCanReplay = false;
                // Restarts from the seek point to the original end. startTime is kept, so the bar
                // still spans the full range.
                playNew(seekTime, endTime);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen clears the current run, including returns from the date
        // picker and settings screens started here. The POI markers cleared with it are drawn again.
        clearPlay();
        // If the map is not ready yet, onMapReady requests the POIs itself.
        if (mGoogleMap != null) {
            showPoi(false, true);
        }
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored until the map exists, because most branches use mGoogleMap.
        if (mGoogleMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_setting:
                // Opening settings leads back through onResume, which clears the current run.
                v.setSelected(!v.isSelected());
                startActivity(new Intent(DevicePlaybackActivity.this, DevicePlaybackSetActivity.class));
                break;
            case R.id.tv_play_speed:
                if (mSpeedRly.getVisibility() == View.VISIBLE) {
                    mSpeedRly.setVisibility(View.GONE);
                } else {
                    mSpeedRly.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tabs_right:
                showTimeDialog();
                break;
            case R.id.tabs_right1:
                Intent intent = new Intent(DevicePlaybackActivity.this, TripActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("devicename", deviceName);
                intent.putExtra("starttime", startTime);
                intent.putExtra("endtime", endTime);
                startActivity(intent);
                break;
            case R.id.play_pause:
                boolean needReset = false;
                // Without a chosen range, or with an empty one, the progress maths would divide by
                // endTime - startTime = 0, so the time dialog is shown instead.
                if (startTime == 0 || endTime == 0 || startTime == endTime) {
                    needReset = true;
                }
                if (needReset) {
                    showTimeDialog();
                    return;
                }
                // After playbackFinished, mMileage is 0 and the queue is empty, so pressing play
                // sets mCanReplay. The next step then finds no point and calls rePlayAgain,
                // replaying the same range from its start.
                if (mMileage == 0) {
                    mCanReplay = true; // nothing played yet, allow a replay
                }
                // Toggles between playing and paused. When resuming, doPlaybackDelayed restarts
                // the step chain.
                resetPlayPause(!v.isSelected());
                doPlaybackDelayed();
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;

            case R.id.iv_poi:
                v.setSelected(!v.isSelected());
                SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
                showPoi(false, true);
                break;
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // MapUtil chooses the next map type and receives the optional tile overlay so it
                // can show or hide it.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
        }
    }

    void showTimeDialog() {
        final CustomSpeedTimeDialog dialog = new CustomSpeedTimeDialog(this);
        dialog.showDialog();
        dialog.setmDialogLisTener(new CustomSpeedTimeDialog.CustomDialogLisTener() {
            @Override
            public void onClick(int type, long startTime, long endTime) {
                // A type of zero or less means the dialog was dismissed, and nothing changes.
                if (type <= 0) {
                    return;
                }
                // These resets happen for every positive type, including the date-picker types 4
                // and 5.
                mMileage = 0;
                preGps = null;
                playGpsIndex = 0;
                if (type == 4) {
                    Intent intent = new Intent(DevicePlaybackActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.beginTime));
                    startActivity(intent);
                    // The listener is registered statically after the picker starts. The chosen
                    // time goes back into the still-open range dialog, not into this activity.
                    DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long time) {
                            dialog.setStartTime(time);
                        }
                    });

                } else if (type == 5) {
                    Intent intent = new Intent(DevicePlaybackActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.endTime));
                    startActivity(intent);
                    DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long time) {
                            dialog.setEndTime(time);
                        }
                    });
                } else {
                    // Any other positive type confirms the range and starts a fresh load from its
                    // beginning.
                    DevicePlaybackActivity.this.startTime = startTime;
                    DevicePlaybackActivity.this.endTime = endTime;
                    mCanReplay = false;
                    seekTime = 0;
                    playNew(DevicePlaybackActivity.this.startTime, DevicePlaybackActivity.this.endTime);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false); // ensure map always show north side
        uiSettings.setCompassEnabled(false);

        // Both callbacks build the same single-text view from the marker title. Because
        // getInfoWindow returns a non-null view, the map uses it for the whole window.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoView = LayoutInflater.from(DevicePlaybackActivity.this).inflate(R.layout.view_marker, null);
                TextView contentTv = infoView.findViewById(R.id.marker_content);
                contentTv.setText(marker.getTitle());
                return infoView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View infoView = LayoutInflater.from(DevicePlaybackActivity.this).inflate(R.layout.view_marker, null);
                TextView contentTv = infoView.findViewById(R.id.marker_content);
                contentTv.setText(marker.getTitle());
                return infoView;
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (POI_WORD.equals(marker.getSnippet())) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                    // Returning true skips the map's default handling, which would show the window again.
                    return true;
                } else if (MARKER_TYPE.equals(marker.getSnippet())) {
                    // Stored before the lookup so that handleAddress can update this marker when a
                    // network reply arrives.
                    stopMarker = marker;
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        // A cached address is returned at once and appended. On a cache miss the
                        // call returns null, the title is left as is and a request is sent.
                        String address = loadDataAddress(marker.getPosition().latitude, marker.getPosition().longitude);
                        String originalTitle = marker.getTitle();
                        marker.setTitle(handleStopMarkerInfo(originalTitle, address));
                        marker.showInfoWindow();
                    }
                    // Returning false keeps the map's default marker click handling for these
                    // markers.
                    return false;
                }
                return false;
            }
        });

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // This toggle only matters while updateMarker still uses info windows, that is,
                // before playedNumber reaches MapUtil's limit.
                showInfoWindow = !showInfoWindow;
            }
        });

        // The device reply may already have arrived before the map, so the camera is centred here
        // as well as in onResponse.
        if (mDeviceEntry != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mDeviceEntry.getRecord().getLat(), mDeviceEntry.getRecord().getLng()), 15));
        }

        // The topographic tile layer is added above the base map but hidden; MapUtil.showMap and
        // the map-type button decide whether it is visible.
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);

        // The position passed in the extras is used only when both coordinates are non-zero. It is
        // applied after the device position, so it wins when both are present.
        if (latFromExtra != 0.0 && lngFromExtra != 0.0) {
            LatLng position = new LatLng(latFromExtra, lngFromExtra);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        }
        // With no range chosen yet, the user is asked for one as soon as the map can show results.
        if (startTime == 0 && endTime == 0) {
            showTimeDialog();
        }
        // needRefresh forces the POI list to be fetched; the reply calls showPoi again to draw the
        // markers.
        showPoi(true, true);
    }

    /**
     * Appends the address on a new line after a localised address label. The title is returned
     * unchanged if the address is empty, if the title is empty, or if the title already contains
     * the label, so repeated clicks do not append it twice.
     */
    private String handleStopMarkerInfo(String title, String address) {
        if (TextUtils.isEmpty(address)) {
            return title;
        } else {
            if (TextUtils.isEmpty(title) || title.indexOf(getStrByResId(R.string.address)) >= 0) {
                return title;
            }
            return String.format("%s\n%s:%s", title, getStrByResId(R.string.address), address);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            // Location updates are stopped after the first non-null fix.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    /**
     * Both limits compare epoch-ms spans. In load-all mode the 7-day check (7 × 86400000 ms) runs
     * first, so a 10-day range shows the overTimeRange message. A 40-day range fails the 31-day
     * check (31 × 86400000 ms) in either mode.
     */
    private void queryPlaybackData(long startTime, long endTime) {
        // at most 7 days when loading everything at once
        if (isTotalShow && endTime - startTime > 604800000L) {
            showShortToast(getStrByResId(R.string.overTimeRange));
            return;
        }
        // at most 31 days
        if (endTime - startTime > 2678400000L) {
            showShortToast(getStrByResId(R.string.maxTimeOneMonth));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + deviceId);
        params.put("maptype", "GOOGLE");
        params.put("begintime", startTime + "");
        params.put("endtime", endTime + "");

        // The progress dialog is not shown once the activity is finishing; hideProssDialog in
        // onResponse closes it.
        if (!isFinishing()) {
            mProssDialog.show();
        }

        mOkgoUtil.loadData(this,
                "queryPlaybackData", new HttpPackageParams(Constants.Urls.urlPlayBack, params));

    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response,
                           HttpPackageParams info) {
        // The result code check runs before the URL dispatch, so any failed request, including POI
        // and address requests, ends with an error toast here.
        super.onResponse(jsonStr, call, response, info);
        hideProssDialog();
        if (HttpUtils.getResultByJson(jsonStr) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr),
                    this));
            return;
        }
        // Replies are routed by the request URL, and playback replies are further routed by the
        // mode selected in onCreate.
        if (info.getUrl().equals(Constants.Urls.urlPlayBack)) {
            if (isTotalShow) {
                handlePlaybackDataAll(jsonStr);
            } else {
                handlePlaybackDataResponse(jsonStr);
            }
        } else if (info.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            mDeviceEntry = mGson.fromJson(jsonStr, DeviceAndGpsoneEntry.class);
            if (mGoogleMap != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mDeviceEntry.getRecord().getLat(), mDeviceEntry.getRecord().getLng()), 15));
            }
        } else if (info.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            handleAddress("GOOGLE", jsonStr, info);
        } else if (info.getUrl().equals(Constants.Urls.urlProtrackAddress)) {
            handleAddress("BAIDU", jsonStr, info);
        } else if (info.getUrl().equals("http://api.map.baidu.com/geocoder/v2/?output=json&pois=1")) {
            handleAddress("BAIDU", jsonStr, info);
        } else if (info.getUrl().equals(Constants.Urls.urlPoiList)) {// show poi
            // A missing record list leaves any earlier POI list in place; otherwise the new list
            // replaces it and the markers are rebuilt.
            PoiListEntry data = mGson.fromJson(jsonStr, PoiListEntry.class);
            if (data == null || data.getRecord() == null) {
                return;
            }
            poiList = data.getRecord();
            if (poiList == null) {
                poiList = new ArrayList<>();
            }
            showPoi(false, true);
        } else {
            showShortToast(HttpUtils.getDesByJson(jsonStr));
        }
    }

    /**
     * If POIs are switched off, existing markers are hidden. Otherwise the list is fetched when
     * absent or when needRefresh is set, and drawing waits for the reply. An empty list turns the
     * setting off with a hint. Else markers are rebuilt when rebuildMarkers is set or none exist,
     * or the existing ones are shown again.
     */
    private void showPoi(boolean needRefresh, boolean rebuildMarkers) {
        if (!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
            return;
        }
        if (poiList == null || needRefresh) {
            queryPoiList();
            return;
        }
        if (poiList.size() == 0) {
            showShortToast(getStrByResId(R.string.noPoiHint));
            SettingsUtil.setPoiShowSettings(mShareData, false);
            return;
        }
        if (poiMarkerList == null || rebuildMarkers) {
            // Old markers are removed before new ones are added, so a rebuild does not stack
            // duplicates. mGoogleMap.clear in clearPlay has already taken them off the map, and
            // the list is emptied here.
            if (poiMarkerList != null && poiMarkerList.size() > 0) {
                for (Marker marker : poiMarkerList) {
                    marker.remove();
                }
                poiMarkerList.clear();
            } else {
                poiMarkerList = new ArrayList<>(poiList.size());
            }

            for (int i = 0; i < poiList.size(); i++) {
                PoiListEntry.RecordBean data = poiList.get(i);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(data.getLat(), data.getLng()));
                markerOptions.title(data.getPoiname());
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.snippet(POI_WORD);
                BitmapDrawable poiBd = (BitmapDrawable) getResources().getDrawable(MarkerIconUtil.getPoiIcon(
                        data.getIcon()));
                Bitmap poiBm = poiBd.getBitmap();
                // Icons are scaled to 90 × 90 px so every POI type is drawn at one size.
                poiBm = Bitmap.createScaledBitmap(poiBm, 90, 90, false);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(poiBm));
                Marker marker = mGoogleMap.addMarker(markerOptions);
                poiMarkerList.add(marker);
            }
        } else {
            for (Marker marker : poiMarkerList) {
                marker.setVisible(true);
            }
        }
    }

    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // The POI request uses the stored "AppMap" type, while the playback and device requests
        // always send "GOOGLE".
        params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }

    /**
     * The "BAIDU" branch caches any non-empty address under the request's "latlng" key and counts
     * replies. The other branch caches a found address; if none is found, it switches the provider
     * label and asks for the same point again. Either way, showAddress gets the parsed result,
     * which it ignores when empty.
     */
    private void handleAddress(String provider, String jsonStr, HttpPackageParams info) {
        String address = "";
        if (provider.equals("BAIDU")) {
            address = CommonUtils.parseProtrackAddress(jsonStr);

            // The key is the same "lat,lng" string that loadDataAddress built and looks up, so
            // later clicks on the same point hit the cache.
            String key = info.getParams().get("latlng");
            if (!TextUtils.isEmpty(address)) {
                AddressCache.put(key, address);
            }
            baiduGeoCount++;
            // Every 10th reply, for example the 10th, 20th or 30th, switches the label back to
            // "GOOGLE" and restarts the count.
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = "GOOGLE";
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        } else {
            address = CommonUtils.parseGoogleAddress(jsonStr);
            if (TextUtils.isEmpty(address)) {
                geoCodingProvider = "BAIDU";
                baiduGeoCount = 0;
                Log.i(TAG, "Change to Baidu GeoCoding");
                String latlng = info.getParams().get("latlng");
                // The key is split back into latitude and longitude, relying on the "lat,lng" form
                // built in loadDataAddress.
                String[] latlngArr = latlng.split(",");
                loadDataAddress(Double.parseDouble(latlngArr[0]), Double.parseDouble(latlngArr[1]));
            } else {
                AddressCache.put(info.getParams().get("latlng"), address);
            }
        }
        showAddress(address);
    }

    /**
     * Needs both an address and a remembered stop marker. If that marker's window is open,
     * showInfoWindow redraws it with the new title.
     */
    private void showAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (stopMarker == null) {
            return;
        }
        String originalTitle = stopMarker.getTitle();
        String title = handleStopMarkerInfo(originalTitle, address);
        stopMarker.setTitle(title);
        if (stopMarker.isInfoWindowShown()) {
            stopMarker.showInfoWindow();
        }

    }



    /**
     * Paged mode: each reply is appended and played at once. When the queue empties,
     * doPlaybackDelayed requests the next page from preGps's time. An empty reply after earlier
     * pages ends the playback.
     */
    private void handlePlaybackDataResponse(String jsonStr) {
        final PlayBackEntry data = mGson.fromJson(jsonStr, PlayBackEntry.class);

        if (data == null || data.getRecord() == null || data.getRecord().length() < 1) {
            if (hadGpsData) {
                playbackFinished();
            } else {
                showShortToast(getStrByResId(R.string.noGpsRecord));
            }
            return;
        }
        String record = data.getRecord();

        // Records look like "lng,lat,time,speed,hx;..." per the field comment below. A page of
        // 1000 or more records is taken as one that has more to follow.
        String[] records = record.split(";");
        if (records.length >= 1000) {
            needGetMoreGpsData = true;
        } else {
            needGetMoreGpsData = false;
        }
        hadGpsData = true;

        for (int i = 0; i < records.length; i++) {
            String[] vals = records[i].split(",");
            // Records without exactly five fields are skipped. The first and last of each page are
            // never drift-filtered, so every page keeps its ends.
            if (vals.length != 5) continue;
            // lng,lat,time,speed,hx  [0]是开始位置 [length-1]是最后位置
            if (i != 0 && i != records.length - 1 &&
                    CalculateUtil.needDriftFilter(mShareData, ItStringUtil.safeToInt(vals[3]))) {
                // drop this gps point
                continue;
            }
            CustomPlayBackEntry entry = new CustomPlayBackEntry();
            entry.setLng(ItStringUtil.nullToDouble(vals[0]));
            entry.setLat(ItStringUtil.nullToDouble(vals[1]));
            entry.setTime(ItStringUtil.safeToLong(vals[2]));
            entry.setHangxiang(ItStringUtil.safeToInt(vals[4]));
            entry.setSpeed(ItStringUtil.nullToDouble(vals[3]));

            mGpsData.add(entry);
        }
        // On the first page of a run, the camera jumps to the first queued point at zoom 15 and
        // the start marker is placed.
        if (firstTimeLoadData) {
            CustomPlayBackEntry firstEntry = mGpsData.getFirst();
            LatLng startPointLatLng = new LatLng(firstEntry.getLat(), firstEntry.getLng());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPointLatLng, 15));
            addMarkerOfStart();
            firstTimeLoadData = false;
        }
        // The lines are drawn for the new batch only, then playback restarts with mCanPlay and
        // mPlayPause both set.
        if (mGpsData.size() > 0) {
            preDrawLineAndStayMarker();
            mCanPlay = true;
            resetPlayPause(true);
            doPlaybackDelayed();
        }
    }

    /**
     * Load-all mode: pages are fetched one after another, each starting at the last point's time,
     * until a page has fewer than 1000 records. Only then is the track drawn, the total shown and
     * playback started.
     */
    private void handlePlaybackDataAll(String jsonStr) {
        final PlayBackEntry data = mGson.fromJson(jsonStr, PlayBackEntry.class);
        // On a follow-up page, an empty reply falls through with no records, and what was already
        // loaded is drawn and played.
        if (data == null || data.getRecord() == null || data.getRecord().length() < 1) {
            if (!hadGpsData) {
                showShortToast(getStrByResId(R.string.noGpsRecord));
                return;
            }
        }
        String record = data != null ? data.getRecord() : null;

        // an empty follow-up page keeps the points loaded so far
        String[] records = record != null ? record.split(";") : new String[0];
        if (records.length >= 1000) {
            needGetMoreGpsData = true;
        } else {
            needGetMoreGpsData = false;
        }
        // Starting from the previous page's last point carries the distance sum across page
        // boundaries.
        CustomPlayBackEntry preEntry = null;
        if (hadGpsData && mGpsData.size() > 0) {
            preEntry = mGpsData.getLast();
        }
        hadGpsData = true;
        for (int i = 0; i < records.length; i++) {
            String[] vals = records[i].split(",");
            if (vals.length != 5) continue;
            // lng,lat,time,speed,hx  [0]是开始位置 [length-1]是最后位置
            if (i != 0 && i != records.length - 1 &&
                    CalculateUtil.needDriftFilter(mShareData, ItStringUtil.safeToInt(vals[3]))) {
                // drop this gps point
                continue;
            }
            CustomPlayBackEntry entry = new CustomPlayBackEntry();
            entry.setLng(ItStringUtil.nullToDouble(vals[0]));
            entry.setLat(ItStringUtil.nullToDouble(vals[1]));
            entry.setTime(ItStringUtil.safeToLong(vals[2]));
            entry.setHangxiang(ItStringUtil.safeToInt(vals[4]));
            entry.setSpeed(ItStringUtil.nullToDouble(vals[3]));

            mGpsData.add(entry);
            if (preEntry != null) {
                // Only kept points add distance, so drift-filtered jumps do not count toward the
                // total.
                totalMileage += CommonUtils.getDistance(preEntry.getLat(), preEntry.getLng(), entry.getLat(), entry.getLng());
            }
            preEntry = entry;
        }
        // The next page starts at the last kept point's time and returns here; drawing waits until
        // the last page.
        if (needGetMoreGpsData) {
            queryPlaybackData(mGpsData.get(mGpsData.size() - 1).getTime(), endTime);
            return;
        }
        if (firstTimeLoadData) {
            CustomPlayBackEntry firstEntry = mGpsData.getFirst();
            LatLng startPointLatLng = new LatLng(firstEntry.getLat(), firstEntry.getLng());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPointLatLng, 15));
            addMarkerOfStart();
            firstTimeLoadData = false;
        }
        if (mGpsData.size() > 0) {
            // The total covers every loaded point, while the summary dialog later reports only the
            // distance actually played.
            tvTotalMileage.setText(getStrByResId(R.string.sumMileage) + ":" + CalculateUtil.getMileageDisplay(this, totalMileage));
            tvTotalMileage.setVisibility(View.VISIBLE);
            preDrawLineAndStayMarker();
            mCanPlay = true;
            resetPlayPause(true);
            doPlaybackDelayed();
        }
    }

    /**
     * The start marker uses the stop snippet, so clicking it also triggers an address lookup.
     */
    private void addMarkerOfStart() {
        MarkerOptions markerOptions = new MarkerOptions();
        if (mGpsData == null || mGpsData.isEmpty()) {
            return;
        }
        CustomPlayBackEntry entry = mGpsData.getFirst();
        if (entry == null) {
            return;
        }
        markerOptions.position(new LatLng(entry.getLat(), entry.getLng()));
        markerOptions.title(getString(R.string.startPosition));
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_icon_start));
        markerOptions.snippet(MARKER_TYPE);
        mGoogleMap.addMarker(markerOptions);
    }

    /**
     * The end marker goes at preGps, the last point played, which is the track end once the queue
     * has been played out.
     */
    private void addMarkerOfEnd() {
        MarkerOptions markerOptions = new MarkerOptions();
        CustomPlayBackEntry entry = preGps;
        if (entry == null) {
            return;
        }
        markerOptions.position(new LatLng(entry.getLat(), entry.getLng()));
        markerOptions.title(getString(R.string.endPosition));
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_icon_end));
        markerOptions.snippet(MARKER_TYPE);
        mGoogleMap.addMarker(markerOptions);
    }

    /**
     * Draws the queued points as polylines that change colour at overspeed boundaries, and adds
     * stop markers for long gaps. Starting from preGps lets a later page continue from the track
     * already drawn.
     */
    private void preDrawLineAndStayMarker() {
        if (mGpsData == null) {
            return;
        }
        Log.i(TAG, "mGpsData:" + mGpsData.size());
        PolylineOptions line = new PolylineOptions();
        boolean polyLineVisible = true;
        CustomPlayBackEntry preBase = preGps;
        // Without a device record the limit is 0, so any positive speed draws red.
        int overspeed = mDeviceEntry != null ? mDeviceEntry.getRecord().getOverspeed() : 0;
        int color = Color.GREEN;
        if (preGps != null) {
            color = getGpsLineColor(overspeed, preGps.getSpeed());
            line.color(color);
            line.add(new LatLng(preGps.getLat(), preGps.getLng()));
        }
        for (CustomPlayBackEntry entry : mGpsData) {
            // The first point has no predecessor. It only starts the line and sets the colour for
            // the next step, with no stop check.
            if (preBase == null) {
                line.color(color);
                line.add(new LatLng(entry.getLat(), entry.getLng()));
                color = getGpsLineColor(overspeed, entry.getSpeed());
                preBase = entry;
                continue;
            }
            // Drift-filtered points are skipped without moving preBase, so the next gap is
            // measured from the last kept point.
            if (CalculateUtil.needDriftFilter(mShareData, entry.getSpeed())) {
                continue;
            }
            int colorNow = getGpsLineColor(overspeed, entry.getSpeed());
            // At a colour change, the point ends the old line and also starts the new one, so the
            // two segments join without a gap.
            if (colorNow != color) {// prepare for next
                line.color(color);
                line.add(new LatLng(entry.getLat(), entry.getLng()));
                mGoogleMap.addPolyline(line);
                line = new PolylineOptions();
                line.color(colorNow);
                line.add(new LatLng(entry.getLat(), entry.getLng()));
                // After a split, the new line holds a single point; the flag is set back to true
                // once another point is added to it.
                polyLineVisible = false;
            } else {
                line.color(colorNow);
                line.add(new LatLng(entry.getLat(), entry.getLng()));
                polyLineVisible = true;
            }
            // Example: kept points at 10:00:00 and 10:05:00 are 300000 ms apart, over the default
            // 180000, so a marker is placed at the earlier point showing a 5-minute stay from
            // 10:00 to 10:05.
            if (entry.getTime() - preBase.getTime() > ParkingTime * 1000) {// stopped longer than the parking time: add a stop marker

                String sTime = getStrByResId(R.string.stayTime) + ":" + ItStringUtil.safeToString(DateUtil.getTimeDescription(
                        entry.getTime() - preBase.getTime(), this)) + "\n";
                String bTime = getStrByResId(R.string.beginTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(
                        preBase.getTime(), this)) + "\n";
                String eTime = getStrByResId(R.string.endTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(
                        entry.getTime(), this));
                MarkerOptions m = new MarkerOptions();

                m.position(new LatLng(preBase.getLat(), preBase.getLng()));
                m.title(sTime + bTime + eTime);
                m.anchor(0.5f, 1.0f);
                m.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_stop_icon));
                m.snippet(MARKER_TYPE);

                mGoogleMap.addMarker(m);
            }
            color = colorNow;
            preBase = entry;
        }
        // A trailing line holding only the split point is not drawn.
        if (polyLineVisible) {
            mGoogleMap.addPolyline(line);
        }
    }

    /**
     * Creates the playback marker on the first point and afterwards animates it to each new point.
     * The run details are shown either in the marker window or in the top panel, and the camera
     * follows when the point leaves the screen.
     */
    private void updateMarker(CustomPlayBackEntry entry) {
        LatLng point = new LatLng(entry.getLat(), entry.getLng());
        String runInfo = buildRunInfoText(entry);

        int resid;
        int icontype;
        // Without device data, a default car icon and icon type 22 are used.
        if (mDeviceEntry != null && mDeviceEntry.getRecord() != null) {
            icontype = mDeviceEntry.getRecord().getIcontype();
            resid = MarkerIconUtil.getMarkerImgId(3, icontype, 0, 0);
        } else {
            resid = R.drawable.marker_car_run;
            icontype = 22;
        }
        if (mMarker == null) {
            MarkerOptions m = new MarkerOptions();
            m.position(point);
            m.title(runInfo);
            // Icons that rotate with heading are anchored at their centre so they turn in place;
            // the others are anchored at the bottom edge.
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(icontype, resid)) {
                m.anchor(0.5f, 0.5f);
            } else {
                m.anchor(0.5f, 1.0f);
            }
            m.icon(BitmapDescriptorFactory.fromResource(resid));
            m.infoWindowAnchor(0.5f, 0.5f);

            mMarker = mGoogleMap.addMarker(m);
        } else {
            moveMarker(mMarker, point);
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(icontype, resid)) {
                // Heading is applied only on updates, so the first point shows the icon unrotated.
                mMarker.setRotation(entry.getHangxiang());
            }
            mMarker.setTitle(runInfo);
        }

        // Below MapUtil's limit, the window opens for the first 5 points and after that only while
        // a map click has left showInfoWindow on. From the limit onward, the top panel takes over.
        if (playedNumber < MapUtil.getMaxInfowindowShowNumber()) {
            if (showInfoWindow || playedNumber < 5) {
                mMarker.showInfoWindow();
            }
        } else {
            showTopRunView(entry);
        }

        // The camera follows only when the point is off screen, and not for playGpsIndex 1 to 5.
        LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        if (!bounds.contains(point) && (playGpsIndex == 0 || playGpsIndex > 5)) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        }
        playedNumber++;
        playGpsIndex++;
    }

    /**
     * The text shows the current point's time, speed and heading, and the mileage played so far.
     */
    private String buildRunInfoText(CustomPlayBackEntry entry) {
        String cTime = getStrByResId(R.string.gpsTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(
                entry.getTime(), this)) + "\n";
        String cSpeed = getStrByResId(R.string.speed) + ":" + CalculateUtil.getSpeedDisplayWithUnit(this,
                entry.getSpeed()) + "\n";
        String cCourse = getStrByResId(R.string.course) + ":" +
                getStrByResId(MarkerIconUtil.getDirectionResId(entry.getHangxiang())) +
                "  " + entry.getHangxiang() + "°" + "\n";
        String cMiles = getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(this,
                mMileage);
        return cTime + cSpeed + cCourse + cMiles;
    }

    /**
     * Switching to the panel closes the marker window and clears showInfoWindow. The map icon
     * columns are pushed down to 65 dip to make room.
     */
    private void showTopRunView(CustomPlayBackEntry entry) {
        llyRunInfoLayout.setVisibility(View.VISIBLE);

        tvRunGpsTime.setText(getStrByResId(R.string.gpsTime) + ": " + ItStringUtil.safeToString(
                DateUtil.getStringTimeByLong(entry.getTime(), this)));
        tvRunSpeed.setText(getStrByResId(R.string.speed) + ": " + CalculateUtil.getSpeedDisplayWithUnit(
                this, entry.getSpeed()));
        tvRunCourse.setText(getStrByResId(R.string.course) + ": " +
                getStrByResId(MarkerIconUtil.getDirectionResId(entry.getHangxiang())) +
                "  " + entry.getHangxiang() + "°");
        tvRunMileage.setText(getStrByResId(R.string.mileage) + ": " + CalculateUtil.getMileageDisplay(
                this, mMileage));
        mMarker.hideInfoWindow();
        showInfoWindow = false;

        setMapIconPosition(65);
    }

    private void hideTopRunView() {
        llyRunInfoLayout.setVisibility(View.GONE);
        setMapIconPosition(10);
    }

    /**
     * New layout params replace the icon columns' params entirely. Both get the top margin, and
     * the right column is also aligned to the end with a 5 dip margin.
     */
    private void setMapIconPosition(int topDip) {
        RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rlP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlP.topMargin = DipUtil.dip2px(this, topDip);
        rlP1.topMargin = DipUtil.dip2px(this, topDip);
        rlP1.setMarginEnd(DipUtil.dip2px(this, 5));
        rlP1.addRule(RelativeLayout.ALIGN_PARENT_END);

        llyLeftIcons.setLayoutParams(rlP);
        llyRightIcons.setLayoutParams(rlP1);
    }

    /**
     * Progress is the point's fraction of the range on a 0 to 10000 scale. Example: 10:30 in a
     * 10:00 to 12:00 range gives 0.25, which is 2500. A null entry means finished and gives 10000.
     */
    void updatePlayProgress(CustomPlayBackEntry entry) {
        double dProgress = entry == null ? 1 : (entry.getTime() - startTime) / (double) (endTime - startTime);
        int progress = new Double(dProgress * 10000).intValue();
        mProgressBar.setProgress(progress);
    }

    /**
     * Inverse of updatePlayProgress: it maps a 0 to 10000 position back to an epoch-ms time within
     * the range.
     */
    private long getSeektime(int progress) {
        return Float.valueOf((progress / 10000f) * (endTime - startTime)).longValue() + startTime;
    }

    /**
     * Blocks the step chain until a data reply sets mCanPlay again.
     */
    void iniThreadData() {
        mCanPlay = false;
        lastTime = System.currentTimeMillis();
    }

    /**
     * Each call posts one step delayed by speedTime, and each doPlayback call posts the next,
     * forming a chain. While mCanPlay is false (data loading or cleared), a pending replay request
     * is the only thing that can run.
     */
    void doPlaybackDelayed() {
        if (!mPlayPause) {
            return;
        }
        if (!mCanPlay) {
            if (mCanReplay) {
                rePlayAgain();
                mCanReplay = false;
            }
            return;
        }

        mTabsTitleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is checked again on execution because a pause, clear or new load may
                // have happened during the delay.
                if (!mCanPlay)
                    return;

                if (!mPlayPause) {
                    return;
                }

                // A step arriving less than speedTime after the last one returns without posting
                // again. If a play press starts a second chain while one is pending, one of the
                // two ends here.
                if (System.currentTimeMillis() - lastTime < speedTime) {
                    return;
                }
                lastTime = System.currentTimeMillis();

                CustomPlayBackEntry entry = mGpsData.pollFirst();
                if (entry == null) {
                    // An empty queue means one of three things: fetch the next page (paged mode),
                    // replay the same range, or finish.
                    if (needGetMoreGpsData) {
                        mCanPlay = false;
                        queryPlaybackData(preGps.getTime(), endTime);
                    } else if (mCanReplay) {
                        mCanReplay = false;
                        rePlayAgain();
                    } else {
                        playbackFinished();
                    }
                    return;
                }
                doPlayback(entry);
            }
        }, speedTime);
    }

    /**
     * The map clear in clearPlay removes POI markers too, so they are rebuilt before the new data
     * is requested.
     */
    private void playNew(long startTime, long endTime) {
        clearPlay();
        showPoi(false, true);
        queryPlaybackData(startTime, endTime);
    }

    private void clearPlay() {
        preGps = null;
        // Dropped because mGoogleMap.clear removes it from the map; updateMarker creates a new one
        // on the next point.
        mMarker = null;
        mGpsData.clear();

        hadGpsData = false;
        iniThreadData();
        playGpsIndex = 0;
        mProgressBar.setProgress(0);
        showTvSeekTime = false;
        tvSeektime.setVisibility(View.GONE);
        tvTotalMileage.setVisibility(View.GONE);
        firstTimeLoadData = true;

        resetPlayPause(false);
        mMileage = 0;
        totalMileage = 0;
        mCanReplay = false;

        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }

    }

    /**
     * Replays the whole range, ignoring any earlier seek position.
     */
    private void rePlayAgain() {
        playNew(startTime, endTime);
    }

    private void queryDeviceIniInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        params.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
    }

    /**
     * The first point only places the marker and progress. From the second point on, the distance
     * from preGps is added to mMileage before the marker moves.
     */
    private void doPlayback(CustomPlayBackEntry entry) {
        if (preGps == null) {
            preGps = entry;
            updateMarker(preGps);
            updatePlayProgress(preGps);
            doPlaybackDelayed();
            return;
        }

        // The distance is added even for drift-filtered points, which only skip the marker move.
        mMileage += CommonUtils.getDistance(preGps.getLat(), preGps.getLng(),
                entry.getLat(), entry.getLng());
        // points caught by the drift filter do not move the marker
        if (!CalculateUtil.needDriftFilter(mShareData, entry.getSpeed())) {
            updateMarker(entry);
        }
        updatePlayProgress(entry);
        preGps = entry;
        doPlaybackDelayed();
    }

    /**
     * Animates the marker on the UI thread's handler over speedTime ms, with frames about 5 ms
     * apart (about 20 frames at 100 ms). It ends by snapping to the exact target.
     */
    public void moveMarker(final Marker marker, final LatLng finalPosition) {
        final LatLng startPosition = marker.getPosition();

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float durationInMs = speedTime;

        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                // Straight-line blend of latitude and longitude by elapsed fraction t.
                LatLng currentPosition = new LatLng(
                        startPosition.latitude * (1 - t) + finalPosition.latitude * t,
                        startPosition.longitude * (1 - t) + finalPosition.longitude * t);
                marker.setPosition(currentPosition);

                if (t < 1) {
                    handler.postDelayed(this, 5);
                } else {
                    marker.setPosition(finalPosition);
                }
            }
        });
    }

    /**
     * Ends a run: the camera moves to the marker, the end marker is added and a summary dialog
     * shows the range and the distance played. Counters, the top panel, progress (set to full) and
     * the play button are then reset, so pressing play again replays the range.
     */
    private void playbackFinished() {
        if (mMarker != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
        }
        firstTimeLoadData = true;
        addMarkerOfEnd();
        String allInfo = "";
        // After a seek, the summary starts at the seek time, because only that part was played.
        allInfo += getStrByResId(R.string.beginTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(
                seekTime > 0 ? seekTime : startTime, this)) + "\n";
        allInfo += getStrByResId(R.string.endTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(
                endTime, this)) + "\n";
        allInfo += getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(
                this, mMileage) + "\n";
        CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(allInfo).setLeftBtnGone().setRightBtnText("OK");
        dialog.showDialog();
        mMileage = 0;
        seekTime = 0;
        playedNumber = 0;
        showInfoWindow = true;
        hideTopRunView();
        updatePlayProgress(null);
        findViewById(R.id.play_pause).setSelected(false);
    }

    /**
     * Keeps the play button's selected state in step with mPlayPause.
     */
    private void resetPlayPause(boolean start) {
        findViewById(R.id.play_pause).setSelected(start);
        mPlayPause = start;
    }

    /**
     * The back view closes the screen.
     */
    public void iniTitleViews() {
        mTabsBackView = findViewById(R.id.tabs_back);
        mTabsTitleTv = findViewById(R.id.tabs_title);
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView1 = findViewById(R.id.tabs_right1);
        mTabsRightTextView = findViewById(R.id.tabs_right_tv);

        if (mTabsBackView != null) {
            mTabsBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Returns a cached address, or null after sending a request whose reply reaches handleAddress.
     * A null result leaves the stop marker title unchanged in handleStopMarkerInfo.
     */
    private String loadDataAddress(double lat, double lng) {
        HashMap<String, String> info = new HashMap<>();
        String latlng = lat + "," + lng;
        Log.i(TAG, "##Loading address:" + latlng);
        String cacheAddress = AddressCache.get(latlng);
        if (!TextUtils.isEmpty(cacheAddress)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            return cacheAddress;
        }
        info.put("latlng", latlng);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, info));
        Log.i(TAG, "Address provider:" + geoCodingProvider);
        return null;
    }

    /**
     * The test is strictly greater than, so a speed equal to the limit draws green.
     */
    private int getGpsLineColor(int overspeed, double currSpeed) {
        return currSpeed > overspeed ? Color.RED : Color.GREEN;
    }
}
