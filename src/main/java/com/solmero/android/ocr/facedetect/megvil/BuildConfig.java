package com.solmero.android.ocr.facedetect.megvil;

public final class BuildConfig
{
}
