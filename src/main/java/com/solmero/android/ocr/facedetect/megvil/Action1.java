/*
 * Package-private callback taking one T, used by FaceDetectActivity's AuthorizeTask.
 */
package com.solmero.android.ocr.facedetect.megvil;

interface Action1<T> {
    void accept(T t);
}
