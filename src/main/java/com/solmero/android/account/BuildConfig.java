package com.solmero.android.account;

public final class BuildConfig {
}
