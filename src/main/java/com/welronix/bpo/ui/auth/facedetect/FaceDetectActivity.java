/*
 * Runs a face-capture step and uploads the captured image for verification. A tap on the next
 * button shows loading. On Android M and later it first asks for storage and camera permissions,
 * and starts the face-detect flow once both are granted; on older versions it starts the flow
 * straight away. onActivityResult takes the image path and delta extras from a successful capture
 * and posts them as a multipart request. The success, cancel and upload-error paths each hide the
 * loading and finish the activity.
 */
package com.welronix.bpo.ui.auth.facedetect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.MultipartHelper;
import com.welronix.bpo.service.auth.IDVerifyService;
import com.welronix.bpo.util.EventUtils;

import java.io.File;
import java.util.HashMap;

import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;

public class FaceDetectActivity extends BaseFragmentActivity {

    /**
     * Both request codes come from Constants.nextRequestCode, and each callback compares against
     * its own field to tell the permission reply from the face-detect result.
     */
    private int permissionRequestCode = Constants.nextRequestCode();
    private int faceDetectRequestCode = Constants.nextRequestCode();

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_face_detect;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.quotaCalculation_face);
    }

    public void onNext(View view) {
        requestCameraAndDetect();
        // Loading is shown after the request is made, so on older versions the flow has already
        // been launched by this point.
        showLoading(true);
    }

    private void requestCameraAndDetect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(permissionRequestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        } else {
            startFaceDetect();
        }
        // Tracked on every tap, whether or not the permissions are later granted.
        EventUtils.trackEvent(this, EventUtils.faceStartClick);
    }

    private void startFaceDetect() {
        FaceDetectHelper.newFlow().start(this, faceDetectRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == permissionRequestCode) {
            // One denied entry is enough to stop with a toast, and detection starts only when
            // every entry is granted.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hideLoading(true);
                    ToastUtil.showResource(this, R.string.noCameraPermission);
                    return;
                }
            }
            startFaceDetect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == faceDetectRequestCode) {

            if (resultCode == RESULT_OK) {
                // 人脸检测成功
                String delta = data.getStringExtra("extra_megvil_face_detect_delta");
                String imagePath = data.getStringExtra("extra_megvil_face_detect_image");
                // The delta string travels with the image as the form field "delta".
                uploadFaceImage(imagePath, delta);
            } else if (resultCode == RESULT_CANCELED) {
                // 人脸检测出错
                hideLoading(true);
                ToastUtil.showResource(this, R.string.faceDetect_fail);
                // A cancelled capture ends the activity instead of offering a retry on this
                // screen.
                finish();
            }
        }

    }

    private void uploadFaceImage(String filePath, String delta) {
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("delta", delta);

        // Builds one multipart body: the file at filePath as a JPEG part named "imageBest", plus
        // each argsMap entry as an extra field.
        MultipartBody part = MultipartHelper.buildMultipartFromFile("imageBest",
                new File(filePath), MultipartHelper.mediaTypeJpeg, argsMap);

        IDVerifyService service = retrofit.create(IDVerifyService.class);
        // addRequest under the tag "face" routes the reply to the first consumer and the Throwable
        // to the second; the raw Consumer types are why both callbacks cast.
        addRequest("face", service.verifyFaceplusplus(part), new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onVerifySuccess((ContentWrapper) o);
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onVerifyError((Throwable) o);
            }
        });
    }

    private void onVerifySuccess(ContentWrapper contentWrapper) throws Exception {
        EventUtils.trackEvent(this, EventUtils.faceSubmitSuccess);
        hideLoading(true);
        ToastUtil.showResource(this, R.string.faceDetect_success);
        finish();
    }

    private void onVerifyError(Throwable e) throws Exception {
        hideLoading(true);
        // A Throwable without a message gives no toast, but the activity still finishes.
        if (e.getMessage() != null) {
            ToastUtil.show(this, e.getMessage());
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on each resume, including the return from the permission dialog or the detect
        // flow.
        EventUtils.trackEvent(this, EventUtils.faceClick);
    }
}
