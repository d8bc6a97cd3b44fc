/*
 * Gives each fragment its own preferences, HTTP helper, Gson and loading dialog from onAttach, and
 * a small toolkit over mView for lookups and click wiring. Lookups go through findView, so
 * iniTitleViews, setOnClickById and the title helpers take effect only once mView is set; before
 * that they quietly do nothing. Clicks wired here all reach the one onClick. Answers to requests
 * sent with this fragment as caller arrive in onResponse. Both are empty here for subclasses to
 * override.
 */
package com.lanvevan.tracker.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.net.HttpCallback;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the app's (platform) fragments. The helpers are set up when the fragment is attached; the
 * subclass assigns mView in onCreateView and then finds its views with findView / iniTitleViews.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, HttpCallback {
    protected Activity mActivity;
    protected View mView;
    protected ShareData mShareData;
    protected ShareDataUser mShareDataUser;
    protected HttpUtils mOkgoUtil;
    protected Gson mGson;
    protected Dialog mProssDialog;
    protected View mTabsBackView;
    protected View mTabsRightScanView;
    protected TextView mTabsTitleTv;

    // Called on every API level (from onAttach(Context) on 23+).
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mShareData = new ShareData(activity);
        mShareDataUser = new ShareDataUser(activity);
        mOkgoUtil = new HttpUtils(activity);
        mGson = new Gson();
        // Uses the same factory as BaseActivity, so fragment and activity show the same loading
        // message, which does not close on an outside touch.
        mProssDialog = BaseActivity.newProgressDialog(activity);
    }

    @Override
    public void onDestroy() {
        // hideProssDialog checks isShowing, so this does nothing when the dialog was never shown.
        hideProssDialog();
        super.onDestroy();
    }

    /** Finds the title bar's back icon, title and scan icon inside mView. */
    public void iniTitleViews() {
        // Each lookup yields null when mView is unset or lacks that id. setTitle and hideBackView
        // check for null, so they then do nothing.
        mTabsBackView = findView(R.id.tabs_back);
        mTabsTitleTv = (TextView) findView(R.id.tabs_title);
        mTabsRightScanView = findView(R.id.tabs_scan);
    }

    public void setTitle(String title) {
        if (mTabsTitleTv != null) {
            mTabsTitleTv.setText(title);
        }
    }

    public void hideBackView() {
        if (mTabsBackView != null) {
            mTabsBackView.setVisibility(View.GONE);
        }
    }

    public View findView(int id) {
        // Null before the subclass assigns mView in onCreateView.
        return mView == null ? null : mView.findViewById(id);
    }

    public void setOnClickById(int id) {
        View v = findView(id);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Unlike setOnClickById, there is no null check here: a null view throws NullPointerException.
     */
    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
    }

    public void showShortToast(String text) {
        // Uses mActivity, set in onAttach, as the toast's context.
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    public String getStrByResId(int resId) {
        return mActivity.getString(resId);
    }

    public void hideProssDialog() {
        if (mProssDialog != null && mProssDialog.isShowing()) {
            mProssDialog.dismiss();
        }
    }
}
