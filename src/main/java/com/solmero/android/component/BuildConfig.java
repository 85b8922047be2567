package com.solmero.android.component;

public final class BuildConfig {
}
