/*
 * Starts the ghost activity for a result under the caller's request code; the helper then runs the
 * detection steps through that activity.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * FlowImpl
 *
 */
class FlowImpl implements Flow {
    @Override
    public void start(@NonNull Activity callingActivity, int requestCode) {
        Intent ghost = new Intent(callingActivity, __IDCardDetectGhostActivity.class);
        callingActivity.startActivityForResult(ghost, requestCode);
    }
}
