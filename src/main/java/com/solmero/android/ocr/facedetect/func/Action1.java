/*
 * Public single-method callback interface that receives one value of type T.
 */
package com.solmero.android.ocr.facedetect.func;

public interface Action1<T> {
    void accept(T t);
}
