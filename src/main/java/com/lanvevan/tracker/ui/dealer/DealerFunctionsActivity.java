package com.lanvevan.tracker.ui.dealer;

import com.lanvevan.tracker.ui.base.BaseActivity;

public class DealerFunctionsActivity extends BaseActivity {
}
