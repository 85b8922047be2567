package com.solmero.drdevicefingerprint;

public final class BuildConfig {
}
