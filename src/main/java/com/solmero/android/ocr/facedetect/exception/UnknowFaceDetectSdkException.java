/*
 * Unchecked, non-subclassable exception that just passes its message upward.
 */
package com.solmero.android.ocr.facedetect.exception;

public final class UnknowFaceDetectSdkException extends RuntimeException {

    public UnknowFaceDetectSdkException(String message) {
        super(message);
    }

}
