// Stand-in for the Megvii (Face++) liveness detector (com.megvii.livenessdetection, not served by
// Maven Central): detector settings. Called members only.
package com.megvii.livenessdetection;

public class DetectionConfig {
    public final long timeout;

    private DetectionConfig(long timeout) {
        this.timeout = timeout;
    }

    public static class Builder {
        private long timeout = 10000;

        public Builder setDetectionTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}
