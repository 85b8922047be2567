package com.solmero.android.ocr.facedetect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
