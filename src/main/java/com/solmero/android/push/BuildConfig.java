package com.solmero.android.push;

public final class BuildConfig {
}
