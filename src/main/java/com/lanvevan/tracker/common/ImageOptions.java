package com.lanvevan.tracker.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Display options of universal-image-loader. */
public class ImageOptions {
    /** Device header pictures: rounded corners of {@code cornerRadius} px, kept in memory. */
    public static DisplayImageOptions getHeaderOptions(int cornerRadius) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
    }
}
