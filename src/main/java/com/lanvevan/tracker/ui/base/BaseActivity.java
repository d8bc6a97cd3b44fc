package com.lanvevan.tracker.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.net.HttpCallback;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.utils.ApiNetwork;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the app's activities. onCreate sets up the helpers below, then calls iniData() and iniView()
 * (the screen sets its own content view in one of them). Requests sent with mOkgoUtil answer in
 * onResponse, on the main thread.
 */
public class BaseActivity extends AppCompatActivity implements HttpCallback {
    protected ShareData mShareData;
    protected ShareDataUser mShareDataUser;
    protected HttpUtils mOkgoUtil;
    protected Gson mGson;
    protected Dialog mProssDialog;
    protected ApiNetwork apiNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GpsApplication.getInstance() != null) {
            GpsApplication.getInstance().addActivity(this);
        }
        mShareData = new ShareData(this);
        mShareDataUser = new ShareDataUser(this);
        mOkgoUtil = new HttpUtils(this);
        mGson = new Gson();
        mProssDialog = newProgressDialog(this);
        apiNetwork = new ApiNetwork(this, mOkgoUtil);
        iniData();
        iniView();
    }

    /** A screen opened with "mShowBack" = false (a device account's start screen) shows no back icon. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View back = findViewById(R.id.tabs_back);
        if (back != null && !getIntent().getBooleanExtra("mShowBack", true)) {
            back.setVisibility(View.GONE);
        }
    }

    /** The "Loading…" dialog of a screen (also BaseFragment's). */
    static Dialog newProgressDialog(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(R.string.core_loading));
        progress.setCanceledOnTouchOutside(false);
        return progress;
    }

    protected void iniData() {
    }

    protected void iniView() {
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
    }

    @Override
    protected void onDestroy() {
        mOkgoUtil.cancleByTag(this);
        hideProssDialog();
        if (GpsApplication.getInstance() != null) {
            GpsApplication.getInstance().removeActivity(this);
        }
        super.onDestroy();
    }

    /** Title bar back icon (android:onClick). */
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /** Title bar right icon (android:onClick); screens that show it override this. */
    public void onTitleRightListener(View v) {
    }

    /** Title bar right text (android:onClick); screens that show it override this. */
    public void onTitleRightTextListener(View v) {
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public String getStrByResId(int resId) {
        return getString(resId);
    }

    public void hideProssDialog() {
        if (mProssDialog != null && mProssDialog.isShowing()) {
            mProssDialog.dismiss();
        }
    }

    /** Hides the soft keyboard of {@code focusView}, then finishes {@code activity}. */
    public void myFinish(View focusView, Activity activity) {
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        activity.finish();
    }
}
