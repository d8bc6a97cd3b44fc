package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.fragment.MonitorFragment;

/**
 * The monitor map for one customer of a dealer: hosts MonitorFragment in dealer mode with the
 * customer given by the extras "customerid" and "customername".
 */
public class DealerMonitorActivity extends BaseActivity {

    private MonitorFragment monitorFragment;
    private int customerId;
    private String customerName;

    @Override
    protected void iniData() {
        super.iniData();
        customerId = getIntent().getIntExtra("customerid", 0);
        customerName = getIntent().getStringExtra("customername");
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void iniView() {
        super.iniView();
        monitorFragment = (MonitorFragment) getFragmentManager().findFragmentById(R.id.main_content);
        if (monitorFragment == null) {
            monitorFragment = new MonitorFragment();
            getFragmentManager().beginTransaction().add(R.id.main_content, monitorFragment).commit();
        }
        // Set before the fragment resumes: its onResume loads this customer in dealer mode.
        monitorFragment.setCustomerInfoForBusiness(customerId, customerName == null ? "" : customerName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        monitorFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        monitorFragment.onActivityResult(requestCode, resultCode, data);
    }
}
