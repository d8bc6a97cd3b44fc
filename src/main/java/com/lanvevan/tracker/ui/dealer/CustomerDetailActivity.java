package com.lanvevan.tracker.ui.dealer;

import com.lanvevan.tracker.ui.base.BaseActivity;

public class CustomerDetailActivity extends BaseActivity {
}
