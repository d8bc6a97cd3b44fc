/*
 * Adds nothing to BaseActivity; its whole behaviour is inherited unchanged.
 */
package com.lanvevan.tracker.ui.Device;

import com.lanvevan.tracker.ui.base.BaseActivity;

public class DeviceFunctionsActivity extends BaseActivity {
}
