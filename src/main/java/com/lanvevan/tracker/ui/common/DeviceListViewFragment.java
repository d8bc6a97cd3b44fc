/*
 * Lists device names and reports the tapped device's id and name to the registered callback. The
 * list fills only when loadData is called. A positive customer id (the business override first,
 * else the login's stored id) queries the server, and the reply is handled in onResponse. An id of
 * zero shows the single device stored at login. The devices list and the adapter's rows match by
 * position, because showDevices rebuilds the rows from devices.
 */
package com.lanvevan.tracker.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.model.DeviceListEntry;
import com.lanvevan.tracker.net.HttpCallback;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lists the devices of a customer (the one given by setCustomerInfoForBusiness, else the logged-in
 * customer; a device account lists its own device); a tap hands the device to the OnPopupDeviceListClick
 * callback.
 */
public class DeviceListViewFragment extends Fragment implements HttpCallback {

    /**
     * Holds the devices in the adapter's row order; the click handler maps a row position back to
     * its device through this list.
     */
    private final List<DeviceListEntry.RecordBean> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnPopupDeviceListClick callback;
    /**
     * 0 means no override; any positive id takes the place of the login's customer id.
     */
    private long customerIdForBusiness = 0;
    private HttpUtils httpUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        ListView listView = view.findViewById(R.id.device_list_lv);
        listView.setEmptyView(view.findViewById(R.id.device_list_empty));
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_device_list, R.id.item_device_name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Ignores taps when no callback is registered or when the position is outside the
            // device list.
            if (callback != null && position < devices.size()) {
                DeviceListEntry.RecordBean bean = devices.get(position);
                callback.onPopupDeviceListItemClick(bean.getDeviceid(), bean.getDevicename());
            }
        });
        // Shows devices that were loaded before the view existed, since showDevices did nothing
        // while adapter was null.
        showDevices();
        return view;
    }

    public void setPopupwindowClickCallback(OnPopupDeviceListClick callback) {
        this.callback = callback;
    }

    public void setCustomerInfoForBusiness(long customerId) {
        customerIdForBusiness = customerId;
    }

    public void loadData() {
        // Without an activity there is no context for the preferences or the request, so the call
        // does nothing.
        if (getActivity() == null) {
            return;
        }
        ShareDataUser user = new ShareDataUser(getActivity());
        long customerId = customerIdForBusiness > 0 ? customerIdForBusiness : user.getLong("customerid", 0);
        if (customerId == 0) { // a device account: its own device, which the login stored
            devices.clear();
            // The device id is stored as a long and narrowed to int for the bean's constructor.
            devices.add(new DeviceListEntry.RecordBean((int) user.getLong("deviceid", 0), user.getString("devicename", "")));
            showDevices();
            return;
        }
        // Created once and kept, so that onDestroy can cancel this fragment's pending requests.
        if (httpUtils == null) {
            httpUtils = new HttpUtils(getActivity());
        }
        new ApiNetwork(this, httpUtils).queryDeviceList(customerId);
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        // A reply that arrives after the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }
        // A network failure delivers a null result, which gives -1 here, so it takes the same
        // toast path as any other non-zero code.
        int code = HttpUtils.getResultByJson(result);
        if (code != 0) {
            Toast.makeText(getActivity(), ErrorUtil.getStrByCode(code, getActivity()), Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceListEntry entry = new Gson().fromJson(result, DeviceListEntry.class);
        // On success the old list is replaced outright; a missing record leaves an empty list, and
        // the list view then shows its empty view.
        devices.clear();
        if (entry != null && entry.getRecord() != null) {
            devices.addAll(entry.getRecord());
        }
        showDevices();
    }

    private void showDevices() {
        // Before onCreateView there is no adapter; the data stays in devices until the view is
        // built.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (DeviceListEntry.RecordBean bean : devices) {
            adapter.add(bean.getDevicename());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpUtils != null) {
            // Cancels pending requests tagged with this fragment, so that no answer is delivered
            // after it is destroyed.
            httpUtils.cancleByTag(this);
        }
    }
}
