/*
 * Shows a summary for one customer, chosen by the launching intent's "customerid" and
 * "customername" extras, and sends taps on its tiles to other screens or to confirmed server
 * requests. Requests go through mOkgoUtil and their replies come back to onResponse, which picks a
 * branch by comparing the request URL. A successful summary reply fills the counters, sets
 * hasChild and then asks for the profile. The profile reply sets customertype, which changes what
 * later taps on import, sale and card tiles do. Every screen opened from onClick receives this
 * customer's id, name and type.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CardBalanceEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.model.SummaryInfoEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.customer.CustomerTreeActivity;
import com.lanvevan.tracker.ui.simcard.SimCardListActivity;
import com.lanvevan.tracker.ui.simcard.SimCardSaleActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerFunctionsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CustomerFunctionsActivity";
    /**
     * Set from the profile reply; only its customertype is used to route taps and to mark the
     * title.
     */
    private UserInfoEntry userInfoEntry = null;
    /**
     * Zero when the intent has no "customerid" extra; then every request except the summary
     * returns before sending.
     */
    private int customerId = 0;
    private String customerName;
    /**
     * Stays 2 until the profile reply arrives. In this class, 1 permits card moves and the balance
     * query, and 3 marks the title as virtual, blocks selling and turns the import tile into batch
     * move.
     */
    private int customertype = 2;

    public CustomerFunctionsActivity() {
        // Both flags also start false in their declarations. hasChild is later set from the
        // summary; allow3x2 picks which tile set iniView hides.
        this.hasChild = false;
        this.allow3x2 = false;
    }

    public View mTabsBackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are copied into fields before super.onCreate, and iniView reads customerName
        // and customerId. Bundle.getInt returns 0 for a missing "customerid", which then skips the
        // guarded requests.
        Bundle bundle = getIntent().getExtras();
        customerId = bundle.getInt("customerid");
        customerName = bundle.getString("customername");
        super.onCreate(savedInstanceState);

        // Starts the request chain: summary first, then the profile, which is requested from the
        // summary reply.
        querySummaryInformation(customerId);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        // Each tile id below gets this activity as its click listener; clicks are handled in
        // onClick, which switches on the view id.
        setContentView(R.layout.activity_customer_functions);

        TextView textView = findViewById(R.id.tabs_title);
        textView.setText(customerName);

        ImageView rightImage = findViewById(R.id.tabs_right);
        rightImage.setImageResource(R.drawable.selector_customers);
        // Shows the right title icon. Taps on it are taken by onTitleRightListener, which opens
        // the logged-in account's tree rather than this customer's.
        findViewById(R.id.tabs_right).setVisibility(View.VISIBLE);

        this.mTabsBackView = this.findViewById(R.id.tabs_back);
        this.setOnClickByView(this.mTabsBackView);

        this.setOnClickByView(this.findViewById(R.id.lly_total));
        this.setOnClickByView(this.findViewById(R.id.lly_stock));
        this.setOnClickByView(this.findViewById(R.id.lly_expire));
        this.setOnClickByView(this.findViewById(R.id.lly_customer));
        this.setOnClickByView(this.findViewById(R.id.lly_customer2));
        this.setOnClickByView(this.findViewById(R.id.lly_customerdetail));
        this.setOnClickByView(this.findViewById(R.id.rly_membership));
        this.setOnClickByView(this.findViewById(R.id.lly_monitor));
        this.setOnClickByView(this.findViewById(R.id.lly_devicelist));
        this.setOnClickByView(this.findViewById(R.id.rly_newimei));
        this.setOnClickByView(this.findViewById(R.id.rly_moveimei));
        this.setOnClickByView(this.findViewById(R.id.rly_saleimei));
        this.setOnClickByView(this.findViewById(R.id.rly_sim_list));
        this.setOnClickByView(this.findViewById(R.id.rly_sim_sale));
        this.setOnClickByView(this.findViewById(R.id.rly_newcustomer));
        this.setOnClickByView(this.findViewById(R.id.rly_customermove));
        this.setOnClickByView(this.findViewById(R.id.lly_movecard));
        this.setOnClickByView(this.findViewById(R.id.lly_rechargepoint));
        this.setOnClickByView(this.findViewById(R.id.lly_lifelong));
        this.setOnClickByView(this.findViewById(R.id.lly_newcard));
        this.setOnClickByView(this.findViewById(R.id.lly_lifelongnew));
        this.setOnClickByView(this.findViewById(R.id.rly_resetpwd));
        this.setOnClickByView(this.findViewById(R.id.rly_changepasswd));
        this.setOnClickByView(this.findViewById(R.id.rly_deleteuser));

        // Hides the delete row when the shown customer is the logged-in account. INVISIBLE keeps
        // its space, so the other rows do not move.
        if (customerId == GpsApplication.getInstance().getLoginAccountInfo().getCustomerid()) {
            findViewById(R.id.rly_deleteuser).setVisibility(View.INVISIBLE);
        }

        // Without the CanImportDevice preference the import row is removed. In the 3x2 variant,
        // lly_customer2 replaces lly_customer and the new-card tiles collapse with GONE. Otherwise
        // the tiles become INVISIBLE so the grid keeps its cell positions.
        if (!mShareDataUser.getBoolean("CanImportDevice", false)) {
            findViewById(R.id.rly_newimei).setVisibility(View.GONE);
            if (allow3x2) {
                findViewById(R.id.lly_customer).setVisibility(View.GONE);
                findViewById(R.id.lly_customer2).setVisibility(View.VISIBLE);
                findViewById(R.id.lly_newcard).setVisibility(View.GONE);
                findViewById(R.id.lly_lifelongnew).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lly_newcard).setVisibility(View.INVISIBLE);
                findViewById(R.id.lly_lifelongnew).setVisibility(View.INVISIBLE);
            }
        }
        boolean hasSimCardFunction = mShareDataUser.getBoolean("HasSimCardFunction", false);
        // Both SIM rows are hidden first and shown again only when the HasSimCardFunction
        // preference is true, so a missing preference leaves them hidden.
        findViewById(R.id.rly_sim_list).setVisibility(View.GONE);
        findViewById(R.id.rly_sim_sale).setVisibility(View.GONE);
        if (hasSimCardFunction) {
            findViewById(R.id.rly_sim_list).setVisibility(View.VISIBLE);
            findViewById(R.id.rly_sim_sale).setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickByView(View view) {
        // The null check lets a layout that lacks one of the ids still load without a crash.
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        this.onBackPressed();
    }

    public void onTitleRightListener(View v) {
        // 看自己的下级用户
        viewMySubCustomer();
    }

    /**
     * 查看我的所有下级用户列表
     */
    public void gotoViewSubCustomer(SubCustomerEntry.RecordBean bean) {
        // A bean without children ends here with a toast, so CustomerTreeActivity only opens for
        // accounts that have sub-accounts.
        if (!bean.getHaschild()) {
            showShortToast(this.getStrByResId(R.string.noSubAccounts));
            return;
        }

        Intent intentCustomerTree = new Intent(this, CustomerTreeActivity.class);
        intentCustomerTree.putExtra("bean", bean);
        intentCustomerTree.putExtra("action", "gotoViewSubCustomer");
        startActivity(intentCustomerTree);
    }

    /**
     * 查看自己的下级用户
     */
    public void viewMySubCustomer() {
        // Builds the bean from the logged-in account, not from the customer on screen. The id is
        // narrowed to int by a cast.
        SubCustomerEntry.RecordBean bean = new SubCustomerEntry.RecordBean();
        bean.setHaschild(GpsApplication.getInstance().getAccInfo().getHaschild());
        bean.setCustomerid((int) GpsApplication.getInstance().getAccInfo().getCustomerid());
        bean.setName(GpsApplication.getInstance().getAccInfo().getDevicename());
        gotoViewSubCustomer(bean);
    }

    /**
     * 查看某个指定下级用户
     */
    public void viewCustomersSubCustomer() {
        SubCustomerEntry.RecordBean bean = new SubCustomerEntry.RecordBean();
        // hasChild is false until the summary reply arrives. A tap before then, or on a customer
        // with a count of 0, only shows the no-sub-accounts toast.
        bean.setHaschild(hasChild);
        bean.setCustomerid(customerId);
        bean.setName(customerName);
        gotoViewSubCustomer(bean);
    }

    public Boolean hasChild = false;
    public Boolean allow3x2 = false;

    @Override
    public void onClick(View v) {
        // Stays null when a case works in place (finish, tree, delete, reset) or when sale() or
        // moveCard() refuse. In those cases no screen is started below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            // All four tiles open the same device list with the same extras, so the target screen
            // gets nothing that tells them apart.
            case R.id.lly_total:
            case R.id.lly_expire:
            case R.id.lly_stock:
            case R.id.lly_devicelist:
                intent = new Intent(this, DealerDeviceListActivity.class);
                break;
            case R.id.lly_customer:
            case R.id.lly_customer2:
                viewCustomersSubCustomer();
                break;
            case R.id.lly_customerdetail:
                intent = new Intent(this, CustomerDetailActivity.class);
                break;
            case R.id.rly_membership:
                intent = new Intent(this, DeviceCustomerTreeActivity.class);
                intent.putExtra("membershiptype", "customer");
                break;
            case R.id.rly_customermove:
                intent = new Intent(this, CustomerMoveActivity.class);
                break;
            case R.id.rly_newcustomer:
                intent = new Intent(this, CustomerNewActivity.class);
                break;
            case R.id.rly_newimei:
                // For customertype 3 the import tile opens the batch-move screen, the same one
                // rly_moveimei opens.
                if (customertype == 3) {
                    intent = new Intent(this, DeviceBatchMoveActivity.class);
                } else {
                    intent = new Intent(this, DeviceImportActivity.class);
                }
                break;
            case R.id.rly_moveimei:
                intent = new Intent(this, DeviceBatchMoveActivity.class);
                break;
            case R.id.rly_saleimei:
                intent = sale();
                break;
            case R.id.rly_sim_list:
                intent = new Intent(this, SimCardListActivity.class);
                intent.putExtra("customerId", customerId);
                break;
            case R.id.rly_sim_sale:
                intent = new Intent(this, SimCardSaleActivity.class);
                break;
            case R.id.lly_monitor:
                intent = new Intent(this, DealerMonitorActivity.class);
                intent.putExtra("membershiptype", "customer");
                break;
            case R.id.rly_deleteuser:
                deleteCustomer();
                break;
            case R.id.lly_rechargepoint:
            case R.id.lly_lifelong:
            case R.id.lly_newcard:
            case R.id.lly_lifelongnew:
            case R.id.lly_movecard:
                intent = moveCard();
                break;
            case R.id.rly_resetpwd:
                resetPassword();
                break;
            case R.id.rly_changepasswd:
                intent = new Intent(this, SetPasswordActivity.class);
                // These target extras are added next to the common
                // customerid/customername/customertype extras put on every intent below.
                intent.putExtra("targetId", customerId);
                intent.putExtra("targetName", customerName);
                intent.putExtra("targetType", "customer");
                break;
            default:
                break;
        }
        // Runs for every case that produced an intent, so each launched screen gets the current
        // customertype. That is still 2 if the profile reply has not arrived yet.
        if (intent != null) {
            intent.putExtra("customerid", customerId);
            intent.putExtra("customername", customerName);
            intent.putExtra("customertype", customertype);
            startActivity(intent);
        }
    }

    private Intent sale() {
        // Example: after a profile reply with customertype 3, tapping rly_saleimei shows the
        // code20044 toast and opens nothing.
        if (customertype == 3) {
            showShortToast(getStrByResId(R.string.code20044));
            return null;
        } else {
            return new Intent(this, DeviceBatchSellActivity.class);
        }
    }

    private void viewBalance() {
        // Only customertype 1 sends the balance request. Its reply is shown as a dialog in the
        // urlCardBalance branch of onResponse.
        if (customertype == 1) {
            queryCardBalance(customerId);
        } else {
            showShortToast(getStrByResId(R.string.code20044));
        }
    }

    /**
     * Shared by all five card tiles. For any customertype other than 1 it shows a toast and
     * returns null, so onClick starts nothing.
     */
    private Intent moveCard() {
        if (customertype == 1) {
            return new Intent(this, CardMoveActivity.class);
        } else {
            showShortToast(getStrByResId(R.string.code20044));
        }
        return null;
    }

    private void deleteCustomer() {
        // The delete request is sent only from the positive button. The negative button has no
        // listener and just closes the dialog.
        new AlertDialog.Builder(this).setTitle(getStrByResId(R.string.delCustomer))
                .setMessage(getStrByResId(R.string.deleteCustomerTip))
                .setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryDeleteCustomer(customerId);
                    }
                }).setNegativeButton(getStrByResId(R.string.cancel), null).show();
    }

    private void resetPassword() {
        // Same confirm-then-send pattern as deleteCustomer. The reset request is sent only after
        // OK.
        new AlertDialog.Builder(this)
                .setTitle(getStrByResId(R.string.resetPwd))
                .setMessage(getStrByResId(R.string.resetPwdTip))
                .setPositiveButton(getStrByResId(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                queryResetPassword();
                            }
                        })
                .setNegativeButton(getStrByResId(R.string.cancel), null)
                .show();
    }

    //查询跟用户名相关信息
    private void queryProfile(int customerid) {
        // Unlike the other requests, this one shows no progress dialog. It is sent from inside the
        // summary reply, after hideProssDialog has already run.
        if (customerid == 0) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();

        param.put("customerid", ItStringUtil.safeToString(customerid));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMyprofile, param));
    }

    private void queryDeleteCustomer(int customerid) {
        if (customerid == 0) {
            return;
        }
        // The dialog shown here is hidden at the start of onResponse for every reply, success or
        // failure.
        mProssDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();

        param.put("customerid", ItStringUtil.safeToString(customerid));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeleteCustomer, param));
    }

    private void queryCardBalance(final long customerId) {
        if (customerId == 0) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        // Sent only when viewBalance finds customertype 1.
        param.put("customerid", customerId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCardBalance, param));
    }

    private void querySummaryInformation(final long customerId) {
        // No zero check, so the summary is requested even when customerId is 0. This is also the
        // only request that passes the "SummaryInformation" tag.
        mProssDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerid", customerId + "");
        mOkgoUtil.loadData(this, "SummaryInformation",
                new HttpPackageParams(Constants.Urls.urlSummaryInfo, param));
    }

    private void queryResetPassword() {
        // Reads the customerId field directly instead of taking a parameter like the other query
        // methods.
        if (customerId == 0) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("customerid", ItStringUtil.safeToString(customerId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlResetCustomerPasswd, param));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        // Every reply comes through here. The base class runs first, then the progress dialog is
        // hidden before any branch, so a failed request still clears it.
        super.onResponse(result, call, response, params);
        hideProssDialog();
        // Any non-zero result code ends here with an error toast from ErrorUtil, and none of the
        // URL branches below run.
        if (HttpUtils.getResultByJson(result) != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }
        // The branch is chosen by matching the request's URL, so each Urls constant must stay
        // distinct for the right branch to run.
        if (params.getUrl().equals(Constants.Urls.urlResetCustomerPasswd)) {
            showShortToast(getStrByResId(R.string.resetPwdSuceess));
        } else if (params.getUrl().equals(Constants.Urls.urlMyprofile)) {
            userInfoEntry = mGson.fromJson(result, UserInfoEntry.class);
            if (userInfoEntry == null || userInfoEntry.getRecord() == null) {
                return;
            }
            // Changing customertype here changes what later taps on rly_newimei, rly_saleimei and
            // the card tiles do.
            customertype = userInfoEntry.getRecord().getCustomertype();
            //把常规与虚拟区别显示开来
            if (customertype == 3) {
                // Example: a name "abc" with customertype 3 becomes "abc(" + the gradeVirtual text
                // + ")" in the title. Other types keep the plain name set in iniView.
                String customerNameXn = String.format("%s(%s)", customerName, this.getStrByResId(R.string.gradeVirtual));
                TextView textView = findViewById(R.id.tabs_title);
                textView.setText(customerNameXn);
            }
        } else if (params.getUrl().equals(Constants.Urls.urlCardBalance)) {
            CardBalanceEntry cardBalanceEntry = mGson.fromJson(result, CardBalanceEntry.class);
            if (cardBalanceEntry == null) {
                return;
            }
            String str1, str2, str3, str4;
            // A negative point value is shown as "-" instead of being formatted. For example,
            // importpoint -1 shows "-".
            str1 = cardBalanceEntry.getRecord().getImportpoint() >= 0 ? ItStringUtil
                    .cardNumberToString(cardBalanceEntry.getRecord().getImportpoint()) : "-";
            str2 = cardBalanceEntry.getRecord().getZsimportpoint() >= 0 ? ItStringUtil
                    .cardNumberToString(cardBalanceEntry.getRecord().getZsimportpoint()) : "-";
            str3 = cardBalanceEntry.getRecord().getYearrechargepoint() >= 0 ? ItStringUtil
                    .cardNumberToString(cardBalanceEntry.getRecord().getYearrechargepoint()) : "-";
            str4 = cardBalanceEntry.getRecord().getZsrechargepoint() >= 0 ? ItStringUtil
                    .cardNumberToString(cardBalanceEntry.getRecord().getZsrechargepoint()) : "-";
            // Only the first line has no leading "\n", so the four joined strings form four "label
            // : value" lines in the dialog.
            str1 = String.format("%s : %s", this.getStrByResId(R.string.newCard), str1);
            str2 = String.format("\n%s : %s", this.getStrByResId(R.string.newCardLifelong), str2);
            str3 = String.format("\n%s : %s", this.getStrByResId(R.string.annualCard), str3);
            str4 = String.format("\n%s : %s", this.getStrByResId(R.string.lifeLongCard), str4);

            CustomDialog customDialog = new CustomDialog(this);
            // setLeftBtnGone leaves a single button, so the dialog is informational only.
            customDialog.setTitle(getString(R.string.balance)).setLeftBtnGone()
                    .setContent(str1 + str2 + str3 + str4);
            customDialog.showDialog();

        } else if (params.getUrl().equals(Constants.Urls.urlSummaryInfo)) {// 汇总

            SummaryInfoEntry summaryInfoEntry = mGson.fromJson(result, SummaryInfoEntry.class);
            if (summaryInfoEntry == null || summaryInfoEntry.getRecord() == null) {
                return;
            }
            // The profile is requested only after a valid summary reply. If the summary fails,
            // customertype stays 2.
            this.queryProfile(this.customerId);
            this.fillSummaryInfo(summaryInfoEntry);
        } else if (params.getUrl().equals(Constants.Urls.urlDeleteCustomer)) {
            showShortToast(getStrByResId(R.string.deleteCustomerSuccessTip));
            // The screen closes after a successful delete, since the customer it shows no longer
            // exists.
            finish();
        }
    }

    private void fillSummaryInfo(SummaryInfoEntry summaryInfoEntry) {
        TextView textView;
        textView = findViewById(R.id.tv_count_total_device);
        // Counts are turned into text by concatenating with "". Passing an int directly to setText
        // would be read as a string resource id.
        textView.setText("" + summaryInfoEntry.getRecord().getTotaldevicecount());
        textView = findViewById(R.id.tv_count_stock);
        textView.setText("" + summaryInfoEntry.getRecord().getStockcount());
        textView = findViewById(R.id.tv_count_expire);
        textView.setText("" + summaryInfoEntry.getRecord().getExpiredcount());
        textView = findViewById(R.id.tv_count_customer);
        // The customer count is written to both tiles, because iniView shows only one of
        // lly_customer and lly_customer2.
        textView.setText("" + summaryInfoEntry.getRecord().getCustomercount());
        textView = findViewById(R.id.tv_count_customer2);
        textView.setText("" + summaryInfoEntry.getRecord().getCustomercount());
        textView = findViewById(R.id.tv_count_recharge);
        // Point values go through ItStringUtil.cardNumberToString. Unlike the balance dialog,
        // there is no "-" for negative values here.
        textView.setText(ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord()
                .getYearrechargepoint()));
        textView = findViewById(R.id.tv_count_lifelong);
        textView.setText(ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord()
                .getZsrechargepoint()));
        textView = findViewById(R.id.tv_count_new);
        textView.setText(ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord()
                .getImportpoint()));
        textView = findViewById(R.id.tv_count_lifelongnew);
        textView.setText(ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord()
                .getZsimportpoint()));
        // Sets the flag that viewCustomersSubCustomer puts in its bean. For example, a count of 3
        // lets the customer tile open the tree, and 0 leads to the toast.
        this.hasChild = summaryInfoEntry.getRecord().getCustomercount() > 0;
    }
}
