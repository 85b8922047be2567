package com.welronix.bpo;

public final class BuildConfig {

}
