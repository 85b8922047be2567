/*
 * Flow handed out when a detection flow is already active; start only writes a debug log and
 * launches nothing.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.solmero.android.common.utils.Log;

/**
 * FakeFlowImpl, does nothing but log
 */
public class FakeFlowImpl implements Flow {
    @Override
    public void start(@NonNull Activity callingActivity, int requestCode) {
        Log.debug("drocr", "FakeFlowImpl.start(Activity)");
    }
}
