package com.solmero.android.ocr.idcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.engine.IDCardOcrEngine;
import com.solmero.android.ocr.facedetect.func.Action1;
import com.solmero.android.ocr.facedetect.utils.IoUtils;
import com.solmero.android.ocr.ui.fragment.CameraCaptureFragment;

import java.io.File;

/**
 * Capture step of the ID-card flow for one side (extra_capture_type: 0 front, 1 back): shows the
 * camera page, saves the photo as a JPEG and reads the side's text fields from it. Returns
 * RESULT_OK with the fields and the photo path; when nothing is read, RESULT_RETRY, or
 * RESULT_MANUAL_INPUT once the retries are used up; cancel returns RESULT_BACK.
 */
public class IDCardDetectActivity extends AppCompatActivity
        implements CameraCaptureFragment.OnImageCapturedListener, CameraCaptureFragment.OnCancelListener {

    private static final String CACHE_DIR_NAME = "ocr_idcard_cache";

    private int captureType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drocr_activity_idcard_detect);
        captureType = getIntent().getIntExtra(IDCardConstants.EXTRA_CAPTURE_TYPE, IDCardConstants.CAPTURE_TYPE_FRONT);
        CameraCaptureFragment fragment;
        if (savedInstanceState == null) {
            fragment = CameraCaptureFragment.newInstance(captureType == IDCardConstants.CAPTURE_TYPE_FRONT);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameIdCardCapture, fragment).commit();
        } else {
            fragment = (CameraCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.frameIdCardCapture);
        }
        fragment.setOnImageCapturedListener(this);
        fragment.setOnCancelListener(this);
    }

    @Override
    public void onImageCaptured(byte[] imageData) {
        File dir = new File(getCacheDir(), CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String side = captureType == IDCardConstants.CAPTURE_TYPE_FRONT ? "front" : "back";
        String path = new File(dir, "idcard_" + side + "_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        IoUtils.writeBytesAsync(imageData, path, new Action1<String>() {
            @Override
            public void accept(String savedPath) {
                recognize(savedPath);
            }
        }, new Action1<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                onNothingRecognized(new Intent());
            }
        });
    }

    private void recognize(String imagePath) {
        Intent data = new Intent();
        if (captureType == IDCardConstants.CAPTURE_TYPE_FRONT) {
            IDCardOcrEngine.Front front = IDCardOcrEngine.recognizeFront(imagePath);
            if (front != null) {
                IDCardDetectHelper.putFrontFields(orEmpty(front.name), orEmpty(front.idNumber), orEmpty(front.address),
                        orEmpty(front.birth), orEmpty(front.sex), orEmpty(front.nation), imagePath, data);
                if (!IDCardDetectHelper.frontDtoFromIntent(data).isInvalid()) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }
        } else {
            IDCardOcrEngine.Back back = IDCardOcrEngine.recognizeBack(imagePath);
            if (back != null) {
                IDCardDetectHelper.putBackFields(orEmpty(back.office), orEmpty(back.validDate), imagePath, data);
                if (!IDCardDetectHelper.backDtoFromIntent(data).isInvalid()) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }
        }
        onNothingRecognized(data);
    }

    private void onNothingRecognized(Intent data) {
        IDCardDetectHelper helper = IDCardDetectHelper.getInstance();
        helper.countRetry();
        if (helper.retriesExhausted()) {
            setResult(IDCardConstants.RESULT_MANUAL_INPUT, data);
        } else {
            setResult(IDCardConstants.RESULT_RETRY, data);
        }
        finish();
    }

    @Override
    public void onCancel() {
        setResult(IDCardConstants.RESULT_BACK);
        finish();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
