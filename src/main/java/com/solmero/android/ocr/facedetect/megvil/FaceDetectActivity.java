/*
 * Liveness screen that first obtains an SDK license in the background and only then starts
 * detection through the inherited initData, showing a toast if no license is held. It also raises
 * the device volume while the screen exists and restores it when the activity is destroyed.
 */
package com.solmero.android.ocr.facedetect.megvil;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.solmero.android.ocr.facedetect.megvil.util.ConUtil;
import com.solmero.android.ocr.facedetect.utils.AudioHelper;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;

public class FaceDetectActivity extends LivenessActivity {

    private AudioHelper audioHelper;
    private String uuid;
    /**
     * Runs license authorization off the main thread; AsyncTask hands the result to the callback
     * on the main thread through onPostExecute.
     */
    static class AuthorizeTask extends AsyncTask<Void, Void, Boolean> {

        private Activity activity;
        private String uuid;
        private Action1<Boolean> callback;

        public AuthorizeTask(@NonNull Activity activity, String uuid, @NonNull Action1<Boolean> callback) {
            this.activity = activity;
            this.uuid = uuid;
            this.callback = callback;
        }

        protected Boolean doInBackground(Void... voids) {
            return this.authorize();
        }

        protected void onPostExecute(Boolean isAuthorized) {
            this.deliverResult(isAuthorized);
        }

        /**
         * Registers the liveness license manager, fetches a license from the network for the
         * device uuid, then reports success only if the cached license's expiry value is positive;
         * it runs inside doInBackground so this network request stays off the main thread.
         */
        protected Boolean authorize() {
            Manager manager = new Manager(this.activity);
            LivenessLicenseManager licenseManager = new LivenessLicenseManager(this.activity);
            manager.registerLicenseManager(licenseManager);
            manager.takeLicenseFromNetwork(uuid);
            long expire = licenseManager.checkCachedLicense();
            return expire > 0L;
        }

        protected void deliverResult(Boolean isAuthorized) {
            callback.accept(isAuthorized);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Step 1: if you are not sure whether the authorization process is executing on the main thread,
         * put it on the background thread, but make sure it is executed before the detect action
         * */
        uuid = ConUtil.getUuid(this);
        new AuthorizeTask(this, uuid, new Action1<Boolean>() {
            @Override
            public void accept(Boolean isAuthorized) {
                // Detection data is initialized only once a license is confirmed, so detection
                // never starts before authorization.
                if(isAuthorized) {
                    initData();
                } else {
                    Toast.makeText(FaceDetectActivity.this, R.string.drocr_megvil_init_failed, Toast.LENGTH_SHORT).show();
                }
            }
        })
          .execute();
        audioHelper = new AudioHelper(this);
        audioHelper.raiseVolume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioHelper.restoreVolume();
    }
}
