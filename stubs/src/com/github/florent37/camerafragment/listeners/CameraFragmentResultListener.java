// Stand-in for florent37 CameraFragment (com.github.florent37.camerafragment, not served by Maven
// Central): receives what the camera captured.
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentResultListener {
    void onPhotoTaken(byte[] bytes, String filePath);

    void onVideoRecorded(String filePath);
}
