/*
 * Walks the user through an ID card capture in four fragment steps that share one container. The
 * intro step requests camera and storage permission and starts the front scan. A successful scan
 * result comes back through onActivityResult and opens a confirm step with the scanned data.
 * Confirming the front stores it in idCardDto and starts the back scan; confirming the back stores
 * that side too and opens the preview with the combined card. The fragments call this activity's
 * protected methods, so they must be hosted here.
 */
package com.welronix.bpo.ui.auth.idcard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDetectHelper;
import com.solmero.android.ocr.idcard.IDCardDetectOptions;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.CameraUtil;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.util.EventUtils;

public class IDCardVerifyActivity extends BaseFragmentActivity {

    /**
     * Static, so these codes are drawn once per process and shared by every instance of the
     * activity.
     */
    private static final int permissionRequestCode = Constants.nextRequestCode();
    private static final int frontRequestCode = Constants.nextRequestCode();
    private static final int backRequestCode = Constants.nextRequestCode();

    /**
     * Collects the confirmed sides. It starts with empty front and back objects so either setter
     * works first, and it is the card the preview receives.
     */
    private IDCardDto idCardDto = new IDCardDto(new IDCardFrontDto(), new IDCardBackDto());

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_idcard_verify;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.idCardVerify_title);
        // Step 0 gets no arguments; only the confirm and preview steps read the "IDCardDto" key.
        switchFragment(0, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Denials are checked before requestCode, so a denial for any request shows the toast. An
        // empty array, from an interrupted request, does not start the front scan.
        if (grantResults == null || grantResults.length == 0) return;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showResource(this, R.string.noCameraPermission);
                return;
            }
        }

        if (requestCode == permissionRequestCode) {
            startFrontScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, or one returning no data, leaves the current step on screen.
        if (data == null || resultCode != RESULT_OK) return;

        // One parser serves both sides: the front confirm step reads only getIdCardFront from it,
        // and the back step reads only getIdCardBack.
        IDCardDto resultIDCardDto = IDCardDetectHelper.idCardDtoFromIntent(data);
        Bundle bundle = new Bundle();
        bundle.putParcelable("IDCardDto", resultIDCardDto);

        // For example, a result carrying backRequestCode skips this branch and opens step 2 below.
        if (requestCode == frontRequestCode) {
            switchFragment(1, bundle);
        }
        if (requestCode == backRequestCode) {
            switchFragment(2, bundle);
        }
    }

    private void switchFragment(int position, Bundle bundle) {
        FragmentManager fm =  getSupportFragmentManager();
        Fragment fragment = createFragment(position, bundle);
        // Replace without a back-stack entry, so Back leaves the activity instead of returning to
        // an earlier step.
        fm.beginTransaction()
                .replace(R.id.frameIDCard, fragment)
                .commit();
    }

    private Fragment createFragment(int position, Bundle bundle) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new IDCardVerifyPreFragment();
                break;
            case 1:
                fragment = new IDCardVerifyFrontConfirmFragment();
                break;
            case 2:
                fragment = new IDCardVerifyBackConfirmFragment();
                break;
            case 3:
                fragment = new IDCardVerifyPreviewFragment();
                break;
            // Any position outside 0 to 3 falls back to the intro step.
            default:
                fragment = new IDCardVerifyPreFragment();
        }
        // Steps 1 to 3 read their arguments in init, so callers must pass them a bundle.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Called by the intro fragment. On M and later, the front scan starts from
     * onRequestPermissionsResult once every permission is granted.
     */
    protected void requestCameraAndScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(permissionRequestCode, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startFrontScan();
        }
    }

    private void startFrontScan() {
        EventUtils.trackEvent(this, EventUtils.idcardScanClick);

        // When CameraUtil reports no camera, the user sees the same toast as for a denied
        // permission and no scan starts.
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtil.showResource(this, R.string.noCameraPermission);
        } else {
            IDCardDetectHelper.startFlow(IDCardDetectOptions.NO_BACK_NO_FRONT_ACTIVITY)
                    .start(this, frontRequestCode);
        }
    }

    /**
     * Called by the front confirm step with the edited values, and the back scan follows at once.
     */
    protected void onFrontScanned(IDCardFrontDto idCardFront) {
        idCardDto.setIdCardFront(idCardFront);
        startBackScan();
    }

    private void startBackScan() {
        if (!CameraUtil.isCameraAvailable()) {
            ToastUtil.showResource(this, R.string.noCameraPermission);
        } else {
            IDCardDetectHelper.startFlow(IDCardDetectOptions.NO_FRONT_NO_BOTH_ACTIVITY)
                    .start(this, backRequestCode);
        }
    }

    /**
     * Called by the back confirm step; the preview then gets idCardDto holding both confirmed
     * sides.
     */
    protected void onBackScanned(IDCardBackDto idCardBack) {
        idCardDto.setIdCardBack(idCardBack);
        showPreview();
    }

    private void showPreview() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("IDCardDto", idCardDto);
        switchFragment(3, bundle);
    }

    protected void callCustomerService() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        intent.setData(Uri.parse("tel:" + getString(R.string.customerService)));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every resume, including after each scanner or permission dialog returns.
        EventUtils.trackEvent(this, EventUtils.idcardClick);
    }
}
