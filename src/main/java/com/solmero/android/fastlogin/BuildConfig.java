package com.solmero.android.fastlogin;

public final class BuildConfig {
}
