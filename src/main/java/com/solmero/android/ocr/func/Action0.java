package com.solmero.android.ocr.func;

/**
 * parallel rxjava Action0
 *
 */
public interface Action0 {
}
