package com.solmero.android.push.huawei;

public final class BuildConfig {
}
