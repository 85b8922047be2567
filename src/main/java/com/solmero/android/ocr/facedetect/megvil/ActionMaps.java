package com.solmero.android.ocr.facedetect.megvil;

import android.support.annotation.NonNull;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;

public class ActionMaps {

    /**
     * Maps an SDK detection type to this component's action code. Any type not listed, null
     * included, yields 0, so 0 means unmapped.
     */
    public static int toActionCode(Detector.DetectionType detectionType) {
        return  detectionType == Detector.DetectionType.BLINK ? 0x03 :
                        detectionType == Detector.DetectionType.MOUTH ? 0x01 :
                        detectionType == Detector.DetectionType.POS_PITCH_UP ? 0x35 :
                        detectionType == Detector.DetectionType.POS_YAW_LEFT ? 0x33 :
                        detectionType == Detector.DetectionType.POS_YAW_RIGHT ? 0x34 :
                        detectionType == Detector.DetectionType.POS_YAW ? 0x3C :
                        detectionType == Detector.DetectionType.POS_PITCH_DOWN ? 0x36 :
                        0;
    }

    /**
     * One code per input, in the same order; empty input gives an empty list, and the input must
     * not be null.
     */
    public static ArrayList<Integer> toActionCodes(@NonNull ArrayList<Detector.DetectionType> detectionTypes) {
        final ArrayList<Integer> actionCodes = new ArrayList<>();
        for(final Detector.DetectionType type : detectionTypes) {
            actionCodes.add(toActionCode(type));
        }
        return actionCodes;
    }

}
