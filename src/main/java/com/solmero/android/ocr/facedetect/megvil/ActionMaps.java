/*
 * Translates the liveness SDK's Detector.DetectionType values into the integer action codes
 * defined on FaceDetectHelper, either one at a time or for a whole list.
 */
package com.solmero.android.ocr.facedetect.megvil;

import android.support.annotation.NonNull;

import com.megvii.livenessdetection.Detector;
import com.solmero.android.ocr.facedetect.FaceDetectHelper;

import java.util.ArrayList;

public class ActionMaps {

    public static int toActionCode(Detector.DetectionType detectionType) {
        // Any type not matched here, including null since every == test then fails, yields
        // ACTION_UNKNOW.
        return  detectionType == Detector.DetectionType.BLINK ? FaceDetectHelper.ACTION_EYE_CLOSE :
                        detectionType == Detector.DetectionType.MOUTH ? FaceDetectHelper.ACTION_MOUTH_OPEN :
                        detectionType == Detector.DetectionType.POS_PITCH_UP ? FaceDetectHelper.ACTION_HEAD_UP :
                        detectionType == Detector.DetectionType.POS_YAW_LEFT ? FaceDetectHelper.ACTION_HEAD_LEFT :
                        detectionType == Detector.DetectionType.POS_YAW_RIGHT ? FaceDetectHelper.ACTION_HEAD_RIGHT :
                        detectionType == Detector.DetectionType.POS_YAW ? FaceDetectHelper.ACTION_HEAD_SHAKE :
                        detectionType == Detector.DetectionType.POS_PITCH_DOWN ? FaceDetectHelper.ACTION_HEAD_DOWN :
                        FaceDetectHelper.ACTION_UNKNOW;
    }

    public static ArrayList<Integer> toActionCodes(@NonNull ArrayList<Detector.DetectionType> detectionTypes) {
        // The output keeps the input's order and length, e.g. [BLINK, POS_YAW] becomes
        // [ACTION_EYE_CLOSE, ACTION_HEAD_SHAKE]; a null list throws NullPointerException at the
        // loop.
        final ArrayList<Integer> actionCodes = new ArrayList<>();
        for(final Detector.DetectionType type : detectionTypes) {
            actionCodes.add(toActionCode(type));
        }
        return actionCodes;
    }

}
