/*
 * Contract for launching a face detection activity for a result from either a fragment or an
 * activity, passing optional detection options.
 */
package com.solmero.android.ocr.facedetect;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface IFaceDetect {

  void start(@NonNull Fragment fragment,
             int requestCode,
             @Nullable FaceDetectOptions options);

  void start(@NonNull Activity activity,
             int requestCode,
             @Nullable FaceDetectOptions options);
}
