package com.lanvevan.tracker.ui.common;

/**
 * Callback of a popup's content: the user closed it.
 */
public interface OnPopupAction {
    void onPopupWindowCancel();
}
