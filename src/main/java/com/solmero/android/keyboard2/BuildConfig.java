package com.solmero.android.keyboard2;

public final class BuildConfig {
}
