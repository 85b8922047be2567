package com.solmero.android.ocr.func;

/**
 * parallel rxjava Action1
 *
 */
public interface Action1<T> {
    /**
     * Callback that takes a single value.
     */
    void call(T t);
}
