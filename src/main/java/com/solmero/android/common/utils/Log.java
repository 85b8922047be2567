/*
 * Static logging helpers. Only the two error methods forward to android.util.Log.e; every other
 * method has an empty body, so calls to it produce no output.
 */
package com.solmero.android.common.utils;

public class Log {
	public static void log(Exception e) {
		// Passes a null tag to logException, which currently does nothing.
		logException(null, e);
	}

	public static void logException(String tag, Exception e) {
	}

	public static void debug(String aTag, String aMessage) {
	}

	public static void debugWithThrowable(String aTag, String aMessage, Throwable aThrowable) {
	}

	public static void info(String aTag, String aMessage) {
	}

	public static void infoWithThrowable(String aTag, String aMessage, Throwable aThrowable) {
	}

	public static void error(String aTag, String aMessage) {
		android.util.Log.e(aTag, aMessage);
	}

	public static void errorWithThrowable(String aTag, String aMessage, Throwable aThrowable) {
		android.util.Log.e(aTag, aMessage, aThrowable);
	}

	public static void warn(String aTag, String aMessage) {
	}

	public static void logThrowable(String aTag, Throwable aThrowable) {
	}
}
