package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Invisible host of a running ID-card flow: it launches each step for a result and hands every
 * step's result to IDCardDetectHelper, which launches the next step or finishes this activity with
 * the flow's result for the calling activity.
 */
public class __IDCardDetectGhostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            IDCardDetectHelper.getInstance().advance(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IDCardDetectHelper.getInstance().onStepResult(this, requestCode, resultCode, data);
    }
}
