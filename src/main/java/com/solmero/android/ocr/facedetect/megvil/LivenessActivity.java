package com.solmero.android.ocr.facedetect.megvil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.TextView;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.FaceIDDataStruct;
import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.solmero.android.ocr.facedetect.FaceDetectOptions;
import com.solmero.android.ocr.facedetect.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Liveness screen: front-camera preview with the face outline and a prompt for each action. The
 * subclass calls initData() once the SDK licence is granted; only then does detection start. A
 * finished detection returns RESULT_OK with the delta and the path of the best image
 * (FaceDetectHelper.EXTRA_MEGVIL_*); a failure returns RESULT_CANCELED.
 */
public class LivenessActivity extends Activity implements Detector.DetectionListener,
        TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    private static final Detector.DetectionType[] CANDIDATES = {
            Detector.DetectionType.BLINK, Detector.DetectionType.MOUTH,
            Detector.DetectionType.POS_PITCH, Detector.DetectionType.POS_YAW};

    protected FaceDetectOptions options;
    private TextureView textureView;
    private FaceMask faceMask;
    private TextView promptView;

    private Detector detector;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private final ArrayList<Detector.DetectionType> actions = new ArrayList<>();
    private int currentAction;
    private int failedActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = FaceDetectHelper.parseOptionsFromIntent(getIntent());
        if (options == null) {
            options = FaceDetectOptions.fastBuild();
        }
        setContentView(R.layout.drocr_activity_liveness);
        textureView = (TextureView) findViewById(R.id.livenessPreview);
        faceMask = (FaceMask) findViewById(R.id.livenessFaceMask);
        promptView = (TextView) findViewById(R.id.livenessPrompt);
    }

    /**
     * Starts detection: loads the detector, picks the actions and opens the camera.
     */
    protected void initData() {
        detector = new Detector(this, new DetectionConfig.Builder()
                .setDetectionTimeout(options.getTimeoutsMs()).build());
        if (!detector.init(this, null, "")) {
            finishWithFailure();
            return;
        }
        detector.setDetectionListener(this);
        ArrayList<Detector.DetectionType> candidates = new ArrayList<>();
        Collections.addAll(candidates, CANDIDATES);
        Collections.shuffle(candidates);
        actions.addAll(candidates.subList(0, Math.min(Math.max(options.getMinActions(), 1), candidates.size())));
        openCamera();
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture());
        }
        changeAction(0);
    }

    private void openCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(i);
                break;
            }
        }
        if (camera == null && count > 0) {
            camera = Camera.open(0);
            faceMask.setFrontal(false);
        }
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
    }

    private void startPreview(SurfaceTexture surface) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            finishWithFailure();
        }
    }

    private void changeAction(int index) {
        currentAction = index;
        Detector.DetectionType type = actions.get(index);
        promptView.setText(promptFor(type));
        detector.changeDetectionType(type);
    }

    private int promptFor(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return R.string.drocr_megvil_action_blink;
            case MOUTH:
                return R.string.drocr_megvil_action_mouth;
            case POS_PITCH:
                return R.string.drocr_megvil_action_nod;
            default:
                return R.string.drocr_megvil_action_shake;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detector != null) {
            detector.doDetection(data, previewWidth, previewHeight, 270);
        }
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame frame) {
        if (currentAction + 1 < actions.size()) {
            changeAction(currentAction + 1);
            return actions.get(currentAction);
        }
        finishWithResult();
        return Detector.DetectionType.DONE;
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType type) {
        failedActions++;
        if (failedActions > options.getMaxFailedActions()) {
            finishWithFailure();
        } else {
            changeAction(currentAction);
        }
    }

    @Override
    public void onFrameDetected(long timeout, DetectionFrame frame) {
        faceMask.setFaceInfo(frame);
    }

    private void finishWithResult() {
        FaceIDDataStruct data = detector.getFaceIDDataStruct();
        byte[] best = data.images.get("image_best");
        if (best == null) {
            finishWithFailure();
            return;
        }
        File dir = new File(getCacheDir(), "face_detect_cache");
        dir.mkdirs();
        String path = new File(dir, "face_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        try {
            IoUtils.writeBytes(best, path);
        } catch (IOException e) {
            finishWithFailure();
            return;
        }
        Intent result = new Intent();
        result.putExtra(FaceDetectHelper.EXTRA_MEGVIL_FACE_DETECT_DELTA, data.delta);
        result.putExtra(FaceDetectHelper.EXTRA_MEGVIL_FACE_DETECT_IMAGE, path);
        setResult(RESULT_OK, result);
        finish();
    }

    private void finishWithFailure() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detection already started: the camera released in onPause is opened again.
        if (detector != null && camera == null) {
            openCamera();
            if (textureView.isAvailable()) {
                startPreview(textureView.getSurfaceTexture());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detector != null) {
            detector.release();
        }
    }
}
