// Stand-in for florent37 CameraFragment (com.github.florent37.camerafragment, not served by Maven
// Central): the capture settings. Called members only.
package com.github.florent37.camerafragment.configuration;

public class Configuration {
    public static final int CAMERA_FACE_FRONT = 6;
    public static final int CAMERA_FACE_REAR = 7;
    public static final int MEDIA_ACTION_PHOTO = 101;
    public static final int MEDIA_QUALITY_HIGHEST = 14;

    private int camera = CAMERA_FACE_REAR;
    private int mediaAction = MEDIA_ACTION_PHOTO;
    private int mediaQuality = MEDIA_QUALITY_HIGHEST;

    public int getCamera() {
        return camera;
    }

    public int getMediaAction() {
        return mediaAction;
    }

    public int getMediaQuality() {
        return mediaQuality;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
