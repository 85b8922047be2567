/*
 * Entry point that begins the ID card detection steps from an activity.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * IDCardDto flow: steps definition
 *
 */
public interface Flow {
    void start(@NonNull Activity from, int requestCode);
}
