/*
 * Single-method contract for anything that posts a notification when show is called.
 */
package com.solmero.android.push.notify;

public interface Notify {
    void show();
}
