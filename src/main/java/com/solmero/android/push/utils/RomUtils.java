/*
 * Reads the system build.prop into a Properties object and checks MIUI marker keys before the EMUI
 * key. If neither is found, it runs the getprop command for one MIUI key and then the EMUI key.
 * Both public checks share the static romType cache and fill it lazily on first use, so after
 * that, calls only compare the stored code.
 */
package com.solmero.android.push.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Detects whether the device runs MIUI or EMUI, caching the result.
 */
public class RomUtils {
  /**
   * -1 means not yet detected; any other value is reused by later calls instead of probing again.
   */
  private static int romType = -1;
  /**
   * Kept distinct from -1 so a device with no match is cached as UNKNOWN rather than re-probed on
   * every call.
   */
  private static final int UNKNOWN = 1;
  private static final int MIUI = 10;
  private static final int EMUI = 100;

  public static boolean isMiui() {
    if (romType == -1) {
      romType = detectRomType();
    }
    return romType == MIUI;
  }

  public static boolean isEmui() {
    if (romType == -1) {
      romType = detectRomType();
    }
    return romType == EMUI;
  }

  private static int detectRomType() {
    int check;
    FileInputStream inputStream = null;
    Properties props = new Properties();
    try {
      // Environment.getRootDirectory() is the system partition root, so this reads its build.prop
      // file.
      inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
      props.load(inputStream);
    } catch (IOException | IllegalArgumentException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Any one of the three MIUI keys counts even when its value is empty, because only presence is
    // tested; EMUI needs a non-empty value.
    boolean isMiui = props.getProperty("ro.miui.ui.version.code", null) != null
        || props.getProperty("ro.miui.ui.version.name", null) != null
        || props.getProperty("ro.miui.internal.storage", null) != null;

    boolean isEmui = !TextUtils.isEmpty(props.getProperty("ro.build.version.emui", null));

    // MIUI is tested first, so a device carrying both markers is reported as MIUI.
    if (isMiui) {
      check = MIUI;
    } else if (isEmui) {
      check = EMUI;
    } else {
      // build.prop gave no answer, fall back to the getprop command
      String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
      String emuiVersionName = getSystemProperty("ro.build.version.emui");
      if (!TextUtils.isEmpty(miuiVersionName)) {
        check = MIUI;
      } else if (!TextUtils.isEmpty(emuiVersionName)) {
        check = EMUI;
      } else {
        check = UNKNOWN;
      }
    }
    return check;
  }

  private static String getSystemProperty(String propName) {
    String line = null;
    BufferedReader input = null;
    try {
      Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      // Only the first output line is kept; an IOException returns null, and callers treat null
      // and "" alike via TextUtils.isEmpty.
      line = input.readLine();
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return line;
  }
}
