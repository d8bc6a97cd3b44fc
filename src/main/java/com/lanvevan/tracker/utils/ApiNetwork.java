package com.lanvevan.tracker.utils;

import com.google.gson.Gson;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.net.HttpCallback;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;

import java.util.HashMap;

/** Requests of the report screens, answered to the owning screen's onResponse. */
public class ApiNetwork {
    public static final String urlDeviceList = "device/list";
    public static final String urlReportTaskCreate = "report/create";
    public static final String urlReportTaskEdit = "report/edit";

    private final HttpCallback caller;
    private final HttpUtils httpUtils;
    private final Gson gson = new Gson();

    public ApiNetwork(HttpCallback caller, HttpUtils httpUtils) {
        this.caller = caller;
        this.httpUtils = httpUtils;
    }

    public void queryDeviceList(long customerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", customerId + "");
        httpUtils.loadData(caller, new HttpPackageParams(urlDeviceList, params));
    }

    public void newReportTask(long customerId, ReportTaskListEntry.RecordBean task) {
        sendTask(urlReportTaskCreate, customerId, task);
    }

    public void updateReportTask(long customerId, ReportTaskListEntry.RecordBean task) {
        sendTask(urlReportTaskEdit, customerId, task);
    }

    private void sendTask(String url, long customerId, ReportTaskListEntry.RecordBean task) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", customerId + "");
        params.put("task", gson.toJson(task));
        httpUtils.loadData(caller, new HttpPackageParams(url, params));
    }
}
