package com.solmero.android.widgets;

public final class BuildConfig {
}
