/*
 * Runs the sign-in screen. Users can type an account and password, pick one of up to three saved
 * accounts, use a demo account, or scan a code, and each attempt is sent as a login request
 * through mOkgoUtil.loadData. iniData sets the layout and reads intent extras, and the view
 * lookups in iniView depend on that layout. iniView then wires the listeners and starts the
 * throttled version and configuration requests. Every server reply comes back to onResponse, which
 * routes it by request URL to the login, version-check or configuration handler. mIndex,
 * needCheckTerms and checkedServiceTerms are shared state: mIndex selects how the password is
 * sent, and the terms fields gate the login button and history logins.
 */
package com.lanvevan.tracker.ui.Login;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.LocaleChangeReceiver;
import com.lanvevan.tracker.common.ServiceTermConditionInfo;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.fcm.FcmUtil;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.ConfigurationEntry;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MD5Util;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final String	TAG						= "--LoginActivity--";
    private EditText		mUserNameEt, mPwEt;
    private View			mHistorylly;
    private TextView  tvDash, tvDemo;
    private ImageView		mShowHistory, mLoginDel, mPwDel;
    private TextView tvVersion;
    /**
     * Read from the launching intent, defaulting to true. onBackPressed uses it to choose between
     * finishing this screen and calling the application's onTerminate.
     */
    private boolean			isCanBack				= true;
    private LocaleChangeReceiver	receiver;
    private TextView tvTerms1, tvFindPwd;
    private RelativeLayout rlyLoginTerms1, rlyFindPwd;
    private ImageView ivAgreeCheck,ivScan;
    private TextView tvScan;
    private LinearLayout llyScanLogin;

    /**
     * 0 means the password field holds typed text. A value of 1 to 3 means the field shows the
     * "******" mask for that saved history slot, and queryLogin then sends that slot's stored
     * password instead of hashing the field.
     */
    private int					mIndex					= 0;
    /**
     * Used with receiver: iniData registers them and onDestroy unregisters them, so each
     * registration has a matching removal.
     */
    private IntentFilter		filter					= new IntentFilter("android.intent.action.LOCALE_CHANGED");
    /**
     * True only when a terms link exists. In that case the agree box must be ticked before the
     * login button is enabled and before a tapped history account logs in automatically.
     */
    private boolean				needCheckTerms			= false;
    /**
     * Mirrors the selected state of ivAgreeCheck and is persisted through SettingsUtil, so the
     * choice survives restarts.
     */
    private boolean				checkedServiceTerms		= false;
	/**
	 * Bundle.getInt gives 0 when the extra is absent. handleLoginSuccess forwards this value to
	 * the map screen only for users whose customer type is not 9.
	 */
	private int scene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Location and notification permissions are requested together under request code 2.
		// onRequestPermissionsResult only acts on code 4, so the answer to this request is only
		// passed to the superclass.
		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};
		if (!PermissionUtil.checkPermission(this, permissions) ){
			PermissionUtil.askPermissions(this, 2, permissions);
		}
        FcmUtil.fetchToken(mShareData);
    }

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_login);
        // Defaults to true when the launching intent carries no such extra.
        isCanBack = getIntent().getBooleanExtra("isCanBack", true);

        GpsApplication.getInstance().FinishActivityWithout(LoginActivity.class);
        receiver = new LocaleChangeReceiver();
        // Registered here and unregistered in onDestroy; if one moves, the other must move with
        // it.
        registerReceiver(receiver, filter);
        // needCheckTerms is worked out once here from whether the terms link is non-empty. iniView
        // relies on it to show the terms row, and changeInput relies on it to gate the button.
        needCheckTerms = !TextUtils.isEmpty(ServiceTermConditionInfo.getAppTermLink());

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Extras are optional; when there is no bundle, scene keeps its default of 0.
			scene = bundle.getInt("scene");
		}

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mUserNameEt = findViewById(R.id.login_et_username);
        mPwEt = findViewById(R.id.login_et_pw);
        mHistorylly = findViewById(R.id.history_rly);
        mShowHistory = findViewById(R.id.show_history);

        mLoginDel = findViewById(R.id.iv_del1);
        mPwDel = findViewById(R.id.iv_del2);

         llyScanLogin = findViewById(R.id.lly_scan_login);

         tvVersion = findViewById(R.id.tv_version);
        // Appends ":" and the full app version to the label text taken from the layout.
        tvVersion.setText(tvVersion.getText() + ":" + CommonUtils.getWholeAppVersionName(this));
        tvDash = findViewById(R.id.tv_dash);
        tvDemo = findViewById(R.id.tv_demo);
        tvFindPwd = findViewById(R.id.tv_findpassword);
        rlyFindPwd = findViewById(R.id.rly_findpassword);

        // Demo and find-password controls start hidden. onResume and handleConfiguration reveal
        // them from stored or freshly fetched configuration.
        tvDash.setVisibility(View.GONE);
        tvDemo.setVisibility(View.GONE);
        tvDemo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        setOnClickByView(tvDemo);

        rlyFindPwd.setVisibility(View.GONE);

        // Both toggles start in the selected state; onCheckListener and onAutoLoginListener flip
        // them.
        findViewById(R.id.save_pw_lly).setSelected(true);
        findViewById(R.id.auto_lly).setSelected(true);

        tvTerms1 = findViewById(R.id.tv_loginterms1);
        setOnClickByView(tvTerms1);

        // Builds HTML with the prefix text followed by a blue anchor pointing at the terms link.
        // LinkMovementMethod makes the anchor clickable, and the TextView's own click listener
        // toggles the agree box.
        String strTerms = String.format("%s <font color=\"#2D8CF0\"><a href=\"%s\">%s</a></font>",getStrByResId(R.string.loginTerms1),ServiceTermConditionInfo.getAppTermLink(),getStrByResId(R.string.loginTerms2));
        tvTerms1.setText(Html.fromHtml(strTerms));
        tvTerms1.setMovementMethod(LinkMovementMethod.getInstance());

        ivAgreeCheck = findViewById(R.id.iv_checker_agree);
        setOnClickByView(ivAgreeCheck);
        // Restores the agreement choice saved from an earlier session, both in the field and on
        // the checkbox.
        checkedServiceTerms = SettingsUtil.getCheckServiceTerms(mShareData);
        ivAgreeCheck.setSelected(checkedServiceTerms);


        rlyLoginTerms1 = findViewById(R.id.rly_loginterms1);
        setOnClickByView(rlyLoginTerms1);
        setOnClickByView(findViewById(R.id.tv_findpassword));
        // The terms row is shown only when a terms link is configured, which matches the gate in
        // changeInput.
        if (needCheckTerms){
            rlyLoginTerms1.setVisibility(View.VISIBLE);
        }else {
            rlyLoginTerms1.setVisibility(View.GONE);
        }

        // Scan login is offered only when the stored setting allows it.
        if (SettingsUtil.getShowScanLogin(mShareData)){
            llyScanLogin.setVisibility(View.VISIBLE);
        }else {
            llyScanLogin.setVisibility(View.GONE);
        }



        ivScan = findViewById(R.id.iv_scan_btn);
        tvScan = findViewById(R.id.tv_scan_btn);
        setOnClickByView(ivScan);
        setOnClickByView(tvScan);

        mUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates whether the login button may be enabled.
                changeInput();
                if (s.length() == 0)
                    mLoginDel.setVisibility(View.GONE);
                else
                    mLoginDel.setVisibility(View.VISIBLE);
            }
        });

        mPwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a saved account's masked password is shown, any edit leaves saved-account
                // mode and keeps only the newly typed characters. For example, typing "a" after
                // "******" gives start=6 and count=1, so the field becomes "a" and mIndex becomes
                // 0. A deletion gives count=0 and clears the field. The nested setText fires this
                // watcher again, but mIndex is already 0, so it does not recurse.
                if (mIndex != 0) {
                    mIndex = 0;
                    if (count == 0)
                        mPwEt.setText("");
                    else
                        mPwEt.setText(s.subSequence(start, start + count));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeInput();
                if (s.length() == 0)
                    mPwDel.setVisibility(View.GONE);
                else
                    mPwDel.setVisibility(View.VISIBLE);
            }
        });
        // Sets the initial button state, then fills the history rows and fires the version-check
        // and configuration requests, each of which may return at once because of its time
        // throttle.
        changeInput();
        iniHistory();
        checkVersion();
        queryConfiguration();
    }

    public void setOnClickByView(View view){
        view.setOnClickListener(this);
    }

    private void iniHistory() {
        for( int i = 0; i < 3; i++){
            ShareDataUser sdu = new ShareDataUser(this,i+1);
            String account = sdu.getString("uid", "");
            if (ItStringUtil.isEmpty(account)){
                if (i == 0){
                    findViewById(R.id.history_rly1).setVisibility(View.GONE);
                    findViewById(R.id.history_rly2).setVisibility(View.GONE);
                    findViewById(R.id.history_rly3).setVisibility(View.GONE);
                    findViewById(R.id.history_line1).setVisibility(View.GONE);
                    findViewById(R.id.history_line2).setVisibility(View.GONE);
                }
                if (i == 1){
                    findViewById(R.id.history_rly2).setVisibility(View.GONE);
                    findViewById(R.id.history_rly3).setVisibility(View.GONE);
                    findViewById(R.id.history_line1).setVisibility(View.GONE);
                    findViewById(R.id.history_line2).setVisibility(View.GONE);
                }
                if (i == 2){
                    findViewById(R.id.history_rly3).setVisibility(View.GONE);
                    findViewById(R.id.history_line2).setVisibility(View.GONE);
                }
                break;
            }else{
                if (i == 0 ){
                    findViewById(R.id.history_rly1).setVisibility(View.VISIBLE);
                    RelativeLayout historyRly = findViewById(R.id.history_rly1);
                    TextView account1 = (TextView) historyRly.getChildAt(0);
                    account1.setText(account);
                }

                if (i == 1){
                    findViewById(R.id.history_rly2).setVisibility(View.VISIBLE);
                    findViewById(R.id.history_line1).setVisibility(View.VISIBLE);
                    RelativeLayout historyRly = findViewById(R.id.history_rly2);
                    TextView account2 = (TextView) historyRly.getChildAt(0);
                    account2.setText(account);
                }

                if (i == 2){
                    findViewById(R.id.history_rly3).setVisibility(View.VISIBLE);
                    findViewById(R.id.history_line2).setVisibility(View.VISIBLE);
                    RelativeLayout historyRly = findViewById(R.id.history_rly3);
                    TextView account3 = (TextView) historyRly.getChildAt(0);
                    account3.setText(account);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_checker_agree:
            case R.id.tv_loginterms1:
                // Both the checkbox and the terms text toggle the same selected state. The new
                // value is saved and the login button is re-evaluated.
                if (ivAgreeCheck.isSelected()){
                    ivAgreeCheck.setSelected(false);
                }else{
                    ivAgreeCheck.setSelected(true);
                }
                checkedServiceTerms = ivAgreeCheck.isSelected();
                SettingsUtil.setCheckServiceTerms(mShareData,checkedServiceTerms);
                changeInput();
                break;
            case R.id.tv_scan_btn:
            case R.id.iv_scan_btn:
                // Handles both the scan icon and the scan label.
                scan();

                break;
            case R.id.tv_demo:
                handleDemoLogin();
                break;
            case R.id.tv_findpassword:
                handleFindPassword();
                break;
        }
    }

    private void checkVersion() {
            // Skips the request if the stored check time is less than one hour old. For example, a
            // stamp 30 minutes ago returns here without any network call.
            long stamp = SettingsUtil.getCheckAppVersionTime(mShareData);
            if(System.currentTimeMillis() - stamp < AlarmManager.INTERVAL_HOUR) return;
            HashMap<String,String> params = new HashMap<>();
            mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlCheckAppVersion,params));
    }

    private void queryConfiguration() {
        long stamp = SettingsUtil.getGeocodingConfigTime(mShareData);
        // Configuration is fetched at most once every four hours. handleConfiguration writes the
        // new timestamp only when the reply has a record.
        if ( (System.currentTimeMillis() - stamp) < (AlarmManager.INTERVAL_HOUR*4)) return;
        final HashMap<String, String> params = new HashMap<>();
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Config.urlConfiguration,params));
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open history dropdown and goes no further.
        if (mHistorylly.getVisibility() == View.VISIBLE) {
            mShowHistory.setImageResource(R.drawable.arrow_down);
            mHistorylly.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();

        // With isCanBack false, leaving this screen calls the application's onTerminate instead of
        // only finishing.
        if (isCanBack) {
            finish();
        } else {
            GpsApplication.getInstance().onTerminate();
        }
    }

    private void changeInput() {
        // Both fields must be non-blank after trimming. When terms are required, the agreement
        // flag then decides. For example, with both fields filled, needCheckTerms true and the box
        // unticked, the button stays disabled.
        boolean accountNotNull = mUserNameEt.getText().toString().trim().length() != 0 && mPwEt.getText().toString().trim().length() != 0;
        boolean checkAccountNotNull = accountNotNull;
        if (accountNotNull && needCheckTerms){
            checkAccountNotNull = checkedServiceTerms;
        }
        findViewById(R.id.tv_done).setEnabled(checkAccountNotNull);
    }

    /**
     * Toggles the history dropdown and flips the arrow icon to match.
     */
    public void onChangeHistoryListener(View v) {
        if (mHistorylly.getVisibility() == View.VISIBLE) {
            mShowHistory.setImageResource(R.drawable.arrow_down);
            mHistorylly.setVisibility(View.GONE);
        } else {
            mShowHistory.setImageResource(R.drawable.arrow_up);
            mHistorylly.setVisibility(View.VISIBLE);
        }
    }

    public void onDel1Listener(View view) {
        mUserNameEt.setText("");
    }

    public void onDel2Listener(View view) {
        mPwEt.setText("");
    }

    public void onDelHistoryListener1(View v) {
        // Deletes the saved account in that slot, then rebuilds the rows so the remaining entries
        // show correctly.
        mShareDataUser.delUserByIndex(1);
        iniHistory();
    }

    public void onDelHistoryListener2(View v) {
        mShareDataUser.delUserByIndex(2);
        iniHistory();
    }

    public void onDelHistoryListener3(View v) {
        mShareDataUser.delUserByIndex(3);
        iniHistory();
    }

    public void onHistoryAccountListener1(View v) {
        updateUI(1);
    }

    public void onHistoryAccountListener2(View v) {
        updateUI(2);
    }

    public void onHistoryAccountListener3(View v) {
        updateUI(3);
    }

    /**
     * Loads the saved account at index into the fields and tries to log in with it. The soft
     * keyboard is hidden first so the dropdown and progress dialog are not covered.
     */
    void updateUI(int index) {
        View focusView = this.getCurrentFocus();
        if ( focusView != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        ShareDataUser sdu = new ShareDataUser(this, index);
        String account = sdu.getString("uid", "");
        sdu.getString("password", "");
        mUserNameEt.setText(account);
        // mIndex is assigned only after this setText. If an earlier history pick had left mIndex
        // non-zero, the password watcher resets it to 0 during this setText, and the next line
        // then sets the new slot.
        mPwEt.setText("******");
        mIndex = index;

        mShowHistory.setImageResource(R.drawable.arrow_down);
        mHistorylly.setVisibility(View.GONE);

        String account1 = mUserNameEt.getText().toString().trim();
        String password = mPwEt.getText().toString().trim();

        // When terms are required and not accepted, the fields stay filled and mIndex is kept. A
        // later button press then still sends the stored password.
        if (needCheckTerms && !checkedServiceTerms){
            return;
        }

        // password here is the "******" mask, but queryLogin ignores it because mIndex is
        // non-zero.
        queryLogin(account1, password);
    }

    public void onLoginListener(View view) {
        String account = mUserNameEt.getText().toString().trim();
        String password = mPwEt.getText().toString().trim();
        // Shows a toast and stops for a blank account or password, checked in that order.
        if (TextUtils.isEmpty(account)) {
            showShortToast(getStrByResId(R.string.accountNull));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast(getStrByResId(R.string.inputPwd));
            return;
        }
        queryLogin(account, password);
    }

    public void onCheckListener(View v) {
        v.setSelected(!v.isSelected());
    }

    public void onAutoLoginListener(View v) {
        v.setSelected(!v.isSelected());
    }

    private void queryLogin(String account, String password) {

        AppUpdataEntry appUpdataEntry = SettingsUtil.getForceUpdateVersionInfo(mShareData);
        // A stored force-update record newer than the installed version (compareVersion returns a
        // negative value) blocks login and starts the download instead.
        if (appUpdataEntry != null && CommonUtils.compareVersion(CommonUtils.getAppVersionName(LoginActivity.this), appUpdataEntry.getRecord().getVersion()) < 0 ) {
            VersionUtils versionUtils = new VersionUtils(LoginActivity.this, appUpdataEntry.getRecord().getDownloadurl(), appUpdataEntry.getRecord().getUpdateshow());
            versionUtils.downloadNewVersion(appUpdataEntry);
            return;
        }

        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", account);
        // For a saved slot, the stored value is sent unchanged; it is the same passwd value that
        // handleLoginSuccess saved from an earlier successful login. Typed passwords are
        // MD5-hashed here.
        if(mIndex != 0) {
            ShareDataUser sdu = new ShareDataUser(this, mIndex);
             params.put("passwd", sdu.getString("password", ""));
        } else {
            params.put("passwd", MD5Util.getMD5(password));
        }
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlUserLogin,params));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams packageParams) {
        super.onResponse(result, call, response, packageParams);
        // Ignores replies that arrive after the activity is destroyed, so no views or dialogs are
        // touched.
        if (isDestroyed()){return;}
        hideProssDialog();
        // Any non-zero result code shows the mapped error text and stops, for all three request
        // types.
        if (HttpUtils.getResultCodeByJson(result)!=0){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultCodeByJson(result),this));
            return;
        }
        if (packageParams.getUrl().equals(Constants.Urls.urlUserLogin)){
            handleLoginSuccess(result,packageParams);
        }else if(packageParams.getUrl().equals(Constants.Urls.urlCheckAppVersion)){
            Log.i(TAG, "urlCheckAppVersion######:" + result);
            handleCheckAppVersion(result);
        }else if(packageParams.getUrl().equals(Constants.Config.urlConfiguration)){
            Log.i(TAG, "#####CONFIG=" + result);
            handleConfiguration(result);
        }
    }

    /**
     * Uses the demo account and pre-hashed password stored from the configuration reply. It sends
     * them directly, without going through queryLogin's force-update check.
     */
    private void handleDemoLogin() {
        mProssDialog.show();
        mUserNameEt.setText(SettingsUtil.getDemoAccount(mShareData));
        mPwEt.setText("******");
        HashMap<String, String> params = new HashMap<>();
        params.put("username", SettingsUtil.getDemoAccount(mShareData));
        params.put("passwd",SettingsUtil.getDemoPasswdMd5(mShareData));
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlUserLogin,params));
    }

    private void handleFindPassword() {
        Intent i = new Intent(LoginActivity.this, FindPasswordActivity.class);
        startActivity(i);
    }

    private void handleLoginSuccess(String result,HttpPackageParams packageParams) {
        Log.i(TAG, "#####loginresult=" + result);
        // Clears saved-account mode so a later return to this screen starts with typed input.
        mIndex = 0;
        UserEntry userEntry = mGson.fromJson(result, UserEntry.class);
        SettingsUtil.saveUserUnitSettings(userEntry,mShareData);
        String username = packageParams.getParams().get("username");
        String passwd = packageParams.getParams().get("passwd");

        // The demo account is never added to the login history.
        if (username != null && !username.equals(SettingsUtil.getDemoAccount(mShareData))){
            mShareDataUser.saveLoginAccount(username,passwd,true,true);
        }

        // uid goes into mShareData, while the profile fields below go into mShareDataUser.
        mShareData.setString("uid",username);
        mShareDataUser.setInt("customertype",userEntry.getRecord().getCustomertype());
        mShareDataUser.changePw(packageParams.getParams().get("passwd"));

        // Customer type 9 stores only device identity; all other types store the customer profile
        // and feature flags. The same value later picks the map mode.
        if (userEntry.getRecord().getCustomertype() == 9) {
            mShareDataUser.setString("imei", userEntry.getRecord().getImei());
            mShareDataUser.setString("devicename", userEntry.getRecord().getDevicename());
            mShareDataUser.setLong("deviceid", userEntry.getRecord().getDeviceid());
        } else {
            mShareDataUser.setLong("customerid", userEntry.getRecord().getCustomerid());
            mShareDataUser.setString("name", userEntry.getRecord().getName());
            mShareDataUser.setString("phone", userEntry.getRecord().getPhone());
            mShareDataUser.setString("address", userEntry.getRecord().getAddress());
            mShareDataUser.setString("telephone", userEntry.getRecord().getTelephone());
            mShareDataUser.setString("email", userEntry.getRecord().getEmail());
            mShareDataUser.setString("contact", userEntry.getRecord().getContact());
            mShareDataUser.setBoolean("hasChild", userEntry.getRecord().getHaschild());
            mShareDataUser.setBoolean("CanImportDevice", userEntry.getRecord().isImportdevice());
            mShareDataUser.setBoolean("CanMoveImportPoint", userEntry.getRecord().isMoveimportpoint());
            mShareDataUser.setBoolean("CanModifyPlatformtime", userEntry.getRecord().isModifyplatformtime());
            mShareDataUser.setBoolean("HasSimCardFunction", userEntry.getRecord().isSimCardFunction());
            mShareDataUser.setBoolean("HasChangeImeis", userEntry.getRecord().isHaschangeimei());
            mShareDataUser.setBoolean("HasTrip", userEntry.getRecord().isHastrips());
            mShareDataUser.setBoolean("LoadAllInPlayback", userEntry.getRecord().isLoadallinplayback());
            mShareDataUser.setBoolean("CanFeedback", userEntry.getRecord().isFeedback());
            mShareDataUser.setInt("type", userEntry.getRecord().getType());
        }
        GpsApplication.getInstance().iniAccountInfo();
        // MD5 of the simple default password: force the user to change it
        if ("e1eaefff2b0db057ead93db2a5259b52".equals(packageParams.getParams().get("passwd"))) {
            Intent i = new Intent(LoginActivity.this, ChangeSimplePasswordActivity.class);
            startActivity(i);
        } else {
            // isLogin is set only on the normal path, not when the user is sent to the
            // change-password screen.
            mShareData.setBoolean("isLogin", true);

            // Type 9 opens map mode 2 with no back button; all other types open mode 1 and receive
            // scene.
            if (userEntry.getRecord().getCustomertype() == 9 ) {
                Intent mapLaunchIntent = MapUtil.buildIntentByMap(LoginActivity.this, 2);
                mapLaunchIntent.putExtra("mShowBack", false);
                startActivity(mapLaunchIntent);
            } else {
                Intent mapLaunchIntent = MapUtil.buildIntentByMap(LoginActivity.this, 1);
				mapLaunchIntent.putExtra("scene", scene);
                startActivity(mapLaunchIntent);
            }

        }
        // Runs in both branches, so this screen always closes after a successful login.
        finish();
    }

    private void handleCheckAppVersion(String result) {
        // The raw version reply is attached to crash reports as a custom key and a log line.
        FirebaseCrashlytics fbCrashlytics = FirebaseCrashlytics.getInstance();
        fbCrashlytics.setCustomKey("key_handleMonitorResponse", result);
        fbCrashlytics.log(result);

        AppUpdataEntry entry;
        try {
            entry = mGson.fromJson(result, AppUpdataEntry.class);
        }catch (SecurityException exception){
            showShortToast(getStrByResId(R.string.code10000));
            return;
        }
        if (entry != null && entry.getRecord() != null) {
            // A newer server versioncode starts the update download. Otherwise the stored
            // force-update record is cleared, so queryLogin stops blocking login.
            if (entry.getRecord().getVersioncode() > CommonUtils.getAppVersionCode(this)) {
                VersionUtils versionUtils = new VersionUtils(LoginActivity.this, entry.getRecord().getDownloadurl(), entry.getRecord().getUpdateshow());
                versionUtils.downloadNewVersion(entry);
            }else {
                SettingsUtil.setForceUpdateVersionInfo(mShareData,null);
            }
        } else {
            // Only a reply with no record updates the version-check timestamp here.
            SettingsUtil.setForceUpdateVersionInfo(mShareData,null);
            SettingsUtil.setCheckAppVersionTime(mShareData, System.currentTimeMillis());
        }
    }

    /**
     * Persists the configuration reply, including geocoding settings, the demo and find-password
     * flags, the demo credentials and the app link.
     */
    private void handleConfiguration(String result) {
        ConfigurationEntry entry = mGson.fromJson(result, ConfigurationEntry.class);
        if (entry != null && entry.getRecord() != null) {
            SettingsUtil.setGeocodingArea(mShareData,entry.getRecord().getArea());
            SettingsUtil.setGeocodingGoogleKeys(mShareData,entry.getRecord().getGooglegeocodingkey());
            SettingsUtil.setGeocodingConfigTime(mShareData,System.currentTimeMillis());

            SettingsUtil.setShowFindpwd(mShareData,entry.getRecord().isShowFindpwd());
            SettingsUtil.setShowDemo(mShareData,entry.getRecord().isShowdemo());
            SettingsUtil.setDemoAccount(mShareData,entry.getRecord().getDemoaccount());
            SettingsUtil.setDemoPasswdMd5(mShareData,entry.getRecord().getDemopwdmd5());
            SettingsUtil.setApplink(mShareData,entry.getRecord().getApplink());
        }

        // With no record, nothing is saved and no view changes.
        if (entry == null || entry.getRecord() == null){
            return;
        }
        // These flags only reveal controls here and never hide them. onResume applies the stored
        // flags both ways on later resumes.
        if (entry.getRecord().isShowdemo()){
            tvDash.setVisibility(View.VISIBLE);
            tvDemo.setVisibility(View.VISIBLE);
        }
        if (entry.getRecord().isShowFindpwd()){
            rlyFindPwd.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode){
            // Code 4 is the camera request made by scan(). If it is granted, scanning starts at
            // once; if it is denied, a dialog offers the settings page.
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // scan with permission granted
                    CommonUtils.scan(this);
                } else {
                    // permission denied
                    showMissingPermissionDialog();
                }
                break;
        }
    }

    /**
     * Dialog tip for missing permission,user can go settings to grant permission
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        // Cancel dismisses the dialog; the positive button opens this app's system settings page,
        // where the permission can be granted by hand.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.show();
    }
    /**
     * Launches the scanner at once if the camera permission is held. Otherwise it requests it
     * under code 4, and onRequestPermissionsResult resumes the scan.
     */
    private void scan() {
        // check camera permission before scanning
        String[] permissions =  new String[]{Manifest.permission.CAMERA};
        if (PermissionUtil.checkPermission(this,permissions)){
            CommonUtils.scan(this);
        }else {
            PermissionUtil.askPermissions(this, 4, permissions);
        }
    }

    private void handleScanResult(final int requestCode, final int resultCode, final Intent data) {
        // ZXing returns null for results that do not belong to its scanner request, so other
        // activity results pass through with no effect.
        IntentResult activityResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);


        if (activityResult != null && !TextUtils.isEmpty(activityResult.getContents())) {
            // handle scan result
            String scanResult = activityResult.getContents();

            if (!TextUtils.isEmpty(scanResult)){
                // Results shorter than 6 characters are ignored without any message.
                if (scanResult.length() >= 6){
                    // log in with the MD5 of the last 6 characters of the scan result as password
                    mProssDialog.show();
                    mUserNameEt.setText(scanResult);
                    mPwEt.setText("******");
                    HashMap<String, String> params = new HashMap<>();
                    // For example, with a 15-character result this is substring(9, 15); the whole
                    // result is sent as the username.
                    String password = scanResult.substring(scanResult.length()-6, scanResult.length());
                    params.put("username", scanResult);
                    params.put("passwd", MD5Util.getMD5(password));
                    mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlUserLogin,params));
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored demo and find-password flags each time the screen returns,
        // including configuration saved in an earlier session.
        tvDash.setVisibility(SettingsUtil.isShowDemo(mShareData)?View.VISIBLE:View.GONE);
        tvDemo.setVisibility(SettingsUtil.isShowDemo(mShareData)?View.VISIBLE:View.GONE);
        rlyFindPwd.setVisibility(SettingsUtil.isShowFindpwd(mShareData)?View.VISIBLE:View.GONE);
    }

    public void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the scan handler, which acts only on scanner results.
        handleScanResult(requestCode, resultCode, data);
    }
}
