/*
 * Shows one tracked device live on a Google map: its marker and status text, a coloured path
 * between successive reports, its street address, points of interest and the user's own position.
 * When the map is ready, onMapReady asks the server for the device's details; that reply seeds
 * mDeviceEntry, lastPoint and nowPoint and starts a repeating countdown. Near the end of each
 * countdown a track query is sent, and each reply moves nowPoint, redraws the marker and adds one
 * line segment from lastPoint. Every server reply comes back through onResponse, which picks a
 * handler by the request URL. Popups let the user switch device, which clears the map and starts
 * over, or share the location; supplier details are cached per customer and shown in a dialog.
 */
package com.lanvevan.tracker.ui.Device;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.model.ServerInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DeviceListViewFragment;
import com.lanvevan.tracker.ui.common.ImageShowActivity;
import com.lanvevan.tracker.ui.common.OnPopupAction;
import com.lanvevan.tracker.ui.common.OnPopupDeviceListClick;
import com.lanvevan.tracker.ui.fragment.ShareLocationFragment;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceTrackActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, LocationListener, OnPopupDeviceListClick {
	/**
	 * Business customer id from the launching intent, handed to the device-list popup so it can
	 * load that customer's devices.
	 */
	private long customerIdforBusiness = 0;
	private String deviceName;
	private String uriDeviceImage;
	private TextView tvRefreshTimer;
	private LinearLayout llyExpireTips;
	private TextView tvExpireTips;
	private TextView tvContactSupplier;
	/**
	 * The one live RefreshCountDownTimer; startTimer cancels any old one before replacing it, so
	 * only one countdown runs.
	 */
	private CountDownTimer timer;

	/**
	 * Created on first use by showPopupDeviceSelect and reused after that.
	 */
	private PopupWindow DeviceListPopupWindow;
	private PopupWindow sharePopupWindow;
	/**
	 * Set as the snippet of every POI marker so those markers can be told apart from the device
	 * marker.
	 */
	private static final String POI_WORD = "#POI#";

	public DeviceAndGpsoneEntry mDeviceEntry = null;
	private int trackInterval; //轨迹刷新时间

	// 自己的位置
	private Location mLocation = null;
	/**
	 * Created in onMapReady, so the location methods that use it assume the map is already ready.
	 */
	FusedLocationProviderClient providerClient = null;
	private GoogleMap mGoogleMap = null;
	private TileOverlay tileOverlay;
	/**
	 * Recentres the camera on every location in each batch it receives; it is built in onCreate
	 * and removed by stopLocationUpdates and onLocationChanged.
	 */
	private LocationCallback locationCallback = null;
	/**
	 * Set when the user taps the locate button so that the next onLocationChanged fix also moves
	 * the camera; that method clears it after one use.
	 */
	private boolean mMoveLocation = false;

	/**
	 * The single device marker; updateMarker creates it when null and updates it in place
	 * otherwise, and changedDevice resets it after clearing the map.
	 */
	private Marker mMarker = null;
	/**
	 * Markers drawn for poiList, in list order; null means none have been drawn since start or
	 * since the last device switch.
	 */
	private List<Marker> poiMarkerList = null;

	/**
	 * The device-info reply sets both points to the same parsed object, so the first track reply
	 * draws its segment from the position in the device info.
	 */
	private DeviceAndGpsoneEntry lastPoint; //上一个包的数据
	private DeviceAndGpsoneEntry nowPoint;  //当前包数据

	/**
	 * Null until the first POI reply arrives; after that it is never null, though it may be empty.
	 */
	private List<PoiListEntry.RecordBean> poiList = null;
	private int deviceId = 0;

	/**
	 * 0 means nothing has loaded yet, -1 means refreshing has stopped and queryTrackData returns
	 * at once, and any other value is the time in milliseconds when refreshTask last sent a query.
	 */
	private long lastLoadTime = 0; //上次加载时间点
	private static final String TAG = "DeviceTrackActivity";
	private LinearLayout llyDeviceImage;

	public View mTabsBackView;
	public View mTabsTitleTv;
	public View mTabsRightTextView;
	public View mTabsRightView;
	public View mTabsRightView1;
	/**
	 * The "lat,lng" key of the last address request or cache hit; it is cleared whenever the
	 * geocoding provider switches.
	 */
	private String lastAddressLatLng = "";
	private String address = null; //当前地理位置

	private DeviceAndGpsoneEntry.RecordBean deviceEntryFromExtra;
	/**
	 * Switched between "GOOGLE" and "BAIDU" by handleAddress; loadDataAddress only logs it.
	 */
	private String geoCodingProvider = "GOOGLE";
	/**
	 * Counts BAIDU address replies since the last switch; it wraps back to 0 at 10.
	 */
	private int baiduGeoCount = 0;

	private int googleMapType = MapUtil.MAP_TYPE_NORMAL;

	/*
	command：指令下发入口
	playback：历史轨迹入口
	navigation：导航到当前坐标，(接Google 地图)
	streetView：跳转Google Map街景
	quickGeoFence：快速设围栏，需要二次确认
	poi: 点击poi图标，显示所有poi列表，再次点击隐藏掉poi列表
	 */
	private double latFromExtra = 0;
	/**
	 * Together with latFromExtra, the start position from the intent; 0 means none was given, and
	 * onMapReady only moves the camera when both values are non-zero.
	 */
	private double lngFromExtra = 0;
	private boolean showExpireTips = false;
	/**
	 * Kept so that a granted phone permission (request code 1) can go on with the call it was
	 * asked for.
	 */
	private CustomerSupplierDialog dialog = null; //显示联系供应商信息的弹出框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so deviceId and deviceName are set before the
		// base class setup runs.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceId = bundle.getInt("deviceid");
			deviceName = bundle.getString("devicename");
			lngFromExtra = bundle.getDouble("lng");
			latFromExtra = bundle.getDouble("lat");
			customerIdforBusiness = bundle.getLong("customerIdforBusiness");
		}

		super.onCreate(savedInstanceState);
		// The map loads asynchronously, so most map work waits for onMapReady; onClick ignores
		// every tap until then.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_track);
		mapFragment.getMapAsync(this);
		// The refresh interval in seconds, which startTimer uses to size the countdown.
		trackInterval = SettingsUtil.getTrackingInterval(mShareData);
		showExpireTips = SettingsUtil.isShowExpireTips(mShareData);

		// This callback is only ever passed to removeLocationUpdates in the code shown here;
		// single fixes come from locationSelf instead.
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					return;
				}
				for (Location location : locationResult.getLocations()) {
					mLocation = location;
					updateToNewLocation(mLocation);
				}
			}
		};
	}

	@Override
	protected void iniData() {
		super.iniData();
	}

	/**
	 * Sets the layout and wires every button to onClick; the title shows deviceName, which
	 * onCreate read earlier.
	 */
	@Override
	protected void iniView() {
		setContentView(R.layout.activity_device_track);

		TextView tvDeviceName = findViewById(R.id.tabs_title);
		tvDeviceName.setText(deviceName);

		mTabsRightView = findViewById(R.id.tabs_right);
		mTabsRightView.setVisibility(View.VISIBLE);
		mTabsBackView = findViewById(R.id.tabs_back);
		setOnClickByView(mTabsBackView);

		tvRefreshTimer = findViewById(R.id.tv_refreshtimer);
		setOnClickByView(findViewById(R.id.map_jiaotong_iv));
		setOnClickByView(findViewById(R.id.map_location_iv));
		setOnClickByView(findViewById(R.id.map_weixing_iv));
		setOnClickByView(findViewById(R.id.map_zoom_down_iv));
		setOnClickByView(findViewById(R.id.map_zoom_up_iv));

		setOnClickByView(findViewById(R.id.iv_command));
		setOnClickByView(findViewById(R.id.iv_playback));
		setOnClickByView(findViewById(R.id.iv_navigation));
		setOnClickByView(findViewById(R.id.map_streetview_iv));
		setOnClickByView(findViewById(R.id.map_quick_geofence_iv));
		setOnClickByView(findViewById(R.id.iv_poi));
		setOnClickByView(findViewById(R.id.iv_header));
		setOnClickByView(findViewById(R.id.lly_expiretips));
		setOnClickByView(findViewById(R.id.nav_title));

		mTabsTitleTv = findViewById(R.id.tabs_title);
		setOnClickByView(findViewById(R.id.iv_share_location));
		// The share button stays hidden unless the user setting enables it.
		if(SettingsUtil.getShowShareLocationShortcut(mShareData)){
			findViewById(R.id.iv_share_location).setVisibility(View.VISIBLE);
		}

		llyExpireTips = findViewById(R.id.lly_expiretips);
		llyDeviceImage = findViewById(R.id.lly_header);
		tvExpireTips = findViewById(R.id.tv_expiretips);

		tvContactSupplier = findViewById(R.id.tv_contactsupplier);
		tvContactSupplier.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //添加下划线
		tvContactSupplier.getPaint().setAntiAlias(true); //抗锯齿效果
	}

	public void setOnClickByView(View v)   //封装，设置View的点击事件
	{
		v.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity returns, the POI button state is brought back in line with the
		// stored setting and the POI list is fetched again.
		findViewById(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
		showPoi(true, true); //每次显示都重新加载poi列表
	}

	@Override
	protected void onPause() {
		super.onPause();
		//离开页面时，保证刷新才暂停
		if (lastLoadTime > 0) {
			// The stop flag only replaces a real load timestamp; a value of 0, meaning never
			// loaded, is left alone.
			lastLoadTime = -1;
		}
	}

	@Override
	public void onTitleLeftListener(View v) {
		onBackPressed();
	}

	/**
	 * Another way to wire the title bar, in which the back arrow finishes the activity without
	 * going through onBackPressed.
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
	 * Centres the camera on the device at zoom 15; it reads mDeviceEntry, so it is only called
	 * once the device-info reply has set it.
	 */
	private void iniGZUi() {
		LatLng latLng = new LatLng(mDeviceEntry.getRecord().getLat(), mDeviceEntry.getRecord().getLng());
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
	}

	/**
	 * Throttles track queries to at most one every 10 seconds: the first run (lastLoadTime 0)
	 * queries at once, later runs wait until more than 10000 ms have passed, and it does nothing
	 * at all once lastLoadTime is -1.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			final long now = System.currentTimeMillis();
			if (lastLoadTime == -1) { //本页面已经不可见时，停止刷新
				return;
			}

			if (lastLoadTime == 0 || (now - lastLoadTime) > 10 * 1000) {
				lastLoadTime = now;
				queryTrackData();  //查询轨迹数据/设备状态数据
			}
		}
	};

	/**
	 * 更新地图覆盖物
	 */
	private void updateMarker() {
		// Needs both the latest point and the device info, because the overspeed limit and icon
		// type come from mDeviceEntry and not from the track point.
		if (nowPoint == null || mDeviceEntry == null)
			return;

		long servertime = nowPoint.getRecord().getServertime();
		LatLng latLng = new LatLng(nowPoint.getRecord().getLat(), nowPoint.getRecord().getLng());
		int markerImgId;
		// Asks for the address of every update; a cached address shows at once, otherwise the
		// reply arrives later through onResponse.
		loadDataAddress(latLng.latitude, latLng.longitude);

		StringBuffer sb = new StringBuffer();


		// The status code combines timestamps, speed against the device's overspeed limit,
		// validity, idle state and icon type; it chooses both the status text and the marker icon.
		int status = DeviceUtil.getStatus(nowPoint.getRecord().getSystime(), nowPoint.getRecord().getHearttime(), servertime, nowPoint.getRecord().getSpeed(), mDeviceEntry.getRecord().getOverspeed(), nowPoint.getRecord().isValidate(), nowPoint.getRecord().getEngineidlestatus(), nowPoint.getRecord().getIcontype());
		String strStatus = DeviceUtil.getStatusInfoTxt(status, nowPoint, this);

		LogUtil.e(status + "----" + strStatus);

		// These overrides win over the computed status text: an invalid record always reads as
		// expired, and a speed of -9 reads as unactivated.
		if (!nowPoint.getRecord().isValidate()) {
			strStatus = getStrByResId(R.string.expired);
		} else if (nowPoint.getRecord().getSpeed() == -9) {
			strStatus = getStrByResId(R.string.unactivated);
		}

		sb.append(getString(R.string.status) + ":" + strStatus);
		sb.append("\n");
		sb.append(getString(R.string.time) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(nowPoint.getRecord().getHearttime(), this)));
		if (nowPoint.getRecord().getDriverinfo() != null && !TextUtils.isEmpty(nowPoint.getRecord().getDriverinfo().getId()) && !TextUtils.isEmpty(nowPoint.getRecord().getDriverinfo().getName())) {
			sb.append("\n");
			sb.append(getStrByResId(R.string.driverName) + ":" + nowPoint.getRecord().getDriverinfo().getName());
			sb.append("\nID:" + nowPoint.getRecord().getDriverinfo().getId());
		}
		// Only acc status 1 or 0 adds an engine line; any other value leaves it out.
		if (nowPoint.getRecord().getAccstatus() == 1) {
			sb.append("\n");
			sb.append(getString(R.string.engine) + ":");
			sb.append(getStrByResId(R.string.on));
			// The time in the current state is servertime minus acctime, and it is shown only when
			// acctime is set and the device is not offline.
			sb.append(nowPoint.getRecord().getAcctime() > 0 && status != DeviceUtil.STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(servertime - nowPoint.getRecord().getAcctime(), this) + ")" : "");
		} else if (nowPoint.getRecord().getAccstatus() == 0) {
			sb.append("\n");
			sb.append(getString(R.string.engine) + ":" + getString(R.string.off));
			sb.append(nowPoint.getRecord().getAcctime() > 0 && status != DeviceUtil.STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(servertime - nowPoint.getRecord().getAcctime(), this) + ")" : "");
		}

		//电池状态
		if (!TextUtils.isEmpty(nowPoint.getRecord().getBattery())) {
			sb.append("\n");
			sb.append(getStrByResId(R.string.battery) + ":" + nowPoint.getRecord().getBattery());
		}

		// A value of -1 means the vehicle reports no air-conditioner state; any other value is
		// treated as on when it is 1 and off otherwise.
		if (nowPoint.getRecord().getAirconditionstatus() != -1) {
			sb.append("\n");
			if (nowPoint.getRecord().getAirconditionstatus() == 1) {
				sb.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.on));
			} else {
				sb.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.off));
			}
			sb.append(nowPoint.getRecord().getAirconditiontime() > 0 && status != DeviceUtil.STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(servertime - nowPoint.getRecord().getAirconditiontime(), this) + ")" : "");
		}

		//油量状态
		if (!TextUtils.isEmpty(nowPoint.getRecord().getFuel())) {
			sb.append("\n");
			sb.append(getStrByResId(R.string.fuel) + ":");
			// A fuel value containing "%" (after its first character) is shown as it is; otherwise
			// it must parse as a number, which is shown as a volume with the percentage added when
			// one is present.
			if (nowPoint.getRecord().getFuel().indexOf("%") > 0) {
				sb.append(nowPoint.getRecord().getFuel());
			} else {
				sb.append(CalculateUtil.getVolumeDisplay(this, Double.parseDouble(nowPoint.getRecord().getFuel())));
				if (!TextUtils.isEmpty(nowPoint.getRecord().getFuelpercentage())) {//显示油量百分比
					sb.append("(");
					sb.append(nowPoint.getRecord().getFuelpercentage());
					sb.append(")");
				}
			}
			if (nowPoint.getRecord().getFueltime() > 0) {
				sb.append("(");
				sb.append(DateUtil.getStringTimeByLong(nowPoint.getRecord().getFueltime(), this));
				sb.append(")");
			}
		} else {
			// With no fuel value, the percentage is printed only if it contains "%", but the
			// reading time is still added when it is set.
			if (!TextUtils.isEmpty(nowPoint.getRecord().getFuelpercentage())) {
				sb.append("\n");
				sb.append(getStrByResId(R.string.fuel) + ":");

				if (nowPoint.getRecord().getFuelpercentage().indexOf("%") > 0) {
					sb.append(nowPoint.getRecord().getFuelpercentage());
				}
				if (nowPoint.getRecord().getFueltime() > 0) {
					sb.append("(");
					sb.append(DateUtil.getStringTimeByLong(nowPoint.getRecord().getFueltime(), this));
					sb.append(")");
				}
			}
		}

		// Each state is added with a leading ", ", and substring(2) later removes the first one;
		// for example defence 1 and door 0 give ", Arming, Door closed", shown as "Arming, Door
		// closed".
		StringBuilder sb2 = new StringBuilder();
		boolean hasStatus = false;
		if (nowPoint.getRecord().getDefencestatus() != -1) {
			sb2.append(", ");
			if (nowPoint.getRecord().getDefencestatus() == 1) {
				sb2.append(getString(R.string.arming));
			} else {
				sb2.append(getString(R.string.disarming));
			}
			hasStatus = true;
		}

		if (nowPoint.getRecord().getDoorstatus() != -1) {
			sb2.append(", ");
			if (nowPoint.getRecord().getDoorstatus() == 1) {
				sb2.append(getString(R.string.doorOpen));
			} else {
				sb2.append(getString(R.string.doorClosed));
			}
			hasStatus = true;
		}

		// Oil/power state adds text only when it is 0 (engine disabled); 1 adds nothing.
		if (nowPoint.getRecord().getOilpowerstatus() != -1) {
			if (nowPoint.getRecord().getOilpowerstatus() == 0) {
				sb2.append(", ");
				sb2.append(getString(R.string.engineDisabled));
				hasStatus = true;
			}
		}

		if (nowPoint.getRecord().getChargestatus() != -1) {
			sb2.append(", ");
			if (nowPoint.getRecord().getChargestatus() == 1) {
				sb2.append(getString(R.string.charging));
			} else {
				sb2.append(getString(R.string.notCharging));
			}
			hasStatus = true;
		}

		// hasStatus is set exactly when sb2 has text, so substring(2) always has a leading
		// separator to remove.
		if (hasStatus) {
			sb.append("\n");
			sb.append(sb2.substring(2));
		}

		// A negative external power value hides the line; otherwise it shows with one decimal, for
		// example 12.46 becomes "12.5V".
		if (nowPoint.getRecord().getExternalpower() >= 0) {
			sb.append("\n");
			sb.append(getString(R.string.exVoltage) + ":" + String.format("%.1fV", nowPoint.getRecord().getExternalpower()));
		}

		// Each temperature string must parse as a double; the readings are joined with commas and
		// share a single reading time.
		if (nowPoint.getRecord().getTemperaturelist() != null && nowPoint.getRecord().getTemperaturelist().size() > 0) {
			sb.append("\n");
			StringBuilder sbTemperature = new StringBuilder();
			for (int i = 0; i < nowPoint.getRecord().getTemperaturelist().size(); i++) {
				sbTemperature.append(CalculateUtil.getTemperatureUnitDisplay(this, Double.parseDouble(nowPoint.getRecord().getTemperaturelist().get(i))));
				if (i != nowPoint.getRecord().getTemperaturelist().size() - 1) {
					sbTemperature.append(",");
				}
			}

			sb.append(getStrByResId(R.string.temperature) + ":" + sbTemperature.toString());
			if (nowPoint.getRecord().getTemperaturetime() > 0) {
				sb.append("(");
				sb.append(DateUtil.getStringTimeByLong(nowPoint.getRecord().getTemperaturetime(), this));
				sb.append(")");
			}
		}

		if (!TextUtils.isEmpty(nowPoint.getRecord().getHumidity())) {
			sb.append("\n");
			sb.append(getString(R.string.humidity) + ":" + nowPoint.getRecord().getHumidity());
		}

		// The odometer line appears only when the value is above zero, and the value is divided by
		// 1000 before getMileageDisplay formats it.
		if (nowPoint.getRecord().getOdometer() > 0) {
			sb.append("\n");
			sb.append(getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(this, nowPoint.getRecord().getOdometer() / 1000));
		}

		// Today's mileage uses >= 0, so a zero value still shows; a negative value hides the line.
		if (nowPoint.getRecord().getTodaymileage() >= 0) {
			sb.append("\n");
			sb.append(getStrByResId(R.string.todaymileage) + ":" + CalculateUtil.getMileageDisplay(this, nowPoint.getRecord().getTodaymileage() / 1000));
		}

		// The distance to the user is shown only after a position has been obtained from
		// locationSelf or the location callbacks.
		if (mLocation != null) {
			sb.append("\n");
			sb.append(getString(R.string.distance) + ":" + ItStringUtil.formatDistance(CommonUtils.getDistance(mLocation.getLatitude(), mLocation.getLongitude(), latLng.latitude, latLng.longitude)) + "km");
		}

		// The icon depends on status, icon type, acc status and idle state, so it is worked out
		// again on every update.
		markerImgId = MarkerIconUtil.getMarkerImgId(status, mDeviceEntry.getRecord().getIcontype(), nowPoint.getRecord().getAccstatus(), nowPoint.getRecord().getEngineidlestatus());
		// The first update creates the marker; later updates only swap its icon, because position,
		// title and rotation are set below in both cases.
		if (mMarker == null) {
			MarkerOptions option = new MarkerOptions();
			option.infoWindowAnchor(0.5f, 0.5f);
			option.position(latLng);
			option.title(sb.toString());
			option.icon(BitmapDescriptorFactory.fromResource(markerImgId));
			mMarker = mGoogleMap.addMarker(option);
			mMarker.showInfoWindow();
			// If the info window did not open right after the marker was added, it is tried again
			// 10 ms later.
			if (!mMarker.isInfoWindowShown()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mMarker.showInfoWindow();
					}
				}, 10);
			}
		} else {
			mMarker.setIcon(BitmapDescriptorFactory.fromResource(markerImgId));
		}

		// Icons that do not rotate are pinned at their bottom centre; rotating icons turn by the
		// course and pivot on their centre.
		if (!MarkerIconUtil.deviceIconNeedRotateOnMap(mDeviceEntry.getRecord().getIcontype(), markerImgId)) { //无需旋转的图标
			mMarker.setRotation(0);
			mMarker.setAnchor(0.5f, 1f);
		} else {
			mMarker.setRotation(nowPoint.getRecord().getCourse());
			mMarker.setAnchor(0.5f, 0.5f);
		}

		mMarker.setPosition(latLng);
		mMarker.setTitle(sb.toString());
		// The map-click listener toggles showInfoWindow, so the user can keep the info window from
		// reopening on every refresh.
		if (showInfoWindow) {
			mMarker.showInfoWindow();
		}
		// The camera pans only when the device moves outside the visible area, so the user's own
		// panning and zoom stay put while the device is in view.
		if (!mGoogleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		}
	}

	/**
	 * The header image is hidden when there is no current point or no vehicle picture; otherwise
	 * it loads asynchronously into iv_header.
	 */
	private void updateDeviceImage() {
		if (nowPoint == null) {
			hideDeviceImage();
			return;
		}

		// uriDeviceImage is never null after this line, which the iv_header click relies on;
		// before the first call it is still null.
		uriDeviceImage = ItStringUtil.safeToString(mDeviceEntry.getRecord().getVehiclepicture());
		if (uriDeviceImage.isEmpty()) {
			hideDeviceImage();
			return;
		}

		ImageView ivHeader = findViewById(R.id.iv_header);
		ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(uriDeviceImage), ivHeader, ImageOptions.getHeaderOptions(10));
		showDeviceImage();
	}

	private void showDeviceImage() {
		// The panel is only made visible again from INVISIBLE, the state that hideDeviceImage
		// sets.
		if (llyDeviceImage.getVisibility() == View.INVISIBLE) {
			llyDeviceImage.setVisibility(View.VISIBLE);
		}
	}

	private void hideDeviceImage() {
		llyDeviceImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggled by each tap on the map; while it is false, updateMarker does not reopen the info
	 * window.
	 */
	private boolean showInfoWindow = true;

	@Override
	public void onClick(View v) {
		Log.i("tag", "mmmclick");
		// Until onMapReady has run, every button is ignored, including back.
		if (mGoogleMap == null)
			return;

		switch (v.getId()) {
			case R.id.map_quick_geofence_iv: //快速设置围栏
				quicklySetGeoFence();
				break;
			case R.id.map_location_iv:
				mMoveLocation = true;
				//判断权限
				startLocation();
				break;
			case R.id.map_zoom_up_iv:
				mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
				break;
			case R.id.map_zoom_down_iv:
				mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
				break;
			case R.id.map_jiaotong_iv:
				// The button's selected state and the traffic layer are toggled separately, so
				// they only match if both start in the same state.
				v.setSelected(!v.isSelected()); //切换状态
				mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled()); //交通状况
				break;
			case R.id.map_weixing_iv:
				v.setSelected(!v.isSelected());
				// MapUtil works out the next map type from the current one and the topo overlay,
				// and returns it so it can be stored.
				googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
				break;
			case R.id.tabs_back:
				finish();
				break;
			case R.id.iv_navigation:
				this.toNavigation();
				break;
			case R.id.iv_command:
				this.toCommandPage();
				break;
			case R.id.map_streetview_iv:
				this.toStreetViewPage();
				break;
			case R.id.iv_playback:
				this.toPlaybackPage();
				break;
			case R.id.iv_poi:
				v.setSelected(!v.isSelected());
				SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
				showPoi(false, false);
				break;
			case R.id.iv_share_location:
				showShareLocation();
				break;
			case R.id.iv_header:
				// Opens the full-size picture only when updateDeviceImage found one.
				if (!uriDeviceImage.isEmpty()) {
					//显示设备图片
					Intent intent = new Intent(this, ImageShowActivity.class);
					intent.putExtra("path", uriDeviceImage);
					this.startActivity(intent);
				}
				break;
			case R.id.lly_expiretips:
				handleContactSupplier(); //联系供应商逻辑处理
				break;
			case R.id.nav_title:
				showPopupDeviceSelect();
				break;
		}
	}

	/**
	 * A manual refresh: it cancels any track request still running under the "queryTrackData" tag,
	 * so replies cannot pile up, asks again and restarts the countdown.
	 */
	public void onTitleRightListener(View v) {
		mProssDialog.show();
		mOkgoUtil.cancleByTag("queryTrackData");
		queryTrackData();
		startTimer();
	}

	/**
	 * Hands off to the Google Maps app for turn-by-turn navigation to the device; if that app is
	 * missing, it points the user to the store.
	 */
	private void toNavigation() {
		if (!CommonUtils.checkGoogleMapExist(this)) {
			this.showAppGoogleMapsInMarket();
		} else {
			if (mDeviceEntry != null) {
				if (mDeviceEntry.getRecord() != null) {
					// Builds "google.navigation:q=lat,lng" from the device-info position, which is
					// not the latest track point.
					String params = "q=" + mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng() + "";
					Uri uri = Uri.parse("google.navigation:" + params);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setPackage("com.google.android.apps.maps");
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Asks for confirmation before creating a fence; nothing happens while the device info has not
	 * loaded.
	 */
	private void quicklySetGeoFence() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if (mDeviceEntry != null) {
			if (mDeviceEntry.getRecord() != null) {
				final long deviceId = mDeviceEntry.getRecord().getDeviceid();
				alert.setMessage(String.format(getStrByResId(R.string.quickNewFenceTipsAndroid), mDeviceEntry.getRecord().getDevicename()));
				alert.setTitle(getStrByResId(R.string.confirm));
				alert.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						queryQuickSetGeoFence(deviceId);
					}
				});
				alert.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alert.create().show();
			}
		}
	}

	/**
	 * Sends a fence request for the given device with the time-zone offset in minutes; the success
	 * toast comes from onResponse.
	 */
	private void queryQuickSetGeoFence(long deviceId) { //快速设置围栏，deviceId当前设备id
		mProssDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceid", "" + deviceId);
		// The fence radius is fixed at 300.
		params.put("radius", "300");
		params.put("tzOffset", "" + DateUtil.getTimeZoneMinutes());
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, params));
	}

	/**
	 * Both branches end in locationSelf once a location permission is granted: locationSelf asks
	 * for permission itself when none is held, and askForLocationPermission calls it straight away
	 * when permission is already there.
	 */
	public void startLocation(){
		LogUtil.e("地图应用开始定位.....");
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			locationSelf(true);
			return;
		}
		askForLocationPermission();
	}

	/**
	 * Request code 2 ties the system reply to the location case in onRequestPermissionsResult.
	 */
	public void askForLocationPermission() {
		String[] permission = new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		};
		if(PermissionUtil.checkPermission(this, permission)){
			locationSelf(true);
		}else{
			PermissionUtil.askPermissions(this,2,permission);
		}
	}

	/**
	 * Code 2 is location and code 1 is the phone permission for calling the supplier; only the
	 * first entry of grantResults is checked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2: //定位权限
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					locationSelf(true);
				}
				break;
			case 1: //电话权限
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The dialog field holds the supplier dialog that asked for phone permission,
					// so the call goes ahead in it.
					if(dialog != null){
						dialog.realCall(); //联系供应商， 电话授权
					}
				}else{
					PermissionUtil.showMissingPermissionDialog(this);
				}
				break;
		}
	}

	/**
	 * Turns on the my-location layer and reads the last known fix into mLocation; the camera moves
	 * only when updateCamera is true, and onMapReady passes false so the fix only feeds the
	 * distance line.
	 */
	@SuppressWarnings("MissingPermission")
	public void locationSelf(Boolean updateCamera){
		if(PermissionUtil.checkLocationPermission(this)){
			if(mGoogleMap != null){
				mGoogleMap.setMyLocationEnabled(true);
			}
			// getLastLocation can give null, for example when no fix has been recorded yet; in
			// that case only a log line is written.
			Task<Location> locationResult = providerClient.getLastLocation();
			locationResult.addOnSuccessListener(this, location -> {
				if (location != null) {
					mLocation = location;
					if(updateCamera){
						updateToNewLocation(mLocation);
					}
				} else {
					Log.d(TAG, "location fail");
				}
			});
		}else{
			askForLocationPermission();
		}
	}

	/**
	 * Needs providerClient, so it is only valid after onMapReady.
	 */
	private void stopLocationUpdates() {
		providerClient.removeLocationUpdates(locationCallback);
	}

	/**
	 * Draws one segment from p1 to p2, red when p2's speed is above the device's overspeed limit
	 * and green otherwise; if p1 is missing, the polyline has just one point.
	 */
	private void addLine(DeviceAndGpsoneEntry p1, DeviceAndGpsoneEntry p2) {
		PolylineOptions option = new PolylineOptions();
		if (p1 != null && p1.getRecord() != null) {
			option.add(new LatLng(p1.getRecord().getLat(), p1.getRecord().getLng()));
		}
		if (p2 != null && p2.getRecord() != null) {
			option.add(new LatLng(p2.getRecord().getLat(), p2.getRecord().getLng()));
			if (mDeviceEntry != null && mDeviceEntry.getRecord() != null && p2.getRecord().getSpeed() > mDeviceEntry.getRecord().getOverspeed()) {  //当前速度大于限制速度，绘制红线
				option.color(getResources().getColor(R.color.red));
			} else { //否则绘制绿线
				option.color(getResources().getColor(R.color.green));
			}
		}
		// The width is 6 pixels, the unit PolylineOptions uses.
		option.width(6);
		mGoogleMap.addPolyline(option);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Returns at once after onDestroy, or after onPause has stopped refreshing, so no new track
	 * requests start.
	 */
	private void queryTrackData() {
		if (lastLoadTime == -1)
			return;

		Log.i(TAG, "#####################QueryTrackData#####################");
		Map<String, String> params = new HashMap<>();
		params.put("deviceid", "" + deviceId);
		params.put("maptype", "GOOGLE");
		// The "queryTrackData" tag lets onTitleRightListener cancel this request before sending it
		// again.
		mOkgoUtil.loadData(this, "queryTrackData", new HttpPackageParams(Constants.Urls.urlDeviceTrack, params));
	}

	/**
	 * The address is looked up by the "lat,lng" text of the coordinates; a cache hit is shown at
	 * once, and a miss always requests urlProtrackAddress, which handleAddress treats as the BAIDU
	 * provider.
	 */
	private void loadDataAddress(double lat, double lng) { //加载车辆地址信息
		Map<String, String> params = new HashMap<>();
		String latlng = lat + "," + lng;
		String address = AddressCache.get(latlng);
		// Empty addresses are never cached, so an empty result means a miss and leads to a
		// request.
		if (!TextUtils.isEmpty(address)) {
			Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
			showAddress(address);
			lastAddressLatLng = latlng;
			return;
		}
		params.put("latlng", latlng);  //浮点数逗号分隔，纬度在前
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlProtrackAddress, params));

		Log.i(TAG, "Address provider:" + geoCodingProvider);
		lastAddressLatLng = latlng;
	}

	/**
	 * Takes a single fix: the camera moves only when the locate button asked for it, and location
	 * updates are removed after the first non-null fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		LogUtil.e("地图应用进入定位回调.....");
		if (location != null) {
			mLocation = location;
			if (mMoveLocation) {
				updateToNewLocation(mLocation);
				mMoveLocation = false;
			}
			providerClient.removeLocationUpdates(locationCallback);
		} else {
			LogUtil.e("地图应用定位失败.....");
		}
	}

	/**
	 * Needs mGoogleMap, which is set in onMapReady.
	 */
	private void updateToNewLocation(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	/**
	 * Sets up the map once it is ready, then starts the first device-info request and reads the
	 * user's position without moving the camera.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		if (PermissionUtil.checkLocationPermission(this)) {
			mGoogleMap.setMyLocationEnabled(true);
		}

		providerClient = LocationServices.getFusedLocationProviderClient(this);

		UiSettings settings = mGoogleMap.getUiSettings();
		// The built-in locate button and rotation are turned off; the layout's own button and a
		// north-up map take their place.
		settings.setMyLocationButtonEnabled(false);
		settings.setRotateGesturesEnabled(false); //禁止旋转手势
		settings.setCompassEnabled(false);
		// Uses a custom window built from view_marker that shows the marker title, which
		// updateMarker fills with the status lines.
		mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				View customInfoContents = LayoutInflater.from(DeviceTrackActivity.this).inflate(R.layout.view_marker, null);
				TextView tv = customInfoContents.findViewById(R.id.marker_content);
				tv.setText(marker.getTitle());
				return customInfoContents;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});

		// Each tap on the map flips showInfoWindow, and reopens the window when it is turned back
		// on.
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				showInfoWindow = !showInfoWindow;
				if (showInfoWindow && mMarker != null) {
					mMarker.showInfoWindow();
				}
			}
		});

		// The topo tile overlay starts hidden; MapUtil.showMap and the map-type button decide when
		// it appears.
		if (Constants.Config.isNordicGPSMap) {
			TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();

			if (tileProvider != null) {
				TileOverlayOptions options = new TileOverlayOptions().tileProvider(tileProvider).zIndex(1);
				tileOverlay = mGoogleMap.addTileOverlay(options);
				tileOverlay.setVisible(false);
			}
		}

		// The saved map type is applied at start, and the map-type button later changes
		// googleMapType.
		googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
		MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);

		// The start position from the intent shows at once, before the device-info reply centres
		// on the device.
		if (latFromExtra != 0 && lngFromExtra != 0) {
			LatLng latLng = new LatLng(latFromExtra, lngFromExtra);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
		}

		// Draws POIs whose list arrived before the map was ready; onResponse skips drawing while
		// mGoogleMap is null.
		if (poiList != null) {
			showPoi(false, true);
		}
		// This request is only sent once the map is ready, because its reply draws straight onto
		// mGoogleMap.
		queryDeviceIniInfo();
		locationSelf(false);
	}

	/**
	 * Every reply with a result code other than 0 only shows an error toast, whatever URL it came
	 * from.
	 */
	@Override
	public void onResponse(String jsonData, Call call, Response response, HttpPackageParams params) {
		super.onResponse(jsonData, call, response, params);
		hideProssDialog();
		if (HttpUtils.getResultByJson(jsonData) != 0) {
			showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonData), this));
			return;
		}

		if (params.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) { //查询设备状态
			// All three fields point to the same parsed object, so the first track segment starts
			// at the device-info position.
			mDeviceEntry = lastPoint = nowPoint = mGson.fromJson(jsonData, DeviceAndGpsoneEntry.class);
			iniGZUi();
			updateMarker();
			updateDeviceImage();
			startTimer();
			showExpireInfo(mDeviceEntry); //设备到期提醒
		} else if (params.getUrl().equals(Constants.Urls.urlDeviceTrack)) {
			// The customer id and the raw track JSON are attached to crash reports before parsing.
			String customerId = "" + GpsApplication.getInstance().getLoginAccountInfo().getCustomerid();
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.setCustomKey("key_customerid", customerId);
			crashlytics.setCustomKey("key_handleConfiguration", jsonData); //保存接口返回数据
			crashlytics.log(jsonData);
			try { //捕获解析异常
				// If parsing, updateMarker or addLine throws, the exception is logged and
				// lastPoint is not advanced. The next segment then starts from the last point that
				// drew successfully.
				nowPoint = mGson.fromJson(jsonData, DeviceAndGpsoneEntry.class);
				updateMarker();
				addLine(lastPoint, nowPoint);
				lastPoint = nowPoint;
			} catch (Exception ex) {
				Log.e(TAG, "Track update failed", ex);
			}
		} else if (params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) { //google 地址解析相关
			handleAddress("GOOGLE", jsonData, params);
		} else if (params.getUrl().equals(Constants.Urls.urlProtrackAddress)) { //百度地址
			handleAddress("BAIDU", jsonData, params);
		} else if (params.getUrl().equals("http://api.map.baidu.com/geocoder/v2/?output=json&pois=1")) { //百度地址
			handleAddress("BAIDU", jsonData, params);
		} else if (params.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
			showShortToast(getString(R.string.success));
		} else if (params.getUrl().equals(Constants.Urls.urlMyProviderInfo)) {
			handleContactSupplierResponse(jsonData, params); //处理联系供应商数据返回
		} else if (params.getUrl().equals(Constants.Urls.urlPoiList)) {
			PoiListEntry entry = mGson.fromJson(jsonData, PoiListEntry.class);
			if (entry != null && entry.getRecord() != null) {
				poiList = entry.getRecord();
				if (poiList == null) {
					poiList = new ArrayList<>();
				}
				// A list that comes before the map is drawn by onMapReady.
				if (mGoogleMap != null) {
					showPoi(false, true);
				}
			}
		}
	}

	/**
	 * The expiry banner shows only when the setting allows it, the device has been online since
	 * ONLINE_BASETIME, and 1 to 30 days are left.
	 */
	private void showExpireInfo(DeviceAndGpsoneEntry deviceEntry) { //显示到期信息
		if (showExpireTips == false) {
			llyExpireTips.setVisibility(View.GONE);
			return;
		}

		if (deviceEntry.getRecord().getOnlinetime() < Constants.ONLINE_BASETIME.getTime()) { //不是在线设备，不显示
			llyExpireTips.setVisibility(View.GONE);
			return;
		}

		// Days left round up; for example 36 hours, or 129,600,000 ms, divided by 86,400,000 gives
		// 1.5, which rounds up to 2 days.
		long intervalTime = deviceEntry.getRecord().getExpiretime() - deviceEntry.getRecord().getServertime();
		if (intervalTime < 0) { //已经过期
			llyExpireTips.setVisibility(View.GONE);
			return;
		}

		double d = 1000 * 60 * 60 * 24;
		// A difference of exactly 0 gives 0 days and hides the banner, the same as more than 30
		// days.
		int day = (int) Math.ceil((intervalTime / 1d) / d);
		if (day <= 0 || day > 30) {
			llyExpireTips.setVisibility(View.GONE);
			return;
		} else { //小于30天，显示
			String strTips = getStrByResId(R.string.deviceExpireDay);
			strTips = strTips.replace("{day}", "" + day);
			tvExpireTips.setText(strTips); //里面有关键字{day}需要转换
			llyExpireTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the device's details and latest position; the reply goes to the urlDeviceAndGpsone
	 * branch of onResponse.
	 */
	private void queryDeviceIniInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceid", ItStringUtil.safeToString(deviceId));
		params.put("maptype", "GOOGLE");
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
	}

	/**
	 * Opens Street View in the Google Maps app at the device-info position, or points the user to
	 * the store if the app is missing.
	 */
	private void toStreetViewPage() {
		if (!CommonUtils.checkGoogleMapExist(this)) {
			this.showAppGoogleMapsInMarket();
		} else {
			if (mDeviceEntry != null) {
				if (mDeviceEntry.getRecord() != null) {
					String params = "cbll=" + mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng() + "";
					Uri uri = Uri.parse("google.streetview:" + params);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setPackage("com.google.android.apps.maps");
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Opens the command page for the current device, passing its id and name.
	 */
	private void toCommandPage() {
		if (mDeviceEntry != null) {
			if (mDeviceEntry.getRecord() != null) {
				long deviceId = mDeviceEntry.getRecord().getDeviceid();
				String deviceName = mDeviceEntry.getRecord().getDevicename();
				//跳转到设备命令页面
				DeviceAndGpsoneEntry.RecordBean device = new DeviceAndGpsoneEntry.RecordBean();
				// The id is narrowed to int because the record bean stores it as an int.
				device.setDeviceid(((int) deviceId));
				device.setDevicename(deviceName);
				Intent intent = new Intent(this, DeviceCmdActivity.class);
				intent.putExtra("deviceid", device.getDeviceid());
				intent.putExtra("devicename", device.getDevicename());
				startActivity(intent);
			}
		}
	}

	/**
	 * The playback page gets the device-info position and the device's id and name.
	 */
	private void toPlaybackPage() {
		if (mDeviceEntry != null && mDeviceEntry.getRecord() != null) {
			Intent intent = new Intent(this, DevicePlaybackActivity.class);
			intent.putExtra("lat", mDeviceEntry.getRecord().getLat());
			intent.putExtra("lng", mDeviceEntry.getRecord().getLng());
			intent.putExtra("deviceid", mDeviceEntry.getRecord().getDeviceid());
			intent.putExtra("devicename", mDeviceEntry.getRecord().getDevicename());
			startActivity(intent);
		}
	}

	/**
	 * Handles one geocoding reply: caches a non-empty address under the request's "latlng" and
	 * switches provider when needed; showAddress at the end runs even for an empty address.
	 */
	private void handleAddress(String provider, String jsonData, HttpPackageParams paramsRequest) {
		String address;
		if (provider.equals("BAIDU")) {
			address = CommonUtils.parseProtrackAddress(jsonData);
			String latlng = paramsRequest.getParams().get("latlng");
			if (!TextUtils.isEmpty(address)) { //只需要缓存非空地址
				AddressCache.put(latlng, address);
			}

			baiduGeoCount++;
			if (baiduGeoCount % 10 == 0) { //每隔10次baidu解析地址，就需要切换到google解析
				baiduGeoCount = 0;
				geoCodingProvider = "GOOGLE";
				lastAddressLatLng = "";
				Log.i(TAG, "Change to Google GeoCoding");
			}
		} else {
			address = CommonUtils.parseGoogleAddress(jsonData);

			// An empty Google result switches to BAIDU and asks again for the same coordinates
			// through loadDataAddress.
			if (TextUtils.isEmpty(address)) { //geoCodingProvider == "GOOGLE"
				geoCodingProvider = "BAIDU";
				baiduGeoCount = 0;
				lastAddressLatLng = "";
				Log.i(TAG, "Change to Baidu GeoCoding");

				// The coordinates are taken back from the request's "latlng" text, latitude first,
				// so the second request matches the first.
				String[] latlng = paramsRequest.getParams().get("latlng").split(",");
				loadDataAddress(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
			} else {
				AddressCache.put(paramsRequest.getParams().get("latlng"), address);
			}
		}

		// An empty address is passed on too; showAddress stores it but leaves the text on screen
		// as it was.
		showAddress(address);
	}

	/**
	 * Keeps the latest address in the field; the view is updated only for non-empty text, so an
	 * empty result leaves the previous address showing.
	 */
	private void showAddress(String address) {
		this.address = address;
		if (!TextUtils.isEmpty(address)) { //只显示非空地址
			((TextView) findViewById(R.id.tv_address)).setText(address);
			findViewById(R.id.tv_address).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * loadListIfExist forces a new request even when a list exists, and clearOldMarkersIfExist
	 * forces the markers to be redrawn; when the setting is off, markers are only hidden, never
	 * removed.
	 */
	private void showPoi(boolean loadListIfExist, boolean clearOldMarkersIfExist) {
		if (!SettingsUtil.isShowPoi(mShareData)) {  //不显示所有poi图标
			if (poiMarkerList != null) {  //隐藏所有poi图标
				for (Marker item : poiMarkerList) {
					item.setVisible(false);
				}
			}
			return;
		}

		// After a request it returns at once; the reply calls showPoi(false, true) again to draw
		// the new list.
		if (poiList == null || loadListIfExist) { //poi列表不存在或需要重新加载时，请求poi列表
			queryPoiList();
			return;
		}

		if (poiList.size() == 0) {
			showShortToast(getStrByResId(R.string.noPoiHint));
			return;
		}

		// Redrawing removes the old markers first, so the same POI is never drawn twice.
		if (poiMarkerList == null || clearOldMarkersIfExist) { //重新绘制所有poi图标
			if (poiMarkerList != null && poiMarkerList.size() > 0) {
				for (Marker item : poiMarkerList) {
					item.remove();
				}
				poiMarkerList.clear();
			} else {
				poiMarkerList = new ArrayList<>(poiList.size());
			}

			for (int i = 0; i < poiList.size(); i++) {
				PoiListEntry.RecordBean item = poiList.get(i);
				MarkerOptions option = new MarkerOptions();
				option.position(new LatLng(item.getLat(), item.getLng()));
				option.title(item.getPoiname());
				option.anchor(0.5f, 1.0f);
				option.snippet(POI_WORD); //标记自己为Poi
				BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(MarkerIconUtil.getPoiIcon(item.getIcon()),null);
				// Each POI icon is scaled to 90 by 90 pixels, without filtering.
				Bitmap bm = Bitmap.createScaledBitmap(bd.getBitmap(), 90, 90, false); //设置poi icon大小
				option.icon(BitmapDescriptorFactory.fromBitmap(bm));
				Marker marker = mGoogleMap.addMarker(option);
				poiMarkerList.add(marker);
			}
		} else { //直接显示poi
			for (Marker item : poiMarkerList) {
				item.setVisible(true);
			}
		}
	}

	/**
	 * The map type sent comes from the stored "AppMap" setting, with "GOOGLE" as the default.
	 */
	private void queryPoiList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
	}

	/**
	 * Shows a short toast, then opens the Google Maps store page.
	 */
	public void showAppGoogleMapsInMarket() {
		showShortToast(getStrByResId(R.string.uninstallgooglemaptip));
		CommonUtils.showAppInMarket(this, "com.google.android.apps.maps");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the stop flag and cancelling the requests tagged with this activity keeps late
		// replies from starting new queries.
		lastLoadTime = -1;
		mOkgoUtil.cancleByTag(this);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The countdown lasts trackInterval seconds plus 300 ms, and RefreshCountDownTimer adds
	 * another 1000 ms.
	 */
	private void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// For example, a 10 s interval gives 10300 ms here, and the timer runs for 11300 ms.
		timer = new RefreshCountDownTimer(this, tvRefreshTimer, trackInterval * 1000 + 300, 1000);
		timer.start();
	}

	/**
	 * Shows "refresh in N s", sends a track query when N reaches 1, and restarts itself when it
	 * finishes, so it repeats until it is cancelled.
	 */
	class RefreshCountDownTimer extends CountDownTimer {
		private long totalMillis; //倒计时总长度
		private TextView tv;
		private Context mContext;

		public RefreshCountDownTimer(Context context, TextView tv, long millisInFuture, long countDownInterval) {
			// The extra second makes the first tick show the full interval after the minus one in
			// onTick.
			super(millisInFuture + 1000, countDownInterval);
			this.tv = tv;
			this.mContext = context;
			tv.setVisibility(View.VISIBLE);
			// This holds the total length as passed in, not the tick interval. The under-2000
			// check below tests that total.
			this.totalMillis = millisInFuture;

			if (this.totalMillis < 2000 && context != null) {
				tv.setText(context.getResources().getString(R.string.refreshClose));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(mContext == null){
				return;
			}
			Log.i(TAG, "millisUntilFinished=" + millisUntilFinished);
			if (totalMillis < 2000) { //interval<2s不自动更新，则不显示倒计时
				tv.setText(mContext.getResources().getString(R.string.refreshClose));
			} else {
				// For example, 11300 ms left gives 11 - 1 = 10 seconds shown.
				int sec = (int) (millisUntilFinished / 1000) - 1;
				if(sec >= 0){
					tv.setText(String.format(mContext.getResources().getString(R.string.refreshTime), "" + sec));
				}
				// The query goes out one second before the countdown ends; intervals under 2000 ms
				// never reach this branch, so they never refresh on their own.
				if (sec == 1) {
					queryTrackData();
				}
			}
		}

		@Override
		public void onFinish() {
			// Restarting in onFinish keeps the cycle going until onDestroy, startTimer or
			// changedDevice cancels it.
			this.start();
		}
	}

	private void handleContactSupplier() {
		// A tip left from the previous device does nothing until the new device's info has loaded.
		if (mDeviceEntry == null) {
			return;
		}
		// Supplier details are cached per customer id from the device record, so only the first
		// tap for a customer goes to the server.
		long customerId = mDeviceEntry.getRecord().getCustomerid();
		ServerInfoEntry entry = SupplierCache.get(customerId);
		if (entry == null) {
			//待联系客户信息未在缓存中命中，需要去服务端请求数据，然后进行二次处理
			loadSupplierData(customerId);
		} else { //已缓存，直接使用
			showSupplierInfo(entry);
		}
	}

	/**
	 * Opens the device picker under the title and reloads its list each time it opens; picking a
	 * device comes back through onPopupDeviceListItemClick.
	 */
	private void showPopupDeviceSelect() {
		if (DeviceListPopupWindow == null) {
			View popUpView = LayoutInflater.from(this).inflate(R.layout.popup_device_select, null);
			// The popup is as wide as the window and 450 pixels shorter than the window's height.
			DeviceListPopupWindow = new PopupWindow(popUpView, DipUtil.getWindowWidth(this), DipUtil.getWindowHeight(this) - 450, true);
		}

		View bckView = DeviceTrackActivity.this.findViewById(R.id.popup_transparent_bg);
		bckView.setVisibility(View.VISIBLE);

		// The dimmed background is shown before the popup, and the dismiss listener below hides it
		// again.
		DeviceListPopupWindow.showAsDropDown(findViewById(R.id.nav_title));

		// The list fragment is found in the activity layout, and its callback and customer id are
		// set again on every open.
		DeviceListViewFragment fragmentDeviceListView = (DeviceListViewFragment) getFragmentManager().findFragmentById(R.id.fragment_device_list_view);
		if (fragmentDeviceListView != null) {
			fragmentDeviceListView.setPopupwindowClickCallback(this);
			fragmentDeviceListView.setCustomerInfoForBusiness(customerIdforBusiness);
			fragmentDeviceListView.loadData();
		}

		// The listener is set again on each open and replaces the one before.
		DeviceListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				bckView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Shows the share sheet at the bottom with a dimmed background, and passes the current device
	 * to its fragment each time.
	 */
	private void showShareLocation() {
		// Nothing to share until the device's info has loaded.
		if (mDeviceEntry == null) {
			return;
		}
		final View bckView = DeviceTrackActivity.this.findViewById(R.id.popup_transparent_bg);
		bckView.setVisibility(View.VISIBLE);

		if (sharePopupWindow == null) {
			View popUpView = LayoutInflater.from(this).inflate(R.layout.popup_share_location, null);
			// Created once and then reused; it closes on outside touches, with a translucent black
			// background.
			sharePopupWindow = new PopupWindow(popUpView, DipUtil.getWindowWidth(this), RadioGroup.LayoutParams.WRAP_CONTENT, true);
			sharePopupWindow.setOutsideTouchable(true);
			ColorDrawable dwBackground = new ColorDrawable(0xB0000000);
			sharePopupWindow.setBackgroundDrawable(dwBackground);
			sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					bckView.setVisibility(View.GONE);
				}
			});
		}

		// The cancel callback and device details are set again on every open, so a device switch
		// shows the new device.
		ShareLocationFragment fragment = (ShareLocationFragment) getFragmentManager().findFragmentById(R.id.fragment_share_location);
		if (fragment != null) {
			fragment.setPopupwindowClickCallback(new OnPopupAction() {
				@Override
				public void onPopupWindowCancel() {
					sharePopupWindow.dismiss();
				}
			});

			fragment.setDeviceInfo(mDeviceEntry.getRecord().getDeviceid(),mDeviceEntry.getRecord().getDevicename());
		}

		// tvRefreshTimer is only used to get a window token for showAtLocation.
		sharePopupWindow.showAtLocation(tvRefreshTimer, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Acts only if this activity's picker popup exists: it closes it, then switches device.
	 */
	@Override
	public void onPopupDeviceListItemClick(int deviceId, String deviceName) {
		if (DeviceListPopupWindow != null) {
			DeviceListPopupWindow.dismiss();

			changedDevice(deviceId, deviceName);
		}
	}

	private void changedDevice(int deviceId, String deviceName) {
		// clear() removes every overlay, so mMarker is reset to let updateMarker create a new
		// marker, and the POI markers and topo overlay are drawn again. The device query response
		// then resets lastPoint and nowPoint.
		mGoogleMap.clear(); //清除覆盖物
		mMarker = null;
		poiMarkerList = null;
		if (tileOverlay != null) {
			tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(MapUtil.getNorskTopokartTileProvider()).zIndex(1));
			MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
		}
		// With poiMarkerList now null, this draws the cached POIs again on the cleared map, or
		// hides nothing if the setting is off.
		showPoi(false, false);
		mDeviceEntry = null; //重置本地数据
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		TextView tvDeviceName = findViewById(R.id.tabs_title);
		tvDeviceName.setText(deviceName);

		// Loads the new device's details and restarts the countdown; until that reply arrives,
		// mDeviceEntry is null and the supplier and share actions do nothing.
		queryDeviceIniInfo();
		startTimer();
	}

	/**
	 * Asks the server for the supplier of the given customer; the reply goes to
	 * handleContactSupplierResponse.
	 */
	private void loadSupplierData(long customerId) {
		mProssDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerid", "" + customerId);
		mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyProviderInfo, params));
	}

	/**
	 * 处理获取供应商信息接口的返回
	 */
	private void handleContactSupplierResponse(String jsonData, HttpPackageParams paramsRequest) {
		// The cache key is read back from the request's "customerid" parameter, so it matches the
		// id that handleContactSupplier looked up.
		ServerInfoEntry entry = mGson.fromJson(jsonData, ServerInfoEntry.class);
		if (entry != null && entry.getRecord() != null) {
			long customerId = Long.parseLong(paramsRequest.getParams().get("customerid"));
			Log.i(TAG, "Request supplier info: customerid=" + customerId);
			SupplierCache.put(customerId, entry);

			showSupplierInfo(entry);
		}
	}

	/**
	 * Each call replaces the stored dialog, so a phone-permission result goes to the dialog opened
	 * most recently.
	 */
	private void showSupplierInfo(ServerInfoEntry entry) {
		dialog = new CustomerSupplierDialog(this, this, entry);
		dialog.showDialog();
	}
}
