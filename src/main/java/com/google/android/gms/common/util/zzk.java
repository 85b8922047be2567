/*
 * Reads battery and power state from the sticky ACTION_BATTERY_CHANGED broadcast, fetched by
 * registering a null receiver with one shared filter. a(Context) packs screen-interactive and
 * plugged-in flags into a two-bit code. b(Context) returns the charge fraction and caches it for
 * up to a minute.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

public final class zzk {
    private static long b;
    private static float c;
    private static IntentFilter a;

    static {
        a = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        c = Float.NaN;
    }

    @TargetApi(20)
    public static int a(Context context) {
        int pluggedBit = 1;
        if (context == null || context.getApplicationContext() == null) {
            return -1;
        }
        Intent registerReceiver = context.getApplicationContext().registerReceiver(null, a);
        // Only the low three bits of the plugged extra count; any nonzero value there means
        // plugged in, and a missing broadcast counts as unplugged.
        int intExtra = (registerReceiver == null ? 0 : registerReceiver.getIntExtra("plugged", 0))
                & 7;
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (powerManager == null) {
            return -1;
        }
        int interactiveBit;
        if (!a(powerManager)) {
            interactiveBit = 0;
        } else {
            interactiveBit = 1;
        }
        if (intExtra == 0) {
            pluggedBit = 0;
        }
        // Example: interactive and plugged gives (1 << 1) | 1 = 3, screen off on battery gives 0;
        // -1 means no context or power service.
        return (interactiveBit << 1) | pluggedBit;
    }

    @TargetApi(20)
    public static boolean a(PowerManager powerManager) {
        // zzt.f() decides whether isInteractive or the older isScreenOn answers.
        if (zzt.f()) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    /**
     * Synchronized so the cached fraction c and its timestamp b are read and updated together.
     */
    public static synchronized float b(Context context) {
        float f;
        // The cache is reused only while under 60000 ms old and not NaN; the NaN from the static
        // initializer forces the first read.
        if (SystemClock.elapsedRealtime() - b < 60000 && !Float.isNaN(c)) {
            f = c;
        } else {
            Intent registerReceiver = context.getApplicationContext().registerReceiver(null,
                    a);
            if (registerReceiver != null) {
                // Example: level 45 over scale 100 gives 0.45; with no broadcast the previous
                // value is kept while the timestamp still advances.
                c = ((float) registerReceiver.getIntExtra("level", -1)) / ((float)
                        registerReceiver.getIntExtra("scale", -1));
            }
            b = SystemClock.elapsedRealtime();
            f = c;
        }
        return f;
    }
}
