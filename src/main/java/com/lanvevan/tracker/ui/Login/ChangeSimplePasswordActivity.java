/*
 * Adds nothing to BaseActivity; its whole behaviour is inherited unchanged.
 */
package com.lanvevan.tracker.ui.Login;

import com.lanvevan.tracker.ui.base.BaseActivity;

public class ChangeSimplePasswordActivity extends BaseActivity {
}
