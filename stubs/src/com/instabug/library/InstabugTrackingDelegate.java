/*
 * Stand-in for the Instabug SDK (not served by Maven Central): touch tracking for its repro steps.
 * The service is not rebuilt, so touches are not recorded.
 */
package com.instabug.library;

import android.app.Activity;
import android.view.MotionEvent;

public class InstabugTrackingDelegate {
    public static void notifyActivityGotTouchEvent(MotionEvent event, Activity activity) {
    }
}
