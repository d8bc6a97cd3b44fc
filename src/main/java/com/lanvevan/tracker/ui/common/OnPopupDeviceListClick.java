package com.lanvevan.tracker.ui.common;

/**
 * Callback of the device-list popup: the user picked a device.
 */
public interface OnPopupDeviceListClick {
    void onPopupDeviceListItemClick(int deviceId, String deviceName);
}
