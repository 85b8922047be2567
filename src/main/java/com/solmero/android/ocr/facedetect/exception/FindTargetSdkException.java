/*
 * Unchecked exception that only passes its message to its superclass.
 */
package com.solmero.android.ocr.facedetect.exception;

public class FindTargetSdkException extends RuntimeException {

    public FindTargetSdkException(String message) {
        super(message);
    }
}
