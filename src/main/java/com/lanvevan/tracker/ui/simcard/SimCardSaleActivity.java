package com.lanvevan.tracker.ui.simcard;

import com.lanvevan.tracker.ui.base.BaseActivity;

public class SimCardSaleActivity extends BaseActivity {
}
