/*
 * Shares one LoadingDialog per Activity and counts show requests, so that nested showLoading and
 * dismissLoading calls close the dialog only when the last request ends. Helpers built for the
 * same activity find the same dialog through a static map, which holds its activities and dialogs
 * only weakly.
 */
package com.solmero.android.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class LoadingHelper {
	private static WeakHashMap<Activity, WeakReference<LoadingDialog>> dialogsByActivity = new WeakHashMap<>();
	private Activity activity;
	
	public LoadingHelper(Activity activity) {
	    this.activity = activity;
    }
	
	public void showLoading(boolean cancelable) {
		WeakReference<LoadingDialog> dialogWeakReference = dialogsByActivity.get(activity);
        LoadingDialog loadingDialog;
		// A cleared reference means the dialog was collected, so a new one is made and stored.
		if(dialogWeakReference==null || dialogWeakReference.get() ==null) {
            loadingDialog = new LoadingDialog(activity);
			dialogsByActivity.put(activity,new WeakReference<LoadingDialog>(loadingDialog));
		} else {
            loadingDialog = dialogWeakReference.get();
		}
		loadingDialog.setCancelable(cancelable);

        // Show is skipped for a finishing activity, but the count still increments.
        if(!activity.isFinishing()&& !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.requestCount++;
    }
	
	public void dismissLoading(boolean force) {
		WeakReference<LoadingDialog> dialogWeakReference = dialogsByActivity.get(activity);
		if(dialogWeakReference!=null && dialogWeakReference.get()!=null) {
            LoadingDialog loadingDialog = dialogWeakReference.get();
            loadingDialog.requestCount--;
            // force resets the count to zero, and an unmatched dismiss that drops it below zero is
            // clamped to zero. For example, two shows followed by one dismiss leave the count at
            // 1, so the dialog stays up.
            if(force || loadingDialog.requestCount<0){
				loadingDialog.requestCount = 0;
			}
            if(loadingDialog.requestCount==0&&loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
	}
}
