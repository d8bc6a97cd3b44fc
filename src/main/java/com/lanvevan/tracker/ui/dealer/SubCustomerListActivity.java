package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lists the logged-in customer's sub-customers; a tap returns RESULT_OK with "customerid",
 * "customername", "customeraccount" and "customertype". Back returns no data.
 */
public class SubCustomerListActivity extends BaseActivity {

    private final List<SubCustomerEntry.RecordBean> customers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_sub_customer_list);
        ((TextView) findViewById(R.id.tabs_title)).setText(R.string.aimCustomer);
        listView = findViewById(R.id.sub_customer_lv);
        adapter = new ArrayAdapter<>(this, R.layout.item_device_list, R.id.item_device_name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SubCustomerEntry.RecordBean bean = customers.get(position);
            Intent data = new Intent();
            data.putExtra("customerid", bean.getCustomerid());
            data.putExtra("customername", bean.getName());
            data.putExtra("customeraccount", bean.getAccount());
            data.putExtra("customertype", bean.getCustomertype());
            setResult(RESULT_OK, data);
            finish();
        });

        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSubCustomerList, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httpPackageParams) {
        hideProssDialog();
        int code = HttpUtils.getResultByJson(s);
        if (code != 0) {
            showShortToast(ErrorUtil.getStrByCode(code, this));
            return;
        }
        SubCustomerEntry entry = mGson.fromJson(s, SubCustomerEntry.class);
        if (entry.getRecord() != null) {
            customers.addAll(entry.getRecord());
        }
        for (SubCustomerEntry.RecordBean bean : customers) {
            adapter.add(String.format("%s(%s)", bean.getName(), bean.getAccount()));
        }
        // shown only once the answer is in, so "no sub-accounts" does not flash while loading
        listView.setEmptyView(findViewById(R.id.sub_customer_empty));
    }
}
