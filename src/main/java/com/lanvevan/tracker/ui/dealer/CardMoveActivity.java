/*
 * Lets the logged-in account transfer annual and lifelong card counts to a chosen sub-customer,
 * and, when the user setting allows it, new-card counts as well. The target comes from the launch
 * extras or from the customer picker. Each time the target is set, updateUI refreshes its name,
 * row visibility and balance. Pressing Done validates the typed counts and posts them. Every
 * network reply goes through onResponse, which tells the transfer reply from the balance replies
 * by URL, and tells the two balance replies apart by the customerid they were sent with. Result
 * 20116 asks for confirmation and then resends the transfer with doduplicatedmove set to "1".
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

//转卡
public class CardMoveActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CardMoveActivity";
    /**
     * Back arrow in the title bar; onClick routes its id to myFinish.
     */
    public View mTabsBackView;
    private TextView tvCustomerBalance;
    private TextView tvTargetCustomer;

    /**
     * etNumber1 and etNumber2 are bound only when showMoveNewcard is true and stay null otherwise,
     * so every use of them is guarded by that flag.
     */
    private EditText etNumber1;
    private EditText etNumber2;
    private EditText etNumber3;
    private EditText etNumber4;
    private EditText etRemark;

    /**
     * Each clear icon pairs with the field of the same number and is shown only while that field
     * has focus and holds text.
     */
    private ImageView mDel1;
    private ImageView mDel2;
    private ImageView mDel3;
    private ImageView mDel4;
    private ImageView mDelRemark;


    /**
     * Request code for the customer picker started from onClick and handled in onActivityResult.
     */
    private final static int REQUESTCODE_TARGETCUSTOMER = 1;
    /**
     * Zero means no target is chosen: queryMoveChargeCard refuses to send and queryCardBalance
     * skips the request.
     */
    private int targetCustomerId = 0;
    private String targetCustomerName;
    private String targetAccount;
    /**
     * Last balance reply received for the target customer; null until one arrives, and
     * showTargetCustomerBalance then shows an empty text.
     */
    private CardBalanceEntry targetBalanceEntry;
    /**
     * Only type 1 may receive a transfer; any other value blocks queryMoveChargeCard and shows a
     * toast when the target's balance arrives.
     */
    private int targetCustomerType = 1;//目标类型，默认为 1

    /**
     * Read from the user preference "CanMoveImportPoint" in iniView; decides whether the new-card
     * rows exist and whether their counts are sent.
     */
    private boolean showMoveNewcard;//是否支持转新卡导入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The target fields are filled from the extras before super.onCreate runs; without extras
        // they keep id 0 and type 1.
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            targetCustomerId = bundle.getInt("customerid", 0);
            targetCustomerName = bundle.getString("customername", "");
            targetAccount = bundle.getString("customeraccount", "");
            targetCustomerType = bundle.getInt("customertype", 1);
        }
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though iniView gives a field
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        // The flag must be read before any views are bound, because the binding and listener setup
        // below branch on it.
        showMoveNewcard = mShareDataUser.getBoolean("CanMoveImportPoint", false);
        setContentView(R.layout.activity_card_move);

        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.transferCard));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        ((TextView) findViewById(R.id.tabs_right_tv)).setVisibility(View.VISIBLE);

        tvTargetCustomer = findViewById(R.id.tv_target_customer_name);
        tvCustomerBalance = findViewById(R.id.tv_customerbalance);
        if (showMoveNewcard) {
            // The new-card fields and their clear icons are looked up only in this mode, matching
            // the null guard on etNumber1 and etNumber2.
            etNumber1 = findViewById(R.id.et_cardnumber_newcard);
            etNumber2 = findViewById(R.id.et_cardnumber_newcardlifelong);
            mDel1 = findViewById(R.id.iv_cardnumber_del1);
            mDel2 = findViewById(R.id.iv_cardnumber_del2);
        }
        etNumber3 = findViewById(R.id.et_cardnumber_annualcard);
        etNumber4 = findViewById(R.id.et_cardnumber_lifelongcard);
        etRemark = findViewById(R.id.et_remark);
        mDel3 = findViewById(R.id.iv_cardnumber_del3);
        mDel4 = findViewById(R.id.iv_cardnumber_del4);
        mDelRemark = findViewById(R.id.iv_remark_del);

        mTabsBackView = findViewById(R.id.tabs_back);
        // Both registered views are handled by onClick; the clear icons and the Done text use the
        // separate on…Listener methods instead.
        setOnClickByView(mTabsBackView);
        setOnClickByView(findViewById(R.id.rly_targetcustomer));
        if (showMoveNewcard) {
            // The text watcher and the focus listener together keep the clear icon in step with
            // the field. Typing into a focused field shows it, and emptying the field or moving
            // focus away hides it. The same pair is repeated for each field below.
            etNumber1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && etNumber1.hasFocus()) {
                        mDel1.setVisibility(View.VISIBLE);
                    } else
                        mDel1.setVisibility(View.GONE);
                }
            });
            // Covers focus moving into a field that already holds text, a case the text watcher
            // alone would miss.
            etNumber1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        mDel1.setVisibility(View.VISIBLE);
                    } else
                        mDel1.setVisibility(View.GONE);
                }
            });
            etNumber2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0 && etNumber2.hasFocus()) {
                        mDel2.setVisibility(View.VISIBLE);
                    } else
                        mDel2.setVisibility(View.GONE);
                }
            });
            etNumber2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && ((EditText) v).getText().length() > 0) {
                        mDel2.setVisibility(View.VISIBLE);
                    } else
                        mDel2.setVisibility(View.GONE);
                }
            });
        }
        etNumber3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && etNumber3.hasFocus()) {
                    mDel3.setVisibility(View.VISIBLE);
                } else
                    mDel3.setVisibility(View.GONE);
            }
        });
        etNumber3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDel3.setVisibility(View.VISIBLE);
                } else
                    mDel3.setVisibility(View.GONE);
            }
        });

        etNumber4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && etNumber4.hasFocus()) {
                    mDel4.setVisibility(View.VISIBLE);
                } else
                    mDel4.setVisibility(View.GONE);
            }
        });
        etNumber4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDel4.setVisibility(View.VISIBLE);
                } else
                    mDel4.setVisibility(View.GONE);
            }
        });
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && etRemark.hasFocus()) {
                    mDelRemark.setVisibility(View.VISIBLE);
                } else
                    mDelRemark.setVisibility(View.GONE);
            }
        });
        etRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && ((EditText) v).getText().length() > 0) {
                    mDelRemark.setVisibility(View.VISIBLE);
                } else
                    mDelRemark.setVisibility(View.GONE);
            }
        });

        // Focus starts on the first visible count field, which is the new-card field only when
        // that row is shown.
        if (showMoveNewcard) {
            etNumber1.requestFocus();
        } else {
            etNumber3.requestFocus();
        }

        // updateUI asks for the target's balance, which is skipped when no target is set. The next
        // line asks for the logged-in account's own balance. Both replies come back through
        // onResponse.
        updateUI();
        queryCardBalance(GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * The first submit always sends doduplicatedmove "0"; only the confirmation dialog in
     * onResponse sends "1".
     */
    public void onTitleRightTextListener(View view) {
        queryMoveChargeCard("0");
    }

    /**
     * Setting empty text fires afterTextChanged, which hides the matching clear icon.
     */
    public void onDelCardNum1Listener(View view) {
        etNumber1.setText("");
    }

    public void onDelCardNum2Listener(View view) {
        etNumber2.setText("");
    }

    public void onDelCardNum3Listener(View view) {
        etNumber3.setText("");
    }

    public void onDelCardNum4Listener(View view) {
        etNumber4.setText("");
    }

    public void onDelRemarkListener(View view) {
        etRemark.setText("");
    }


    /**
     * Checks run in this order: target chosen, target type 1, at least one count typed, digits
     * only, at least one count above zero. The first failure shows a toast and returns without a
     * request. Empty counts are then sent as "0", so the server always gets all four count keys.
     */
    private void queryMoveChargeCard(final String doDuplicatedMove) {
        String strCardNumber1, strCardNumber2, strCardNumber3, strCardNumber4;
        strCardNumber3 = etNumber3.getText().toString().trim();
        strCardNumber4 = etNumber4.getText().toString().trim();
        if (showMoveNewcard) {
            strCardNumber1 = etNumber1.getText().toString().trim();
            strCardNumber2 = etNumber2.getText().toString().trim();
        } else {
            // With the new-card rows hidden, their counts are treated as empty and later go out as
            // "0".
            strCardNumber1 = "";
            strCardNumber2 = "";
        }
        // The target check comes before the count checks, so with no customer chosen only the
        // select-customer toast appears, whatever was typed.
        if (targetCustomerId == 0) {
            showShortToast(getStrByResId(R.string.selectCustomer));
            return;
        }
        if (targetCustomerType != 1) {
            showShortToast(getStrByResId(R.string.code20044));//目标类型不符，提示 code20044
            return;
        }
        if (showMoveNewcard) {
            if (TextUtils.isEmpty(strCardNumber1) && TextUtils.isEmpty(strCardNumber2)//没有转新卡数量
                    && TextUtils.isEmpty(strCardNumber3) && TextUtils.isEmpty(strCardNumber4)) {
                showShortToast(getStrByResId(R.string.inputNum));
                return;
            }
        } else {
            if (TextUtils.isEmpty(strCardNumber3) && TextUtils.isEmpty(strCardNumber4)) {
                showShortToast(getStrByResId(R.string.inputNum));
                return;
            }
        }
        // TextUtils.isDigitsOnly returns true for an empty string, so blank fields pass here and
        // are dealt with by the empty checks around this step.
        if (showMoveNewcard) {
            if (!TextUtils.isDigitsOnly(strCardNumber1)) {
                showShortToast(getStrByResId(R.string.invalidNumber) + ":" + strCardNumber1);
                return;
            }
            if (!TextUtils.isDigitsOnly(strCardNumber2)) {
                showShortToast(getStrByResId(R.string.invalidNumber) + ":" + strCardNumber2);
                return;
            }
        }
        if (!TextUtils.isDigitsOnly(strCardNumber3)) {
            showShortToast(getStrByResId(R.string.invalidNumber) + ":" + strCardNumber3);
            return;
        }
        if (!TextUtils.isDigitsOnly(strCardNumber4)) {
            showShortToast(getStrByResId(R.string.invalidNumber) + ":" + strCardNumber4);
            return;
        }

        // At least one count must be positive. For example, "", "0", "5" and "" passes, while "",
        // "0", "00" and "" is rejected, and so is a count too large for an int.
        try {
            if (showMoveNewcard) {
                if ((TextUtils.isEmpty(strCardNumber1) || Integer.parseInt(strCardNumber1) <= 0)
                        && (TextUtils.isEmpty(strCardNumber2) || Integer.parseInt(strCardNumber2) <= 0)
                        && (TextUtils.isEmpty(strCardNumber3) || Integer.parseInt(strCardNumber3) <= 0)
                        && (TextUtils.isEmpty(strCardNumber4) || Integer.parseInt(strCardNumber4) <= 0)) {
                    showShortToast(getStrByResId(R.string.invalidNumber));
                    return;
                }
            } else {
                if ((TextUtils.isEmpty(strCardNumber3) || Integer.parseInt(strCardNumber3) <= 0)
                        && (TextUtils.isEmpty(strCardNumber4) || Integer.parseInt(strCardNumber4) <= 0)) {
                    showShortToast(getStrByResId(R.string.invalidNumber));
                    return;
                }
            }
        } catch (NumberFormatException e) {
            showShortToast(getStrByResId(R.string.invalidNumber));
            return;
        }
        // Example: fields "", "", "5" and "" are sent as importnumber "0", lifelongimportnumber
        // "0", yearchargenumber "5" and lifelongchargenumber "0".
        strCardNumber1 = (TextUtils.isEmpty(strCardNumber1)) ? "0" : strCardNumber1;
        strCardNumber2 = (TextUtils.isEmpty(strCardNumber2)) ? "0" : strCardNumber2;
        strCardNumber3 = (TextUtils.isEmpty(strCardNumber3)) ? "0" : strCardNumber3;
        strCardNumber4 = (TextUtils.isEmpty(strCardNumber4)) ? "0" : strCardNumber4;

        // The progress dialog is closed in onResponse by hideProssDialog, whatever the result.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("importnumber", strCardNumber1);
        params.put("lifelongimportnumber", strCardNumber2);
        params.put("yearchargenumber", strCardNumber3);
        params.put("lifelongchargenumber", strCardNumber4);
        params.put("customerid", targetCustomerId + "");
        params.put("doduplicatedmove", doDuplicatedMove);
        // The remark is optional and is sent trimmed, possibly empty.
        params.put("remark", etRemark.getText().toString().trim());
        final HttpPackageParams packageParams = new HttpPackageParams(Constants.Urls.urlMovePointAllType, params);
        packageParams.setNotRetry(true);
        mOkgoUtil.loadData(this, packageParams);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Called both from iniView and after a new target is picked, so the name, the new-card rows
     * and the target balance all refresh together.
     */
    private void updateUI() {
        showCustomerName();
        Log.e(TAG, "updateUI: "+showMoveNewcard );
        if (showMoveNewcard){
            findViewById(R.id.rly_newcard).setVisibility(View.VISIBLE);
            findViewById(R.id.rly_newcardlifelong).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.rly_newcard).setVisibility(View.GONE);
            findViewById(R.id.rly_newcardlifelong).setVisibility(View.GONE);
        }
        // With targetCustomerId 0 this request is skipped, and the balance text keeps whatever it
        // showed before.
        queryCardBalance(targetCustomerId);
    }

    /**
     * The account is appended in brackets only when it is non-empty. For example, name "Shop" with
     * account "s01" shows "Shop(s01)", and with an empty account just "Shop".
     */
    private void showCustomerName() {
        String customerName;
        if (targetCustomerId > 0) {
            customerName = targetCustomerName;
            customerName = !TextUtils.isEmpty(targetAccount) ? String.format("%s(%s)", customerName, targetAccount) : customerName;
            tvTargetCustomer.setText(customerName);//目标客户名称
        } else tvTargetCustomer.setText("");
    }

    /**
     * Used for both the logged-in account and the target; onResponse can tell the replies apart
     * only by the customerid param set here. An id of 0 sends nothing and opens no progress
     * dialog.
     */
    private void queryCardBalance(long customerId) {
        if (customerId==0){
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerid", customerId + "");
        HttpPackageParams packageParams = new HttpPackageParams(Constants.Urls.urlCardBalance, params);
        mOkgoUtil.loadData(this, packageParams);
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the target row and the back arrow are registered with this listener; other ids fall
        // through.
        switch (v.getId()) {
            case R.id.rly_targetcustomer:
                intent = new Intent(this, SubCustomerListActivity.class);
                startActivityForResult(intent, REQUESTCODE_TARGETCUSTOMER);
                break;
            case R.id.tabs_back:
                myFinish(etNumber3, this);
                break;
        }
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        // The progress dialog is closed for every reply, before any early return, so a failed
        // request does not leave it showing.
        super.onResponse(s, call, response, httpPackageParams);
        hideProssDialog();
        // Result 20116 from the transfer is handled before the generic error check, so it shows a
        // confirm dialog instead of an error toast. Choosing button 1 resends the same fields with
        // doduplicatedmove "1".
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlMovePointAllType)){
            if (HttpUtils.getResultByJson(s)==20116){
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setContent(getStrByResId(R.string.sameCardNumbersTips))
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int which) {
                                if (which==1){
                                    queryMoveChargeCard("1");
                                }
                            }
                        });
                customDialog.showDialog();
                return;
            }
        }
        // Any other non-zero result, from either URL, becomes a toast text from ErrorUtil, and the
        // reply is not parsed further.
        if (HttpUtils.getResultByJson(s) != 0) {//errcode不为0的统一提示
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        // The summary uses the field text as typed rather than the "0"-filled values that were
        // sent, so a blank field shows as blank.
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlMovePointAllType)) {
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("%s:%s", getStrByResId(R.string.aimCustomer), targetCustomerName));//目标客户名称
            if (showMoveNewcard){
                builder.append(String.format("\n%s:%s", getStrByResId(R.string.newCard), etNumber1.getText()))//新卡
                        .append(String.format("\n%s:%s", getStrByResId(R.string.newCardLifelong), etNumber2.getText()));//新卡终身
            }

            builder.append(String.format("\n%s:%s", getStrByResId(R.string.annualCard), etNumber3.getText()))//年卡
                    .append(String.format("\n%s:%s", getStrByResId(R.string.lifeLongCard), etNumber4.getText()));//终身卡

            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(getString(R.string.success))
                    .setLeftBtnGone() //隐藏左边按钮
                    .setContent(builder.toString());
            // Only the right button is left, so closing the success dialog ends the activity, and
            // finish also clears the chosen customer.
            dialog.setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                @Override
                public void onClick(int which) {
                    finish();
                    finish();
                }
            });
            dialog.showDialog();
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlCardBalance)) {
            // A reply that parses to null is ignored and leaves the balance texts unchanged.
            CardBalanceEntry entry = mGson.fromJson(s, CardBalanceEntry.class);
            if (entry == null) return;
            // The reply counts as the logged-in account's own balance when its request customerid
            // equals the login id as a string; any other id is treated as the target's balance.
            if ((GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "").equals(httpPackageParams.getParams().get("customerid"))) {
                // The own-balance rows for new cards are made visible only here, once a balance
                // has arrived and the mode is on.
                if (showMoveNewcard){
                    ((LinearLayout) findViewById(R.id.lly_newcard)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.lly_lifelongnew)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_count_new)).setText(ItStringUtil.cardNumberToString(entry.getRecord().getImportpoint()));
                    ((TextView) findViewById(R.id.tv_count_lifelongnew)).setText(ItStringUtil.cardNumberToString(entry.getRecord().getZsimportpoint()));
                }

                ((TextView) findViewById(R.id.tv_count_recharge)).setText(ItStringUtil.cardNumberToString(entry.getRecord().getYearrechargepoint()));
                ((TextView) findViewById(R.id.tv_count_lifelong)).setText(ItStringUtil.cardNumberToString(entry.getRecord().getZsrechargepoint()));
            } else {
                // The entry is kept so showTargetCustomerBalance can format it; a target of
                // another type still has its balance shown, after the warning toast.
                targetBalanceEntry = entry;
                if (targetCustomerType != 1) {
                    showShortToast(getStrByResId(R.string.code20044));//目标类型不符，提示 code20044
                }
                showTargetCustomerBalance();
            }
        }
    }

    /**
     * Builds the target's balance text from targetBalanceEntry, with the new-card line first only
     * when showMoveNewcard is true.
     */
    private void showTargetCustomerBalance() {
        if (targetBalanceEntry == null) {
            tvCustomerBalance.setText("");
        } else {
            // A value of -1 in either recharge count shows "N/A" for the whole balance, even when
            // the new-card counts are known.
            if (targetBalanceEntry.getRecord().getYearrechargepoint()==-1||targetBalanceEntry.getRecord().getZsrechargepoint()==-1){
                tvCustomerBalance.setText("N/A");
            }else {
                StringBuilder builder = new StringBuilder();
                if (showMoveNewcard){
                    builder.append(String.format("%s(%s),%s(%s)\n",
                            getStrByResId(R.string.newCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getImportpoint()),//新卡
                            getStrByResId(R.string.newCardLifelong), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getZsimportpoint())));//新卡终身
                }
                // Example layout: annual card count 3 and lifelong count 1 give "<annual
                // label>(3),<lifelong label>(1)", with each count formatted by
                // ItStringUtil.cardNumberToString.
                builder.append(String.format("%s(%s),%s(%s)",
                        getStrByResId(R.string.annualCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getYearrechargepoint()),//年卡
                        getStrByResId(R.string.lifeLongCard), ItStringUtil.cardNumberToString(targetBalanceEntry.getRecord().getZsrechargepoint())));//终身卡

                tvCustomerBalance.setText(builder);//目标客户剩余卡
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the picker without a choice delivers no data, and the current target
        // stays as it was.
        if (data == null) {
            return; // 未选择客户直接返回时没有数据
        }
        switch (requestCode) {
            case REQUESTCODE_TARGETCUSTOMER:
                // The whole target is replaced from the picker's extras; a missing type falls back
                // to 1, and missing id to 0.
                targetCustomerId = data.getIntExtra("customerid", 0);
                targetCustomerName = data.getStringExtra("customername");
                targetAccount = data.getStringExtra("customeraccount");
                targetCustomerType = data.getIntExtra("customertype", 1);
                // Refreshes the name and asks for the new target's balance; targetBalanceEntry
                // keeps the old target's entry until that reply arrives.
                updateUI();
                break;

        }
    }

    @Override
    public void finish() {
        // Clears the application-wide chosen customer on every finish, whether through back, the
        // title arrow or the success dialog.
        GpsApplication.getInstance().setChoosedCustomer(0L, "");
        super.finish();
    }
}
