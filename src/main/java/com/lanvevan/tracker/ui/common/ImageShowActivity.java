/*
 * Shows one image, which the shared ImageLoader fetches from the "path" extra, under the photo
 * title.
 */
package com.lanvevan.tracker.ui.common;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image found at the extra "path" (a URL).
 */
public class ImageShowActivity extends BaseActivity {

    @Override
    protected void iniData() {
        super.iniData();
        // Set in iniData because BaseActivity calls it before iniView, and iniView needs these
        // views.
        setContentView(R.layout.activity_image_show);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(R.string.views_photo);
        ImageView imageView = findViewById(R.id.image_show_iv);
        // Loads with the default configuration that GpsApplication set up at start.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("path"), imageView);
    }
}
