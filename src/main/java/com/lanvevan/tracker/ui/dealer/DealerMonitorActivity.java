package com.lanvevan.tracker.ui.dealer;

import com.lanvevan.tracker.ui.MainActivity;

/**
 * The monitor map for one customer of a dealer: hosts MonitorFragment in dealer mode with the
 * customer given by the extras "customerid" and "customername".
 */
public class DealerMonitorActivity extends MainActivity {

    @Override
    protected void iniView() {
        super.iniView();
        String customerName = getIntent().getStringExtra("customername");
        // Set before the fragment resumes: its onResume loads this customer in dealer mode.
        monitorFragment.setCustomerInfoForBusiness(getIntent().getIntExtra("customerid", 0),
                customerName == null ? "" : customerName);
    }
}
