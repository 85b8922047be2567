// Stand-in for the Megvii (Face++) liveness detector (com.megvii.livenessdetection, not served by
// Maven Central). The detector runs only under a granted licence and with Megvii's model; neither
// can be had, so init() refuses and no frame is ever analysed. Called members only.
package com.megvii.livenessdetection;

import android.content.Context;

public class Detector {

    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_PITCH, POS_YAW, POS_YAW_LEFT, POS_YAW_RIGHT, POS_PITCH_UP, POS_PITCH_DOWN, DONE
    }

    public enum DetectionFailedType {
        ACTIONBLEND, NOTVIDEO, TIMEOUT, FACELOSTNOTCONTINUOUS, TOOMANYFACELOST, FACENOTCONTINUOUS
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private final FaceIDDataStruct data = new FaceIDDataStruct();

    public Detector(Context context, DetectionConfig config) {
    }

    /** Loads the model under the licence; without a licence it fails. */
    public boolean init(Context context, byte[] model, String apiKey) {
        return false;
    }

    public void setDetectionListener(DetectionListener listener) {
    }

    public void changeDetectionType(DetectionType type) {
    }

    public boolean doDetection(byte[] yuv, int width, int height, int rotation) {
        return false;
    }

    public FaceIDDataStruct getFaceIDDataStruct() {
        return data;
    }

    public void release() {
    }
}
