/*
 * Lets the user edit a tracked device's name, car number, SIM card and map icon, then saves the
 * changes through an HTTP request. The device arrives as a serialized record in the launching
 * intent, and its id drives a detail request whose response refreshes that record and fills the
 * form through updateUI. The icon picker keeps one selected position in index, which
 * updateIconLly, onSelectListener and queryEditDevice share, and mTypeIcons translates between
 * that position and the icon type string. Both requests come back through onResponse, which tells
 * them apart by URL; a successful save sets RESULT_OK and finishes the screen.
 */
package com.lanvevan.tracker.ui.Device;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceEditActivity extends BaseActivity {
    private final String TAG = "--DeviceEditActivity--";
    private EditText mEtTargetName, etSimcard;
    private EditText mEtCarNumber;
    /**
     * Clear buttons for the name, car number and SIM card fields; the focus listeners below show
     * each one only while its field has focus and holds text.
     */
    private ImageView mDel, mDel1, mDelSimcard;
    /**
     * Five rows of icon image views; updateIconLly gives each row five positions, 25 in total.
     */
    private LinearLayout mIconLly1, mIconLly2, mIconLly3, mIconLly4, mIconLly5;
    /**
     * Maps an icon type string to its picker position; initializeIcons fills it, and getKey reads
     * it in reverse when saving.
     */
    private HashMap<String, Integer> mTypeIcons = null;
    /**
     * Drawables for the selected icon, indexed by picker position.
     */
    private List<Integer> mSelectIcons = null;
    /**
     * Drawables for every icon that is not selected, indexed the same way as mSelectIcons.
     */
    private List<Integer> mGrayIcons = null;
    /**
     * Device record from the launching intent; the detail response overwrites its name, car
     * number, icon type and optimistic value before the form is filled.
     */
    private DeviceAndGpsoneEntry.RecordBean bean = null;

    @Override
    protected void iniData() {
        super.iniData();
        // The extra must be a DeviceAndGpsoneEntry.RecordBean, and a missing extra gives null.
        bean = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra("bean");
        if (bean == null) {
            finish();
        }
        // The layout is still set after finish(), because finish() only schedules the close and
        // this method carries on.
        setContentView(R.layout.activity_device_edit);
    }

    @Override
    protected void iniView() {
        super.iniView();
        // iniData has already closed the screen when no device came with it.
        if (bean == null) {
            return;
        }
        ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(bean.getDevicename()));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        ((TextView) findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_back).setVisibility(View.VISIBLE);
        // The icon containers must exist before initializeIcons fills them and before any response
        // reaches updateUI.
        mTypeIcons = new HashMap<>();
        mSelectIcons = new ArrayList<>();
        mGrayIcons = new ArrayList<>();
        initializeIcons();
        mEtTargetName = findViewById(R.id.etTargetName);
        mEtCarNumber = findViewById(R.id.etCarNumber);
        etSimcard = findViewById(R.id.etSimcard);
        mDel = findViewById(R.id.iv_del2);
        mDel1 = findViewById(R.id.iv_del3);
        mDelSimcard = findViewById(R.id.iv_delSimcard);
        mIconLly1 = findViewById(R.id.icon_lly1);
        mIconLly2 = findViewById(R.id.icon_lly2);
        mIconLly3 = findViewById(R.id.icon_lly3);
        mIconLly4 = findViewById(R.id.icon_lly4);
        mIconLly5 = findViewById(R.id.icon_lly5);
        mEtTargetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check keeps the clear button hidden when code sets the text while
                // another field has focus, as updateUI does when the detail response arrives.
                if (s.length() > 0 && mEtTargetName.hasFocus()) {
                    mDel.setVisibility(View.VISIBLE);
                } else {
                    mDel.setVisibility(View.GONE);
                }
            }
        });

        mEtCarNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && mEtCarNumber.hasFocus()) {
                    mDel1.setVisibility(View.VISIBLE);
                } else {
                    mDel1.setVisibility(View.GONE);
                }
            }
        });

        mEtTargetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDel.setVisibility(View.VISIBLE);
                } else {
                    mDel.setVisibility(View.GONE);
                }
            }
        });
        mEtCarNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDel1.setVisibility(View.VISIBLE);
                } else {
                    mDel1.setVisibility(View.GONE);
                }
            }
        });
        etSimcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The SIM card field has no text watcher, so its clear button changes only on
                // focus changes and not while typing.
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDelSimcard.setVisibility(View.VISIBLE);
                } else {
                    mDelSimcard.setVisibility(View.GONE);
                }
            }
        });
        // Runs last, so every view field that updateUI uses is assigned before a response can
        // arrive.
        queryDetailById();
    }

    /**
     * Click handler that receives the clicked view. Clearing the text fires the name watcher,
     * which hides mDel because the text is now empty.
     */
    public void onDelDeviceNameListener(View v) {
        mEtTargetName.setText("");
    }

    /**
     * Only the text is cleared; the SIM clear button keeps its state until focus changes.
     */
    public void onDelSimCardListener(View v) {
        etSimcard.setText("");
    }

    public void onDelCarNumberListener(View v) {
        mEtCarNumber.setText("");
    }

    /**
     * Save action. The name is required and may be at most 32 characters after trimming, so a
     * 33-character name only shows the limit toast. Car number and SIM card may be empty.
     */
    public void onTitleRightTextListener(View v) {
        String sName = mEtTargetName.getText().toString().trim();
        String sCarNumber = mEtCarNumber.getText().toString().trim();
        String simcard = etSimcard.getText().toString().trim();
        if (TextUtils.isEmpty(sName)) {
            showShortToast(getStrByResId(R.string.customerNameNull));
        } else if (sName.trim().length() > 32) {
            showShortToast(getStrByResId(R.string.deviceNameLimitMax));
        } else {
            // The dialog stays up until onResponse hides it.
            mProssDialog.show();
            queryEditDevice(sName, sCarNumber, simcard);
        }
    }

    private void updateUI() {
        mEtTargetName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        mEtCarNumber.setText(ItStringUtil.safeToString(bean.getCarnumber()));
        etSimcard.setText(ItStringUtil.safeToString(bean.getSimcard()));
        // The icon type is matched as an exact string key. For example, "33" gives position 8,
        // while an unknown value such as "99" falls back to position 3, the "22" icon.
        Integer integer = mTypeIcons.get(ItStringUtil.safeToString(bean.getIcontype()));
        if (integer != null) {
            index = integer.intValue();
        } else {
            index = 3;
        }
        // Redraws every icon so that only the chosen one uses its normal drawable.
        updateIconLly(index);
    }

    private void queryEditDevice(String name, String CarNumber, String simCard) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(bean.getDeviceid()));
        params.put("devicename", name);
        params.put("carnumber", CarNumber);
        params.put("simcard", simCard);
        // Turns the selected position back into its type string: position 13 sends "13" and
        // position 8 sends "33".
        params.put("icontype", getKey(mTypeIcons, index));
        // Sends back, as text, the optimistic value copied from the detail response; if no detail
        // arrived, it is the value from the intent.
        params.put("optimistic", bean.getOptimistic() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditdevice, params));
    }

    private void queryDetailById() {
        mProssDialog.show();
        // An id of 0 skips the request, so updateUI never runs: the form stays empty and the icons
        // keep their layout images.
        if (bean.getDeviceid() == 0) {
            hideProssDialog();
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", bean.getDeviceid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceDetailById, params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        // The dialog is hidden before the result check, so both the success and the error path
        // close it.
        hideProssDialog();
        // A non-zero result code in the JSON becomes an error toast; only zero goes on to handle
        // the response by URL.
        if (HttpUtils.getResultByJson(json) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
        } else {
            if (params.getUrl().equals(Constants.Urls.urlEditdevice)) {
                GpsApplication.mHasRefreshMo = 0;
                showShortToast(getStrByResId(R.string.saveSuccess));
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (params.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
                // Parsed with the shared Gson instance; a response without a record leaves bean
                // and the form unchanged.
                DeviceEntry entry = mGson.fromJson(json, DeviceEntry.class);
                if (entry != null && entry.getRecord() != null) {
                    bean.setOptimistic(entry.getRecord().getOptimistic());
                    bean.setDevicename(entry.getRecord().getName());
                    // The SIM card is not copied here, so the form keeps the SIM card value that
                    // came with the intent.
                    bean.setCarnumber(entry.getRecord().getCarnum());
                    bean.setIcontype(entry.getRecord().getIcontype());
                    updateUI();
                }
            }
        }
    }

    /**
     * 当前选中图标在图标列表中的位置
     */
    int index = 0;

    /**
     * 根据选中的状态更新UI
     */
    void updateIconLly(int index) {
        // Maps position i to a row of five and a column within it. For example, i = 17 falls in
        // mIconLly4 at child 17 % 15 = 2, the third view in that row.
        View tempView = null;
        for (int i = 0; i < mSelectIcons.size(); i++) {
            if (i < 5) {
                tempView = mIconLly1.getChildAt(i);
            } else if (i < 10) {
                tempView = mIconLly2.getChildAt(i % 5);
            } else if (i < 15) {
                tempView = mIconLly3.getChildAt(i % 10);
            } else if (i < 20) {
                tempView = mIconLly4.getChildAt(i % 15);
            } else if (i < 25) {
                tempView = mIconLly5.getChildAt(i % 20);
            } else {
                tempView = null;
            }
            // A missing child, or a position of 25 or more, ends the whole loop and leaves later
            // icons untouched. The tag set next stores the position that onSelectListener reads
            // back on click.
            if (tempView == null) return;
            ((ImageView) tempView).setTag(Integer.valueOf(i));
            // Only the selected position gets its normal drawable; every other position gets its
            // gray one.
            if (i == index) {
                ((ImageView) tempView).setImageResource(mSelectIcons.get(i));
            } else {
                ((ImageView) tempView).setImageResource(mGrayIcons.get(i));
            }
        }
    }

    public void onSelectListener(View v) {
        if (v != null && v.getTag() != null) {
            // The tag that updateIconLly set is read back as text; a view without a tag is
            // ignored.
            int index = ItStringUtil.safeToInt(v.getTag().toString());
            // Keeps index inside the icon lists; with 25 icons, positions 0 to 24 are accepted.
            if (index >= 0 && index <= mSelectIcons.size() - 1) {
                this.index = index;
                updateIconLly(this.index);
                DeviceEditActivity.getKey(mTypeIcons, this.index);
            }
        }
    }

    /**
     * 图标类型与位置的对应关系，以及正常、变灰两组图标
     */
    void initializeIcons() {
        // Keys are the icon type strings that updateUI looks up and queryEditDevice sends as
        // icontype; values are positions. Keys are not in numeric order, since "33" sits at 8 and
        // "13" at 13, so a position cannot be worked out from its key.
        mTypeIcons.put("11", 0);
        mTypeIcons.put("12", 1);
        mTypeIcons.put("21", 2);
        mTypeIcons.put("22", 3);
        mTypeIcons.put("23", 4);
        mTypeIcons.put("24", 5);
        mTypeIcons.put("25", 6);
        mTypeIcons.put("26", 7);
        mTypeIcons.put("33", 8);
        mTypeIcons.put("27", 9);
        mTypeIcons.put("28", 10);
        mTypeIcons.put("29", 11);
        mTypeIcons.put("30", 12);
        mTypeIcons.put("13", 13);
        mTypeIcons.put("20", 14);
        mTypeIcons.put("34", 15);
        mTypeIcons.put("35", 16);
        mTypeIcons.put("36", 17);
        mTypeIcons.put("37", 18);
        mTypeIcons.put("38", 19);
        mTypeIcons.put("39", 20);
        mTypeIcons.put("40", 21);
        mTypeIcons.put("41", 22);
        mTypeIcons.put("42", 23);
        mTypeIcons.put("43", 24);
        // 正常，点亮
        mSelectIcons.add(R.drawable.device_persion_normal);
        // This list, mGrayIcons and the positions in mTypeIcons must keep the same order and
        // length (25). updateIconLly indexes both lists by the same position.
        mSelectIcons.add(R.drawable.device_default_normal);
        mSelectIcons.add(R.drawable.device_czc_normal);
        mSelectIcons.add(R.drawable.device_car_normal);
        mSelectIcons.add(R.drawable.device_noto_normal);
        mSelectIcons.add(R.drawable.device_hc_small_normal);
        mSelectIcons.add(R.drawable.device_hc_big_normal);
        mSelectIcons.add(R.drawable.device_db_normal);
        mSelectIcons.add(R.drawable.device_ship_normal);
        mSelectIcons.add(R.drawable.device_jbc_blue);
        mSelectIcons.add(R.drawable.device_cc_blue);
        mSelectIcons.add(R.drawable.device_sjj_blue);
        mSelectIcons.add(R.drawable.device_wjj_blue);
        mSelectIcons.add(R.drawable.device_pet_stop);
        mSelectIcons.add(R.drawable.device_arrow_static);
        mSelectIcons.add(R.drawable.device_suv_static_flat);
        mSelectIcons.add(R.drawable.device_pickup_static_flat);
        mSelectIcons.add(R.drawable.device_mpv_static_flat);
        mSelectIcons.add(R.drawable.device_van_static_flat);
        mSelectIcons.add(R.drawable.device_trailer_static_flat);
        mSelectIcons.add(R.drawable.device_tuktuk_static_flat);
        mSelectIcons.add(R.drawable.device_dump_truck_static_flat);
        mSelectIcons.add(R.drawable.device_tractor_static_flat);
        mSelectIcons.add(R.drawable.device_oil_truck_static_flat);
        mSelectIcons.add(R.drawable.device_crane_static);

        // 变灰
        mGrayIcons.add(R.drawable.device_persion_gray);
        // Gray variants, in the same order as mSelectIcons.
        mGrayIcons.add(R.drawable.device_default_gray);
        mGrayIcons.add(R.drawable.device_czc_gray);
        mGrayIcons.add(R.drawable.device_car_gray);
        mGrayIcons.add(R.drawable.device_noto_gray);
        mGrayIcons.add(R.drawable.device_hc_small_gray);
        mGrayIcons.add(R.drawable.device_hc_big_gray);
        mGrayIcons.add(R.drawable.device_db_gray);
        mGrayIcons.add(R.drawable.device_ship_gray);
        mGrayIcons.add(R.drawable.device_jbc_gray);
        mGrayIcons.add(R.drawable.device_cc_gray);
        mGrayIcons.add(R.drawable.device_sjj_gray);
        mGrayIcons.add(R.drawable.device_wjj_gray);
        mGrayIcons.add(R.drawable.device_pet_gray);
        mGrayIcons.add(R.drawable.device_arrow_disable_flat);
        mGrayIcons.add(R.drawable.device_suv_disable_flat);
        mGrayIcons.add(R.drawable.device_pickup_disable_flat);
        mGrayIcons.add(R.drawable.device_mpv_disable_flat);
        mGrayIcons.add(R.drawable.device_van_disable_flat);
        mGrayIcons.add(R.drawable.device_trailer_disable_flat);
        mGrayIcons.add(R.drawable.device_tuktuk_disable_flat);
        mGrayIcons.add(R.drawable.device_dump_truck_disable_flat);
        mGrayIcons.add(R.drawable.device_tractor_disable_flat);
        mGrayIcons.add(R.drawable.device_oil_truck_disable_flat);
        mGrayIcons.add(R.drawable.device_crane_gray);
    }

    /**
     * Reverse lookup by value over all keys, which keeps the last match. Positions are unique in
     * mTypeIcons, so at most one key matches. Returns null when the value is absent.
     */
    public static String getKey(HashMap<String, Integer> hashMap, int value) {
        String key = null;
        for (String k : hashMap.keySet()) {
            // The int value is boxed to Integer, so equals compares by value; for example, value 8
            // yields "33".
            if (hashMap.get(k).equals(value)) {
                key = k;
            }
        }
        return key;
    }

    private void setResult() {
        // Reuses the launching intent as result data and marks the edit as cancelled.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult();
    }

    @Override
    public void onBackPressed() {
        // Back marks the result as cancelled before the screen closes.
        setResult();
        finish();
    }
}
