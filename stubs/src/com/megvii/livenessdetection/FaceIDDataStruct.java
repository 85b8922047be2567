// Stand-in for the Megvii (Face++) liveness detector (com.megvii.livenessdetection, not served by
// Maven Central): what a finished detection yields, the signed delta and the captured images
// ("image_best", ...).
package com.megvii.livenessdetection;

import java.util.HashMap;

public class FaceIDDataStruct {
    public String delta;
    public HashMap<String, byte[]> images = new HashMap<>();
}
