package com.lanvevan.tracker.common;

import android.app.Activity;
import android.app.Application;

import com.lanvevan.tracker.model.UserEntry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/** The application: keeps the live activities and the logged-in / monitored account. */
public class GpsApplication extends Application {
    private static GpsApplication instance;

    /** Full reloads of the monitor screen since the last device edit (see MonitorFragment). */
    public static int mHasRefreshMo = 0;

    private final List<Activity> activities = new ArrayList<>();
    private UserEntry.RecordBean accountInfo;
    private UserEntry.RecordBean choosedCustomer;
    private long accDeviceId;

    public static GpsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        iniAccountInfo();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every live activity except those of class {@code keep}. */
    public void FinishActivityWithout(Class<?> keep) {
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() != keep) {
                a.finish();
            }
        }
    }

    /** Quits the app: finishes every live activity. */
    @Override
    public void onTerminate() {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
        activities.clear();
        super.onTerminate();
    }

    /** Reads the logged-in account from ShareDataUser (after a login). */
    public void iniAccountInfo() {
        ShareDataUser sdu = new ShareDataUser(this);
        UserEntry.RecordBean info = new UserEntry.RecordBean();
        int customertype = sdu.getInt("customertype", 0);
        info.setCustomertype(customertype);
        info.setCustomerid(sdu.getLong("customerid", 0));
        info.setName(sdu.getString("name", ""));
        // A device account shows its device name, any other account its own name.
        info.setDevicename(customertype == 9 ? sdu.getString("devicename", "") : sdu.getString("name", ""));
        info.setHaschild(sdu.getBoolean("hasChild", false));
        info.setType(sdu.getInt("type", -1));
        accountInfo = info;
    }

    public UserEntry.RecordBean getLoginAccountInfo() {
        if (accountInfo == null) {
            iniAccountInfo();
        }
        return accountInfo;
    }

    public UserEntry.RecordBean getAccInfo() {
        return getLoginAccountInfo();
    }

    /** The customer being monitored: the one chosen last, else the logged-in account. */
    public UserEntry.RecordBean getCustomAccInfo() {
        return choosedCustomer != null ? choosedCustomer : getLoginAccountInfo();
    }

    /** Chooses the customer to monitor; an id of 0 or less goes back to the logged-in account. */
    public void setChoosedCustomer(long customerId, String name) {
        if (customerId > 0) {
            UserEntry.RecordBean info = new UserEntry.RecordBean();
            info.setCustomerid(customerId);
            info.setName(name);
            info.setDevicename(name);
            choosedCustomer = info;
        } else {
            choosedCustomer = null;
        }
    }

    /** The device whose functions are being opened. */
    public void setAccDeviceId(long deviceId) {
        accDeviceId = deviceId;
    }
}
