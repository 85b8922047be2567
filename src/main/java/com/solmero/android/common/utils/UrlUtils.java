package com.solmero.android.common.utils;

public class UrlUtils {
}
