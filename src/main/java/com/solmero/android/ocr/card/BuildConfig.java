package com.solmero.android.ocr.card;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
