package com.lanvevan.tracker.dto;

import android.graphics.Bitmap;

/**
 * A device marker bitmap (icon, optionally with the name label) and the info-window anchor
 * within it.
 */
public class DeviceNameBitmapDto {

    private final Bitmap bitmap;
    private final float infoWindowAnchorX;
    private final float infoWindowAnchorY;

    public DeviceNameBitmapDto(Bitmap bitmap, float infoWindowAnchorX, float infoWindowAnchorY) {
        this.bitmap = bitmap;
        this.infoWindowAnchorX = infoWindowAnchorX;
        this.infoWindowAnchorY = infoWindowAnchorY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getInfoWindowAnchorX() {
        return infoWindowAnchorX;
    }

    public float getInfoWindowAnchorY() {
        return infoWindowAnchorY;
    }
}
