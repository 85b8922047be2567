package com.solmero.android.keyboard2;

/**
 * PopupKeyboard calls this after the window layout has been changed for show or hide.
 */
public interface OnKeyboardVisibleChangedListener {
    /**
     * the callback when keyboard show/hide
     *
     * @param visible true if keyboard will show, else, false
     */
    void onVisibilityChanged(boolean visible);
}
