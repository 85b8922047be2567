package com.solmero.android.encrypt;

public final class BuildConfig {
}
