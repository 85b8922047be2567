package com.solmero.android.downloader.util;

/**
 * One shared throttle for every caller in the process.
 */
public class TimeInterval {
  private static TimeInterval instance;

  private long lastTimeMillis;

  private TimeInterval() {
    // Exists only to defeat instantiation.
  }

  public static synchronized TimeInterval getInstance() {
    if (instance == null) {
      instance = new TimeInterval();
    }

    return instance;
  }

  /**
   * This method is thread safe
   *
   * @return true if time elapsed is more than 1second
   */
  public synchronized boolean isIntervalElapsed() {
    long currentTimeMillis = System.currentTimeMillis();
    // True at most once per second across all callers. The first call always passes, since
    // lastTimeMillis starts at 0.
    if (currentTimeMillis - lastTimeMillis > 1000) {
      this.lastTimeMillis = currentTimeMillis;
      return true;
    }
    return false;
  }
}
