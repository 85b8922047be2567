/*
 * App hook for a clicked push's JSON extras; returning false means default click handling.
 */
package com.solmero.android.push;

import android.content.Context;

public interface IPushMessageHandler {
    boolean handlePushMessage(Context context, String message);
}
