package com.lanvevan.tracker.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpCallback;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.common.OnPopupAction;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Content of the share-location popup: loads the device's current position and shares its name,
 * coordinates and a map link through the system share sheet. Cancel (and a started share) closes
 * the popup through the OnPopupAction callback.
 */
public class ShareLocationFragment extends Fragment implements HttpCallback {

    private TextView tvName;
    private TextView tvPosition;
    private OnPopupAction callback;
    private HttpUtils httpUtils;
    private int deviceId;
    private String deviceName = "";
    private DeviceAndGpsoneEntry.RecordBean record;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_location, container, false);
        tvName = view.findViewById(R.id.share_device_name);
        tvPosition = view.findViewById(R.id.share_position);
        view.findViewById(R.id.share_location_share).setOnClickListener(v -> share());
        view.findViewById(R.id.share_location_cancel).setOnClickListener(v -> close());
        showInfo();
        return view;
    }

    public void setPopupwindowClickCallback(OnPopupAction callback) {
        this.callback = callback;
    }

    public void setDeviceInfo(int deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName == null ? "" : deviceName;
        record = null;
        showInfo();
        if (getActivity() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", String.valueOf(deviceId));
        params.put("maptype", "GOOGLE");
        if (httpUtils == null) {
            httpUtils = new HttpUtils(getActivity());
        }
        httpUtils.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        if (getActivity() == null || !String.valueOf(deviceId).equals(params.getParams().get("deviceid"))) {
            return; // closed meanwhile, or the answer for a device shown earlier
        }
        int code = HttpUtils.getResultByJson(result);
        if (code != 0) {
            Toast.makeText(getActivity(), ErrorUtil.getStrByCode(code, getActivity()), Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceAndGpsoneEntry entry = new Gson().fromJson(result, DeviceAndGpsoneEntry.class);
        record = entry == null ? null : entry.getRecord();
        showInfo();
    }

    private String coordinates() {
        return String.format(Locale.US, "%.6f,%.6f", record.getLat(), record.getLng());
    }

    private void showInfo() {
        if (tvName == null) {
            return;
        }
        tvName.setText(deviceName);
        tvPosition.setText(record == null ? getString(R.string.core_loading) : coordinates());
    }

    private void share() {
        if (record == null) {
            Toast.makeText(getActivity(), R.string.views_no_position, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = deviceName + "\n" + coordinates() + "\nhttps://maps.google.com/maps?q=" + coordinates();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, deviceName);
        send.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.views_share_location)));
        close();
    }

    private void close() {
        if (callback != null) {
            callback.onPopupWindowCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpUtils != null) {
            httpUtils.cancleByTag(this);
        }
    }
}
