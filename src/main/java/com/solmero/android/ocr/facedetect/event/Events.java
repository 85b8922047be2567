/*
 * Declares an empty final class with no fields or methods.
 */
package com.solmero.android.ocr.facedetect.event;

public final class Events {
}
