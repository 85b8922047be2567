/*
 * Writes error and verbose messages to the Android log under one fixed tag, but only while Config
 * reports debug mode; otherwise they are dropped.
 */
package com.solmero.android.downloader.util;

import android.util.Log;

import com.solmero.android.downloader.Config;

public class LogUtil {

  public static void logError(String msg) {
    if (Config.getInstance().isDebug()) {
      Log.e("drdownloader", msg);
    }
  }

  public static void logVerbose(String msg) {
    if (Config.getInstance().isDebug()) {
      Log.v("drdownloader", msg);
    }
  }

}
