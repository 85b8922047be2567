/*
 * Declares no members; the class is an empty holder in this package.
 */
package com.solmero.android.downloader.util;

public class Constants {
}
