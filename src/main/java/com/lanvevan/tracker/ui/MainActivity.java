/*
 * Sets its layout in iniData, which BaseActivity's onCreate calls before iniView. The container
 * R.id.main_content therefore exists when iniView looks up or adds the fragment.
 */
package com.lanvevan.tracker.ui;

import android.content.Intent;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.fragment.MonitorFragment;

/**
 * The main screen: hosts the monitor map (MonitorFragment) and hands it the permission and
 * activity results, which arrive here because its requests go through this activity.
 */
public class MainActivity extends BaseActivity {

    protected MonitorFragment monitorFragment;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void iniView() {
        super.iniView();
        // After a recreation the fragment manager restores the fragment itself, so it is looked up
        // first. Adding one unconditionally would stack a second MonitorFragment in the same
        // container.
        monitorFragment = (MonitorFragment) getFragmentManager().findFragmentById(R.id.main_content);
        if (monitorFragment == null) {
            monitorFragment = new MonitorFragment();
            getFragmentManager().beginTransaction().add(R.id.main_content, monitorFragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Not null here, since iniView assigns it during onCreate.
        monitorFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        monitorFragment.onActivityResult(requestCode, resultCode, data);
    }
}
