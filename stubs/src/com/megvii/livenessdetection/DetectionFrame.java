// Stand-in for the Megvii (Face++) liveness detector (com.megvii.livenessdetection, not served by
// Maven Central): one analysed camera frame. Called members only.
package com.megvii.livenessdetection;

import android.graphics.RectF;

public class DetectionFrame {
    private final RectF facePos;

    public DetectionFrame(RectF facePos) {
        this.facePos = facePos;
    }

    /** Face position as fractions of the frame, null when no face is seen. */
    public RectF getFacePos() {
        return facePos;
    }
}
