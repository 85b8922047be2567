package com.solmero.android.user;

public final class BuildConfig {
}
