/*
 * Declares an empty utility class with no members or behaviour.
 */
package com.solmero.android.push.utils;

public class OsUtils {
}
