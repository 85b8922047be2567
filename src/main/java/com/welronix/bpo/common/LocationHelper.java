/*
 * Drives location lookup for a fragment or an activity: startLocating requests location
 * permissions, then checks that GPS or network location is on and offers the settings screen if
 * not, and finally registers with the Tencent location manager. The host must forward
 * onRequestPermissionsResult and onActivityResult here so that the flow can resume, and must call
 * stopLocating to unregister and hide the loading indicator. Each update goes to the fragment if
 * it implements LocationListener, otherwise to the activity.
 */
package com.welronix.bpo.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.util.EventUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationHelper implements TencentLocationListener {
    public interface LocationListener {
        void onLocationReceived(double latitude, double longitude);
    }

    /**
     * Both codes come from the shared Constants counter, so they differ from other codes drawn
     * from it; static initializers run in order, so settingsRequestCode is drawn first.
     */
    private static final int settingsRequestCode = Constants.nextRequestCode();
    public static final int permissionRequestCode = Constants.nextRequestCode();
    private BaseFragmentActivity activity;
    private BaseFragment fragment;


    /**
     * The activity is read from the fragment, so the fragment must be attached when this is built;
     * a fragment that is set then receives permission requests, settings results and callbacks
     * ahead of the activity.
     */
    public LocationHelper(BaseFragment fragment) {
        this((BaseFragmentActivity) fragment.getActivity());
        this.fragment = fragment;
    }

    public LocationHelper(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void startLocating() {
        // Either check can stop the flow here; it resumes later through onRequestPermissionsResult
        // or through the GPS dialog.
        if (checkPermission()) {
            if (checkGpsEnabled()) {
                requestLocation();
            }
        }
    }

    private boolean checkPermission() {
        // On API 23 and later this always issues a permission request and returns false, even when
        // access is already granted, so locating continues only from onRequestPermissionsResult;
        // earlier versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fragment != null)
                fragment.requestPermission(permissionRequestCode, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            else
                activity.requestPermission(permissionRequestCode, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }

    private boolean checkGpsEnabled() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One enabled provider is enough; when both are off a dialog is shown and false is
        // returned.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            activity.buildDialog(null, activity.getString(R.string.openGPS),
                    activity.getString(R.string.confirm),
                    activity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            onGpsDialogClick(dialog, which);
                        }
                    });
            return false;
        }
    }

    final void onGpsDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The positive button opens the system location settings, whose result comes back through
        // onActivityResult; any other button still requests a location without enabling a
        // provider.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (fragment != null) {
                this.fragment.startActivityForResult(intent, settingsRequestCode);
            } else {
                this.activity.startActivityForResult(intent, settingsRequestCode);
            }
        } else {
            requestLocation();
        }
    }

    private void requestLocation() {
        // The indicator shown here is hidden only by stopLocating.
        activity.showLoading(true);
        final TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(1);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(activity.getApplicationContext());
        // Registers this object for updates, which keep arriving until stopLocating removes it.
        locationManager.requestLocationUpdates(request, this);
    }

    public void stopLocating() {
        activity.hideLoading(true);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(activity.getApplicationContext());
        locationManager.removeUpdates(this);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A single denied permission records a failure event and stops. An empty grantResults,
        // from an interrupted request, is ignored.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    if (fragment != null) {
                        EventUtils.trackEvent(fragment.getActivity(), EventUtils.requestLocationFail);
                    } else {
                        EventUtils.trackEvent(activity, EventUtils.requestLocationFail);
                    }
                    return;
                }
            }
            // Every permission was granted, so the flow continues with the same GPS check as
            // startLocating.
            if (checkGpsEnabled()) {
                requestLocation();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so a location request follows however the user leaves
        // the settings screen.
        if (settingsRequestCode == requestCode) {
            requestLocation();
        }
    }


    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        VdsAgent.onLocationChanged(this, location, error, reason);
        // A failed fix is reported as latitude 0 and longitude 0 instead of being skipped, so the
        // listener gets a call for every update.
        double latitude = 0;
        double longitude = 0;
        if (error == TencentLocation.ERROR_OK && location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // When a fragment is set but is not a LocationListener, the activity is tried next.
        if (fragment != null && fragment instanceof LocationListener) {
            ((LocationListener) fragment).onLocationReceived(latitude, longitude);
        } else if (activity instanceof LocationListener) {
            ((LocationListener) activity).onLocationReceived(latitude, longitude);
        }
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }
}
