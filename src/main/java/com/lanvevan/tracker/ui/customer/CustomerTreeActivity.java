/*
 * Adds nothing to BaseActivity; every hook keeps its inherited empty body.
 */
package com.lanvevan.tracker.ui.customer;

import com.lanvevan.tracker.ui.base.BaseActivity;

public class CustomerTreeActivity extends BaseActivity {
}
