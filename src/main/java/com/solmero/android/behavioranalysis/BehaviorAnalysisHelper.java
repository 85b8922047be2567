package com.solmero.android.behavioranalysis;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import java.util.UUID;

/**
 * Watches how the user touches one screen. The token names this screen's session, and the
 * touches are counted while the helper runs.
 */
public class BehaviorAnalysisHelper {
    private final String token;
    private boolean running = true;
    private int touchCount;

    public BehaviorAnalysisHelper(Activity activity, Context context) {
        this.token = UUID.randomUUID().toString().replace("-", "");
    }

    public String getToken() {
        return token;
    }

    public void onTouchEvent(MotionEvent event) {
        if (running && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchCount++;
        }
    }

    public void stop() {
        running = false;
    }
}
