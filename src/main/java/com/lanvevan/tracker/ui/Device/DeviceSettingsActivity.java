/*
 * Shows and edits the alert settings of one tracked device. The device id, IMEI and name come from
 * the launching intent, and the current settings are fetched from the server once the views exist.
 * onResponse dispatches each reply by its request URL. A fetch reply fills settingsEntry and
 * refreshes every switch and label. A reply to a switch or threshold update applies the requested
 * values, while error code 10007 makes rollbackSwitchStatus undo the toggle. settingsEntry is the
 * shared state: until the fetch reply arrives it is null, so every toggle-on listener snaps its
 * switch back off and no update request is built.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants.Urls;
import com.lanvevan.tracker.model.DeviceAlertSettingsEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.SetRestrictedDrivingAlarmActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomArmDialog;
import com.lanvevan.tracker.views.dialog.CustomArmDialog.CustomDialogLisTener;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Each switch follows the same cycle: the listener flips it at once, a request is sent, and
 * onResponse later confirms or reverses the state using the parameters of that request rather than
 * the reply body.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG = "DeviceSettingsActivity";
	/**
	 * Stays 0 when the intent has no "deviceid" int, and queryAlertSettings then sends nothing, so
	 * the screen keeps its default switch states.
	 */
	private long deviceId = 0;

	private SwitchView mSwitchOverspeed;
	private SwitchView mSwitchAccon;
	private SwitchView mSwitchAccoff;
	private SwitchView mSwitchDooropen;
	private SwitchView mSwitchDoorclose;
	
	private SwitchView mSwitchLostFuel;
	private SwitchView mSwitchReFuel;
	private SwitchView mSwitchLowOil;
	private SwitchView mSwitchEngineIdle;
	private SwitchView mSwitchParking;
	private SwitchView mSwitchOffline;
	public View mTabsBackView;
	
	
	//ACC Type
	private final static String ACCTYPE_ACCON = "1";
	/**
	 * Sent as "acctype" and compared again in onResponse and rollbackSwitchStatus; any type other
	 * than "1" is handled as ACC off there.
	 */
	private final static String ACCTYPE_ACCOFF = "0";
	
	//Door Type
	private final static String DOORSTATUS_OPEN = "1";
	/**
	 * Sent as "doortype"; in the reply handling, any type other than "1" updates the door-close
	 * switch.
	 */
	private final static String DOORSTATUS_CLOSE = "0";
	
	/**
	 * Assigned only from the urlGetDeviceAlertSettings reply; every toggle-on listener and every
	 * query method checks it for null first.
	 */
	private DeviceAlertSettingsEntry settingsEntry = null;
	
	/**
	 * Sent as the string form of the int in "fueltype" ("0" or "1"); replies compare against
	 * FUEL_ALERT_TYPE_REFUEL + "", so any other value updates the lost-fuel switch.
	 */
	private static final int FUEL_ALERT_TYPE_LOST = 0;
	private static final int FUEL_ALERT_TYPE_REFUEL = 1;
	
	private String imei;
	private String deviceName;
	
	/**
	 * Inclusive bounds in minutes for the parking threshold typed in the dialog: 0 is rejected, 1
	 * and 120 are accepted.
	 */
	private static final int PARKING_MIN_VALUE = 1;
	private static final int PARKING_MAX_VALUE = 120;
	
	/**
	 * Inclusive bounds in minutes for the engine-idle threshold: 1 is rejected with
	 * overtimeMinError, 121 with overtimeMaxError.
	 */
	private static final int ACCIDLE_MIN_VALUE = 2;
	private static final int ACCIDLE_MAX_VALUE = 120;
	
	/**
	 * Checked against the value after CalculateUtil.getKmValue converts it, not against the number
	 * as typed.
	 */
	private static final int OVERSPEED_MIN_VALUE = 10;
	private static final int OVERSPEED_MAX_VALUE = 400;
	
	private boolean available;
	private boolean neverOnline;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, which queryAlertSettings treats as "no
		// device".
		deviceId = (long)bundle.getInt("deviceid");
		imei = bundle.getString("imei");
		deviceName = bundle.getString("devicename");
		available = bundle.getBoolean("available");
		neverOnline = bundle.getBoolean("neveronline");
		// The extras are stored before this call: iniView reads deviceName for the title and
		// queryAlertSettings reads deviceId, so both must be set before those run.
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void iniData() {
		super.iniData();
	}

	@Override
	protected void iniView() {
		setContentView(R.layout.activity_device_setting);
		((TextView)findViewById(R.id.tabs_title)).setText(deviceName);
		// Keeps the back view in the public field while registering it, so clicks on it reach
		// onClick's tabs_back case.
		setOnClickByView(mTabsBackView = findViewById(R.id.tabs_back));
		setOnClickByView(findViewById(R.id.rly_speeding_value));
		setOnClickByView(findViewById(R.id.rly_restricteddriving));

		mSwitchOverspeed = findViewById(R.id.switch_view);
		mSwitchAccon = findViewById(R.id.accon_switch_view);
		mSwitchAccoff = findViewById(R.id.accoff_switch_view);
		mSwitchDooropen = findViewById(R.id.switchview_dooropen);
		mSwitchDoorclose = findViewById(R.id.switchview_doorclose);
		
		mSwitchLostFuel = findViewById(R.id.switchview_oilLeakAlarm);
		mSwitchReFuel = findViewById(R.id.switchview_refuelAlarm);
		mSwitchLowOil = findViewById(R.id.switchview_lowOilAlarm);
		mSwitchEngineIdle = findViewById(R.id.switchview_engineIdleAlarm);
		mSwitchParking = findViewById(R.id.switchview_parkingAlarm);
		mSwitchOffline = findViewById(R.id.switchview_offlineAlarm);
		
		// The listeners are attached before the settings request is sent, so a tap that comes
		// before the reply is caught by the null settingsEntry checks.
		handleOverspeedSwitch();
		handleAcconSwitch();
		handleAccoffSwitch();
		handleDooropenSwitch();
		handleDoorcloseSwitch();
		handleLostFuelSwitch();
		handleRefuelSwitch();
		handleLowOilSwitch();
		handleEngineIdleSwitch();
		handleParkingSwitch();
		handleOfflineSwitch();
		
		// Starts the single fetch whose reply fills settingsEntry and calls updateUI.
		queryAlertSettings();
	}
	
	/**
	 * Turning on shows the switch as on immediately and sends "1"; with no settings loaded it
	 * flips back off and nothing is sent.
	 */
	private void handleOverspeedSwitch(){
		mSwitchOverspeed.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchOverspeed.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchOverspeed.toggleSwitch(false);
					return;
				}
				queryUpdateOverspeedSwitch("1");
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				// No null check here: queryUpdateOverspeedSwitch returns early while settingsEntry
				// is null, so the switch simply stays off with no request.
				mSwitchOverspeed.toggleSwitch(false);
				queryUpdateOverspeedSwitch("0");
			}
		});
	}
	
	/**
	 * The dialog is prefilled with the stored speed limit converted for display, or with 0.0 when
	 * no record or value is loaded yet.
	 */
	private void handleSetSpeedingValue(){
		final CustomArmDialog dialog = new CustomArmDialog(this);
		String speedValue = "0.0";
		if (settingsEntry != null && settingsEntry.getRecord() != null && settingsEntry.getRecord().getSpeedingvalue() != null) {
			speedValue = settingsEntry.getRecord().getSpeedingvalue();
		}
		dialog.setTitle(getStrByResId(R.string.overspeedSet)).setEditTxt(CalculateUtil.getSpeedValueDisplay(this, 
				Double.parseDouble(speedValue))).showDialog();
		// The unit label follows the user's speed unit setting, matching the unit of the prefilled
		// number.
		dialog.setUnitTextView(SettingsUtil.getSpeedUnitShow(this, mShareData));
		dialog.setmDialogLisTener(new CustomDialogLisTener() {
			
			@Override
			public void onClick(int which, String text) {
				// Only which == 1 is acted on. Other values are ignored and leave the overspeed
				// switch untouched.
				if (which == 1) {
					// The empty check must come first because TextUtils.isDigitsOnly returns true
					// for an empty string.
					if (ItStringUtil.isEmpty(text)) {
						showShortToast(getStrByResId(R.string.overspeedBetweenError));
						return;
					}
					// Only plain digits pass, so "65.5" or "-10" shows the range error and the
					// dialog stays open.
					if (!TextUtils.isDigitsOnly(text)) {
						showShortToast(getStrByResId(R.string.overspeedBetweenError));
						return;
					}
					// The typed number is converted to a km value string, and that string is both
					// range-checked and sent. For example, with km/h shown, "9" is rejected, while
					// "10" and "400" are sent.
					String kmValue = CalculateUtil.getKmValue(DeviceSettingsActivity.this, Double.parseDouble(text));
					double overspeed = Double.parseDouble(kmValue);
					
					if (overspeed < OVERSPEED_MIN_VALUE || overspeed > OVERSPEED_MAX_VALUE) {
						showShortToast(getStrByResId(R.string.overspeedBetweenError));
						return;
					}
					// The dialog closes only after a valid value is sent; the reply updates the
					// stored value and the label, and the overspeed switch is left alone.
					queryUpdateOverspeedValue(kmValue);
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Same on/off cycle as the overspeed switch, sending acctype ACCTYPE_ACCON to
	 * urlSaveAccAlarmInfo.
	 */
	private void handleAcconSwitch(){
		mSwitchAccon.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchAccon.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchAccon.toggleSwitch(false);
					return;
				}
				queryUpdateAccOnAlarm("1");
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchAccon.toggleSwitch(false);
				queryUpdateAccOnAlarm("0");
			}
		});
	}
	
	/**
	 * Same cycle for the ACC-off alert, sending acctype ACCTYPE_ACCOFF to the same URL as ACC on.
	 */
	private void handleAccoffSwitch(){
		mSwitchAccoff.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchAccoff.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchAccoff.toggleSwitch(false);
					return;
				}
				queryUpdateAccOffAlarm("1");
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchAccoff.toggleSwitch(false);
				queryUpdateAccOffAlarm("0");
			}
		});
	}
	
	/**
	 * Same cycle for the door-open alert, with doortype DOORSTATUS_OPEN sent to
	 * urlSaveDoorAlertSettings.
	 */
	private void handleDooropenSwitch(){
		mSwitchDooropen.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchDooropen.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchDooropen.toggleSwitch(false);
					return;
				}
				queryUpdateDoorOpenAlarm("1");
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchDooropen.toggleSwitch(false);
				queryUpdateDoorOpenAlarm("0");
			}
		});
	}
	
	/**
	 * Same cycle for the door-close alert, with doortype DOORSTATUS_CLOSE.
	 */
	private void handleDoorcloseSwitch(){
		mSwitchDoorclose.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchDoorclose.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchDoorclose.toggleSwitch(false);
					return;
				}
				queryUpdateDoorCloseAlarm("1");
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchDoorclose.toggleSwitch(false);
				queryUpdateDoorCloseAlarm("0");
			}
		});
	}
	
	/**
	 * Turning on keeps the switch on while a threshold dialog is open. Only a valid volume sends
	 * fuelswitch "1" with that threshold. Turning off sends "0" at once with an empty threshold.
	 */
	private void handleLostFuelSwitch(){
		mSwitchLostFuel.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchLostFuel.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchLostFuel.toggleSwitch(false);
					return;
				}
				final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
				// The dialog is prefilled with the stored oilstealvalue, formatted for the user's
				// volume unit, and labelled with that unit.
				dialog.setTitle(getStrByResId(R.string.fuel)).setEditTxt(CalculateUtil.formatterFuel(DeviceSettingsActivity.this, 
						settingsEntry.getRecord().getOilstealvalue())).
						setUnitTextView(CalculateUtil.getVolumeUnitDisplay(DeviceSettingsActivity.this, SettingsUtil.getVolumeUnit(mShareData))).showDialog();
				dialog.setmDialogLisTener(new CustomDialogLisTener() {
					
					@Override
					public void onClick(int which, String text) {
						if (which == 1) {
							// An empty or non-numeric entry turns the switch back off but leaves the dialog open.
							// Any button other than which == 1 also reverts the switch, because
							// nothing was sent.
							if (ItStringUtil.isEmpty(text) || !ItStringUtil.isNumber(text)) {
								showShortToast(getStrByResId(R.string.dataFormatError));
								mSwitchLostFuel.toggleSwitch(false);
								return;
							}
							// The typed volume is converted to a liter value string before
							// sending, so the server always receives liters whatever unit is
							// shown.
							queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_LOST, 
									CalculateUtil.getLiterValue(DeviceSettingsActivity.this, Double.parseDouble(text)), "1");
							dialog.dismiss();
						} else {
							mSwitchLostFuel.toggleSwitch(false);
						}
					}
				});
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchLostFuel.toggleSwitch(false);
				// The empty threshold tells onResponse to keep the stored oilstealvalue: it
				// updates the value only when "thresholdvalue" is not this empty literal.
				queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_LOST, "", "0");
			}
		});
	}
	
	/**
	 * Same dialog flow as the lost-fuel switch, but it uses the stored refuelvalue and sends
	 * FUEL_ALERT_TYPE_REFUEL.
	 */
	private void handleRefuelSwitch(){
		mSwitchReFuel.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchReFuel.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchReFuel.toggleSwitch(false);
					return;
				}
				final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
				dialog.setTitle(getStrByResId(R.string.fuel)).setEditTxt(CalculateUtil.formatterFuel(DeviceSettingsActivity.this, 
						settingsEntry.getRecord().getRefuelvalue())).
						setUnitTextView(CalculateUtil.getVolumeUnitDisplay(DeviceSettingsActivity.this, SettingsUtil.getVolumeUnit(mShareData))).showDialog();
				dialog.setmDialogLisTener(new CustomDialogLisTener() {
					
					@Override
					public void onClick(int which, String text) {
						if (which == 1) {
							// An invalid entry turns the switch back off but keeps the dialog
							// open, as for lost fuel.
							if (ItStringUtil.isEmpty(text) || !ItStringUtil.isNumber(text)) {
								showShortToast(getStrByResId(R.string.dataFormatError));
								mSwitchReFuel.toggleSwitch(false);
								return;
							}
							queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_REFUEL, 
									CalculateUtil.getLiterValue(DeviceSettingsActivity.this, Double.parseDouble(text)), "1");
							dialog.dismiss();
						} else {
							mSwitchReFuel.toggleSwitch(false);
						}
					}
				});
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchReFuel.toggleSwitch(false);
				queryUpdateFuelAlertSwitch(FUEL_ALERT_TYPE_REFUEL, "", "0");
			}
		});
	}
	
	/**
	 * Same dialog flow for the low-oil threshold, but sent to urlEditLowOilSwitch as "lowoilvalue"
	 * with "alarmswitch" instead of the fuel parameters.
	 */
	private void handleLowOilSwitch(){
		mSwitchLowOil.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchLowOil.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchLowOil.toggleSwitch(false);
					return;
				}
				final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
				dialog.setTitle(getStrByResId(R.string.fuel)).setEditTxt(CalculateUtil.formatterFuel(DeviceSettingsActivity.this,
						settingsEntry.getRecord().getLowoilvalue())).
						setUnitTextView(CalculateUtil.getVolumeUnitDisplay(DeviceSettingsActivity.this, SettingsUtil.getVolumeUnit(mShareData))).showDialog();
				dialog.setmDialogLisTener(new CustomDialogLisTener() {
					
					@Override
					public void onClick(int which, String text) {
						if (which == 1) {
							if (ItStringUtil.isEmpty(text) || !ItStringUtil.isNumber(text)) {
								showShortToast(getStrByResId(R.string.dataFormatError));
								mSwitchLowOil.toggleSwitch(false);
								return;
							}
							queryUpdateLowOilAlertSwitch(CalculateUtil.getLiterValue(DeviceSettingsActivity.this, 
									Double.parseDouble(text)), "1");
							dialog.dismiss();
						} else {
							mSwitchLowOil.toggleSwitch(false);
						}
					}
				});
				
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchLowOil.toggleSwitch(false);
				// The empty threshold makes onResponse skip updating lowoilvalue; the switch state
				// is then set from "alarmswitch" "0".
				queryUpdateLowOilAlertSwitch("", "0");
			}
		});
	}
	
	/**
	 * Turning on asks for an idle time in whole minutes within
	 * ACCIDLE_MIN_VALUE..ACCIDLE_MAX_VALUE before sending "1"; turning off resends the stored
	 * threshold with "0".
	 */
	private void handleEngineIdleSwitch(){
		mSwitchEngineIdle.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchEngineIdle.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchEngineIdle.toggleSwitch(false);
					return;
				}
				final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
				if (settingsEntry == null) {
					return;
				}
				// The dialog is prefilled with the stored idle minutes as an integer string and
				// labelled with the R.string.m unit text.
				dialog.setTitle(getStrByResId(R.string.time)).
						setEditTxt(ItStringUtil.safeToString(Integer.valueOf(settingsEntry.getRecord().getAccidlevalue()))).
						setUnitTextView(getStrByResId(R.string.m)).showDialog();
				dialog.setmDialogLisTener(new CustomDialogLisTener() {
					
					@Override
					public void onClick(int which, String text) {
						if (which == 1) {
							if (ItStringUtil.isEmpty(text)) {
								showShortToast(getStrByResId(R.string.overtimeMinError));
								mSwitchEngineIdle.toggleSwitch(false);
								return;
							}
							// Together with the empty check above, this makes sure safeToLong
							// receives only digits; one too long for a long counts as the largest.
							if (!TextUtils.isDigitsOnly(text)) {
								showShortToast(getStrByResId(R.string.overtimeMinError));
								mSwitchEngineIdle.toggleSwitch(false);
								return;
							}
							// For example, "1" is rejected as too small, "121" as too large, and
							// "30" is sent as 30.
							long minuteTime = ItStringUtil.safeToLong(text);
							if (minuteTime < ACCIDLE_MIN_VALUE) {
								showShortToast(getStrByResId(R.string.overtimeMinError));
								mSwitchEngineIdle.toggleSwitch(false);
								return;
							}
							if (minuteTime > ACCIDLE_MAX_VALUE){
								showShortToast(getStrByResId(R.string.overtimeMaxError));
								mSwitchEngineIdle.toggleSwitch(false);
								return;
							}
							// The int cast cannot change a value already limited to 2..120.
							queryUpdateAccIdleAlertSwitch((int)minuteTime, "1");
							dialog.dismiss();
						} else {
							mSwitchEngineIdle.toggleSwitch(false);
						}
					}
				});
				
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchEngineIdle.toggleSwitch(false);
				// The off request carries the current stored threshold, so the reply writes
				// nothing new for it; onResponse only updates the idle threshold when the switch
				// is "1".
				queryUpdateAccIdleAlertSwitch(settingsEntry.getRecord().getAccidlevalue(), "0");
			}
		});
	}
	
	/**
	 * Same minute-entry flow as engine idle, but with PARKING_MIN_VALUE..PARKING_MAX_VALUE and
	 * overtimeOneMinError for the lower bound.
	 */
	private void handleParkingSwitch(){
		mSwitchParking.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchParking.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchParking.toggleSwitch(false);
					return;
				}
				final CustomArmDialog dialog = new CustomArmDialog(DeviceSettingsActivity.this);
				dialog.setTitle(getStrByResId(R.string.time)).
				setEditTxt(ItStringUtil.safeToString(Integer.valueOf(settingsEntry.getRecord().getParkingvalue()))).
				setUnitTextView(getStrByResId(R.string.m)).showDialog();
				dialog.setmDialogLisTener(new CustomDialogLisTener() {
					
					@Override
					public void onClick(int which, String text) {
						if (which == 1) {
							if (ItStringUtil.isEmpty(text)) {
								showShortToast(getStrByResId(R.string.overtimeOneMinError));
								mSwitchParking.toggleSwitch(false);
								return;
							}
							if (!TextUtils.isDigitsOnly(text)) {
								showShortToast(getStrByResId(R.string.overtimeOneMinError));
								mSwitchParking.toggleSwitch(false);
								return;
							}
							// For example, "0" gives overtimeOneMinError, "121" gives
							// overtimeMaxError, and "1" is sent.
							long minuteTime = ItStringUtil.safeToLong(text);
							if (minuteTime < PARKING_MIN_VALUE) {
								showShortToast(getStrByResId(R.string.overtimeOneMinError));
								mSwitchParking.toggleSwitch(false);
								return;
							}
							if (minuteTime > PARKING_MAX_VALUE){
								showShortToast(getStrByResId(R.string.overtimeMaxError));
								mSwitchParking.toggleSwitch(false);
								return;
							}
							queryUpdateParkingAlertSwitch((int)minuteTime, "1");
							dialog.dismiss();
						} else {
							mSwitchParking.toggleSwitch(false);
						}
					}
				});
				
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchParking.toggleSwitch(false);
				// Like engine idle, turning off resends the stored parking threshold together with
				// "0".
				queryUpdateParkingAlertSwitch(settingsEntry.getRecord().getParkingvalue(), "0");
			}
		});
	}
	
	/**
	 * A plain on/off switch with no threshold dialog, sent to urlEditOfflineSwitch.
	 */
	private void handleOfflineSwitch() {
		mSwitchOffline.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				mSwitchOffline.toggleSwitch(true);
				if (settingsEntry == null) {
					mSwitchOffline.toggleSwitch(false);
					return;
				}
				queryUpdateOfflineAlertSwitch("1");
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				mSwitchOffline.toggleSwitch(false);
				queryUpdateOfflineAlertSwitch("0");
			}
		});
	}
	
	/**
	 * Routes the view's clicks to this activity's onClick, which tells them apart by view id.
	 */
	public void setOnClickByView(View view) {
		view.setOnClickListener(this);
	}
	
	/**
	 * Copies the fetched record into the controls. A flag of exactly 1 opens its switch and any
	 * other value closes it. Thresholds are shown through the same CalculateUtil and minute
	 * formatting used after a successful update.
	 */
	public void updateUI() {
		if (settingsEntry == null || settingsEntry.getRecord() == null) {
			return;
		}
		int speeding = settingsEntry.getRecord().getSpeeding();
		if (speeding == 1) {
			mSwitchOverspeed.setOpened(true);
		} else {
			mSwitchOverspeed.setOpened(false);
		}
		// The stored speed limit string is parsed as a double and shown with the user's speed
		// unit.
		setTxtById(R.id.tv_speeding_value, CalculateUtil.getSpeedDisplayWithUnit(this, Double.parseDouble(settingsEntry.getRecord().getSpeedingvalue())));
		setTxtById(R.id.tv_refuelvalue, CalculateUtil.getVolumeDisplay(this, settingsEntry.getRecord().getRefuelvalue()));
		setTxtById(R.id.tv_oilleakvalue, CalculateUtil.getVolumeDisplay(this, settingsEntry.getRecord().getOilstealvalue()));
		setTxtById(R.id.tv_lowoilvalue, CalculateUtil.getVolumeDisplay(this, settingsEntry.getRecord().getLowoilvalue()));
		// Idle and parking thresholds are whole minutes followed by the R.string.m unit text.
		setTxtById(R.id.tv_accidlevalue, ItStringUtil.safeToString(Integer.valueOf(settingsEntry.getRecord().getAccidlevalue())) + getStrByResId(R.string.m));
		setTxtById(R.id.tv_parkingvalue, ItStringUtil.safeToString(Integer.valueOf(settingsEntry.getRecord().getParkingvalue())) + getStrByResId(R.string.m));
		mSwitchAccon.setOpened(1 == settingsEntry.getRecord().getAccon());
		mSwitchAccoff.setOpened(1 == settingsEntry.getRecord().getAccoff());
		mSwitchDooropen.setOpened(1 == settingsEntry.getRecord().getDooropen());
		mSwitchDoorclose.setOpened(1 == settingsEntry.getRecord().getDoorclose());
		mSwitchLostFuel.setOpened(1 == settingsEntry.getRecord().getOilsteal());
		mSwitchReFuel.setOpened(1 == settingsEntry.getRecord().getRefuel());
		mSwitchLowOil.setOpened(1 == settingsEntry.getRecord().getLowoil());
		mSwitchParking.setOpened(1 == settingsEntry.getRecord().getParking());
		mSwitchEngineIdle.setOpened(1 == settingsEntry.getRecord().getAccidle());
		mSwitchOffline.setOpened(1 == settingsEntry.getRecord().getOffline());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onTitleLeftListener(View v) {
		onBackPressed();
	}
	/**
	 * Called only for error 10007: each switch is set to the opposite of what the request asked.
	 * For example, a failed alarmswitch "1" closes the switch again. Requests to other URLs, such
	 * as urlEditOverspeedValue or urlEditLowOilSwitch, leave the UI unchanged.
	 */
	private void rollbackSwitchStatus(HttpPackageParams params) {
		String method = params.getUrl();
		if (method.equals(Urls.urlEditOverspeedSwitch)) {
			String opened = params.getParams().get("alarmswitch");
			if ("1".equals(opened)) {
				mSwitchOverspeed.setOpened(false);
			} else {
				mSwitchOverspeed.setOpened(true);
			}
		} else if (method.equals(Urls.urlSaveAccAlarmInfo)) {
			String status = params.getParams().get("accswitch");
			String type = params.getParams().get("acctype");
			// The type key is always put by the query methods that use this URL, so equals is
			// called on a non-null value for their requests.
			if (type.equals(ACCTYPE_ACCON)) {
				//ACC On
				if ("1".equals(status)) {
					mSwitchAccon.setOpened(false);
				} else {
					mSwitchAccon.setOpened(true);
				}
			} else {
				//ACC Off
				if ("1".equals(status)) {
					mSwitchAccoff.setOpened(false);
				} else {
					mSwitchAccoff.setOpened(true);
				}
			}
		} else if (method.equals(Urls.urlSaveDoorAlertSettings)){
			String status = params.getParams().get("doorswitch");
			String type = params.getParams().get("doortype");
			if (type.equals(DOORSTATUS_OPEN)) {
				if ("1".equals(status)) {
					mSwitchDooropen.setOpened(false);
				} else {
					mSwitchDooropen.setOpened(true);
				}
			} else {
				if ("1".equals(status)) {
					mSwitchDoorclose.setOpened(false);
				} else {
					mSwitchDoorclose.setOpened(true);
				}
			}
		} else if (method.equals(Urls.urlEditAccIdleSwitch)) {
			String status = params.getParams().get("alarmswitch");
			if (status.equals("1")) {
				mSwitchEngineIdle.setOpened(false);
			} else {
				mSwitchEngineIdle.setOpened(true);
			}
		} else if (method.equals(Urls.urlEditParkingSwitch)) {
			String status = params.getParams().get("alarmswitch");
			if (status.equals("1")) {
				mSwitchParking.setOpened(false);
			} else {
				mSwitchParking.setOpened(true);
			}
		} else if (method.equals(Urls.urlEditOfflineSwitch)) {
			String status = params.getParams().get("alarmswitch");
			if (status.equals("1")) {
				mSwitchOffline.setOpened(false);
			} else {
				mSwitchOffline.setOpened(true);
			}
		} else if (method.equals(Urls.urlEditFuelSwitch)){
			String status = params.getParams().get("fuelswitch");
			String type = params.getParams().get("fueltype");
			// Compared as a string because fueltype was sent as FUEL_ALERT_TYPE_REFUEL + ""; "0"
			// reaches the lost-fuel branch.
			if (type.equals(FUEL_ALERT_TYPE_REFUEL + "")) {
				if ("1".equals(status)) {
					mSwitchReFuel.setOpened(false);
				} else {
					mSwitchReFuel.setOpened(true);
				}
			} else {
				if ("1".equals(status)) {
					mSwitchLostFuel.setOpened(false);
				} else {
					mSwitchLostFuel.setOpened(true);
				}
			}
		}
	}
	/**
	 * Handles every reply for this screen. Any nonzero result shows the error text for its code;
	 * only 10007 also reverses the switch, so other errors keep the toggled state. A zero result
	 * is dispatched by request URL.
	 */
	@Override
	public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
		super.onResponse(json, call, response, params);
		// Every query method shows the progress dialog before sending, so it is hidden here first,
		// before any branch returns.
		hideProssDialog();
		if (HttpUtils.getResultByJson(json) != 0) {
			showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
			if (HttpUtils.getResultByJson(json) == 10007) {
				//界面重控
				rollbackSwitchStatus(params);
			}
			return;
		}
		
		// On success each switch is set from the value the request carried, not from fields of the
		// reply JSON.
		if (params.getUrl().equals(Urls.urlEditOverspeedSwitch)) {
			if ("1".equals(params.getParams().get("alarmswitch"))) {
				mSwitchOverspeed.setOpened(true);
			} else {
				mSwitchOverspeed.setOpened(false);
			}
		} else if (params.getUrl().equals(Urls.urlEditOverspeedValue)) {
			if (settingsEntry == null || settingsEntry.getRecord() == null) {
				return;
			}
			// The stored value becomes the km string that was sent, so the label and the next
			// dialog prefill both use it.
			settingsEntry.getRecord().setSpeedingvalue(params.getParams().get("overspeed"));
			setTxtById(R.id.tv_speeding_value, CalculateUtil.getSpeedDisplayWithUnit(this, Double.parseDouble(settingsEntry.getRecord().getSpeedingvalue())));
		} else if (params.getUrl().equals(Urls.urlSaveAccAlarmInfo)) {
			String status = params.getParams().get("accswitch");
			String type = params.getParams().get("acctype");
			// The switch is set before the null guard, so it still shows the confirmed state when
			// no record is loaded; only the record update is skipped.
			if (type.equals(ACCTYPE_ACCON)) {
				//ACC On
				if ("1".equals(status)) {
					mSwitchAccon.setOpened(true);
				} else {
					mSwitchAccon.setOpened(false);
				}
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setAccon(ItStringUtil.safeToInt(status));
			} else {
				//ACC Off
				if ("1".equals(status)) {
					mSwitchAccoff.setOpened(true);
				} else {
					mSwitchAccoff.setOpened(false);
				}
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setAccoff(ItStringUtil.safeToInt(status));
			}
		} else if (params.getUrl().equals(Urls.urlGetDeviceAlertSettings)) {
			// The only place settingsEntry is assigned; from here on the switch listeners and
			// query methods are no longer blocked by their null checks.
			settingsEntry = mGson.fromJson(json, DeviceAlertSettingsEntry.class);
			updateUI();
		} else if (params.getUrl().equals(Urls.urlSaveDoorAlertSettings)) {
			String status = params.getParams().get("doorswitch");
			String type = params.getParams().get("doortype");
			if (type.equals(DOORSTATUS_OPEN)) {
				if ("1".equals(status)) {
					mSwitchDooropen.setOpened(true);
				} else {
					mSwitchDooropen.setOpened(false);
				}
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setDooropen(ItStringUtil.safeToInt(status));
			} else {
				if ("1".equals(status)) {
					mSwitchDoorclose.setOpened(true);
				} else {
					mSwitchDoorclose.setOpened(false);
				}
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setDoorclose(ItStringUtil.safeToInt(status));
			}
		} else if (params.getUrl().equals(Urls.urlEditAccIdleSwitch)) {
			String status = params.getParams().get("alarmswitch");
			// Only the "on" reply stores the new idle threshold and refreshes its label; an "off"
			// reply just closes the switch.
			if (status.equals("1")) {
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setAccidlevalue(ItStringUtil.safeToInt(params.getParams().get("accidlethreshold")));
				setTxtById(R.id.tv_accidlevalue, ItStringUtil.safeToString(Integer.valueOf(settingsEntry.getRecord().getAccidlevalue())) + getStrByResId(R.string.m));
				mSwitchEngineIdle.setOpened(true);
			} else {
				mSwitchEngineIdle.setOpened(false);
			}
		} else if (params.getUrl().equals(Urls.urlEditParkingSwitch)) {
			String status = params.getParams().get("alarmswitch");
			if (status.equals("1")) {
				// Unlike the idle branch, the guard wraps only the record update, so the parking
				// switch is opened even without a record.
				if (settingsEntry != null && settingsEntry.getRecord() != null) {
					settingsEntry.getRecord().setParkingvalue(ItStringUtil.safeToInt(params.getParams().get("parkingthreshold")));
					setTxtById(R.id.tv_parkingvalue, ItStringUtil.safeToString(Integer.valueOf(settingsEntry.getRecord().getParkingvalue())) + getStrByResId(R.string.m));
				}
				mSwitchParking.setOpened(true);
			} else {
				mSwitchParking.setOpened(false);
			}
		} else if (params.getUrl().equals(Urls.urlEditFuelSwitch)) {
			String status = params.getParams().get("fuelswitch");
			String type = params.getParams().get("fueltype");
			if (type.equals(FUEL_ALERT_TYPE_REFUEL + "")) {
				if ("1".equals(status)) {
					mSwitchReFuel.setOpened(true);
				} else {
					mSwitchReFuel.setOpened(false);
				}
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setRefuel(ItStringUtil.safeToInt(status));
				// The off path sends the "" literal, so this check skips the threshold update for
				// turn-off replies; the on path stores the liter value sent.
				if (params.getParams().get("thresholdvalue") != "") {
					settingsEntry.getRecord().setRefuelvalue(ItStringUtil.safeToFloat(params.getParams().get("thresholdvalue")));
					setTxtById(R.id.tv_refuelvalue, 
							CalculateUtil.getVolumeDisplay(this, settingsEntry.getRecord().getRefuelvalue()));
				}
			} else {
				if ("1".equals(status)) {
					mSwitchLostFuel.setOpened(true);
				} else {
					mSwitchLostFuel.setOpened(false);
				}
				if (settingsEntry == null || settingsEntry.getRecord() == null) {
					return;
				}
				settingsEntry.getRecord().setOilsteal(ItStringUtil.safeToInt(status));
				if (params.getParams().get("thresholdvalue") != "") {
					settingsEntry.getRecord().setOilstealvalue(ItStringUtil.safeToFloat(params.getParams().get("thresholdvalue")));
					setTxtById(R.id.tv_oilleakvalue, 
							CalculateUtil.getVolumeDisplay(this, settingsEntry.getRecord().getOilstealvalue()));
				}
			}
			
		} else if (params.getUrl().equals(Urls.urlEditLowOilSwitch)) {
			String status = params.getParams().get("alarmswitch");
			if (status.equals("1")) {
				if (settingsEntry != null && settingsEntry.getRecord() != null) {
					// Inside this branch alarmswitch is "1", so the stored lowoil flag becomes 1.
					settingsEntry.getRecord().setLowoil(ItStringUtil.safeToInt(params.getParams().get("alarmswitch")));
					if (params.getParams().get("lowoilvalue") != "") {
						settingsEntry.getRecord().setLowoilvalue(ItStringUtil.safeToFloat(params.getParams().get("lowoilvalue")));
						setTxtById(R.id.tv_lowoilvalue, CalculateUtil.getVolumeDisplay(this, settingsEntry.getRecord().getLowoilvalue()));
					}
				}
				mSwitchLowOil.setOpened(true);
			} else {
				mSwitchLowOil.setOpened(false);
			}
		} else if (params.getUrl().equals(Urls.urlEditOfflineSwitch)) {
			String status = params.getParams().get("alarmswitch");
			if (status.equals("1")) {
				mSwitchOffline.setOpened(true);
			} else {
				mSwitchOffline.setOpened(false);
			}
			// The switch is already updated above; the guard only protects the record write.
			if (settingsEntry == null || settingsEntry.getRecord() == null) {
				return;
			}
			settingsEntry.getRecord().setOffline(ItStringUtil.safeToInt(params.getParams().get("alarmswitch")));
		}
	}
	
	/**
	 * Does nothing when deviceId is 0; otherwise shows the progress dialog, which onResponse hides
	 * when the reply arrives.
	 */
	private void queryAlertSettings() {
		if (deviceId == 0) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlGetDeviceAlertSettings, params));
	}
	
	/**
	 * An id missing from the current layout is ignored, and the text passes through
	 * ItStringUtil.safeToString before display.
	 */
	void setTxtById(int resId, String text) {
		TextView textView = findViewById(resId);
		if (textView != null) {
			textView.setText(ItStringUtil.safeToString(text));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.tabs_back:
				this.finish();
				break;
			case R.id.rly_speeding_value:
				handleSetSpeedingValue();
				break;
			case R.id.rly_restricteddriving:
				// Opens only after settings are loaded. It passes the device id and current
				// restricted-driving flag as strings, and uses request code 0, which
				// onActivityResult matches.
				if(settingsEntry != null && settingsEntry.getRecord() != null){
					Intent SetRestrictedDrivingAlarmIntent = new Intent(DeviceSettingsActivity.this, SetRestrictedDrivingAlarmActivity.class);
					SetRestrictedDrivingAlarmIntent.putExtra("deviceid",deviceId+"");
					SetRestrictedDrivingAlarmIntent.putExtra("alarmswitch",settingsEntry.getRecord().getRestricteddriving() + "");
					SetRestrictedDrivingAlarmIntent.putExtra("restricteddrivingtime",settingsEntry.getRecord().getRestricteddrivingtime());
					startActivityForResult(SetRestrictedDrivingAlarmIntent, 0);
				}
				break;
			}
	}
	
	private void queryUpdateOverspeedSettings(String overspeedSwitch, String overspeedValue) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("overspeedswitch", overspeedSwitch);
		params.put("overspeed", overspeedValue);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlSaveOverspeedAlarmInfo, params));
	}
	
	/**
	 * Like every query method here, it sends nothing while settingsEntry is null. The parameter
	 * keys it puts are the ones onResponse and rollbackSwitchStatus read back.
	 */
	private void queryUpdateOverspeedSwitch(String overspeedSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("alarmswitch", overspeedSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditOverspeedSwitch, params));
	}
	
	/**
	 * Sends the km value produced by handleSetSpeedingValue; on success onResponse stores this
	 * same string as speedingvalue.
	 */
	private void queryUpdateOverspeedValue(String overspeedValue) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("overspeed", overspeedValue);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditOverspeedValue, params));
	}
	
	/**
	 * Shares urlSaveAccAlarmInfo with queryUpdateAccOffAlarm; only "acctype" tells the two apart
	 * in the reply.
	 */
	private void queryUpdateAccOnAlarm(String accSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("acctype", ACCTYPE_ACCON);
		params.put("accswitch", accSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlSaveAccAlarmInfo, params));
	}
	
	private void queryUpdateAccOffAlarm(String accSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("acctype", ACCTYPE_ACCOFF);
		params.put("accswitch", accSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlSaveAccAlarmInfo, params));
	}
	
	/**
	 * Shares urlSaveDoorAlertSettings with queryUpdateDoorCloseAlarm, told apart by "doortype".
	 */
	private void queryUpdateDoorOpenAlarm(String doorSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("doortype", DOORSTATUS_OPEN);
		params.put("doorswitch", doorSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlSaveDoorAlertSettings, params));
	}
	
	private void queryUpdateDoorCloseAlarm(String doorSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("doortype", DOORSTATUS_CLOSE);
		params.put("doorswitch", doorSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlSaveDoorAlertSettings, params));
	}
	
	/**
	 * thresholdValue is a liter string when turning on and "" when turning off; fuelSwitchType
	 * selects lost fuel or refuel.
	 */
	private void queryUpdateFuelAlertSwitch(int fuelSwitchType, String thresholdValue, String fuelSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("fueltype", fuelSwitchType + "");
		params.put("thresholdvalue", thresholdValue);
		params.put("fuelswitch", fuelSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditFuelSwitch, params));
	}
	
	/**
	 * The threshold key is "lowoilvalue" here, not "thresholdvalue", and onResponse reads it under
	 * that name.
	 */
	private void queryUpdateLowOilAlertSwitch(String thresholdValue, String lowOilSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("lowoilvalue", thresholdValue);
		params.put("alarmswitch", lowOilSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditLowOilSwitch, params));
	}
	
	private void queryUpdateOfflineAlertSwitch(String offlineSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("alarmswitch", offlineSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditOfflineSwitch, params));
	}
	
	/**
	 * time is a minute count already limited to 2..120 by the dialog, or the stored value when
	 * turning off.
	 */
	private void queryUpdateAccIdleAlertSwitch(int time, String engineSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("accidlethreshold", time + "");
		params.put("alarmswitch", engineSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditAccIdleSwitch, params));
	}

	/**
	 * Sends "parkingthreshold", which onResponse reads back to update the stored parking value on
	 * success.
	 */
	private void queryUpdateParkingAlertSwitch(int time, String parkingSwitch) {
		if (settingsEntry == null) {
			return;
		}
		mProssDialog.show();
		HashMap params = new HashMap<>();
		params.put("deviceid", deviceId + "");
		params.put("parkingthreshold", time + "");
		params.put("alarmswitch", parkingSwitch);
		mOkgoUtil.loadData(this, new HttpPackageParams(Urls.urlEditParkingSwitch, params));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a save (RESULT_OK) carries the values; back returns no data. Only the local record is
		// updated, and no request is sent from here. alarmswitch must be an integer string for parseInt.
		if(0 == requestCode && resultCode == RESULT_OK){
			if(settingsEntry != null && settingsEntry.getRecord() != null){
				data.getStringExtra("deviceid");
				String alarm_switch = data.getStringExtra("alarmswitch");
				String restricteddrivingtime = data.getStringExtra("restricteddrivingtime");
				settingsEntry.getRecord().setRestricteddriving(Integer.parseInt(alarm_switch));
				// Keeping these values in the record means the next restricted-driving launch from
				// onClick starts from the saved flag and time.
				settingsEntry.getRecord().setRestricteddrivingtime(restricteddrivingtime);
			}
		}
	}
}
