/*
 * Empty class that declares no fields or methods.
 */
package com.solmero.android.common.utils;

public class MD5Utils {
}
