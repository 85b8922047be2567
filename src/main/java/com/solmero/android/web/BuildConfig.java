package com.solmero.android.web;

public final class BuildConfig {
}
