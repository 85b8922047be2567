package com.solmero.android.keyboard2;

import android.support.annotation.Keep;

/**
 * Keyboard action types
 */
@Keep
public @interface KeyboardAction {
}
