/*
 * Static device-type checks that read the build type and package-manager system features. Each
 * feature lookup is cached in its own static Boolean on first call, so later calls skip the
 * package manager. The watch and cn.google checks also need zzt.f() or zzt.g(), and b combines
 * them.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class zzj {
    private static Boolean a;
    private static Boolean b;
    private static Boolean c;

    public static boolean a() {
        boolean ignored = com.google.android.gms.common.zzg.c;
        return "user".equals(Build.TYPE);
    }

    @TargetApi(20)
    public static boolean a(Context context) {
        // Null means not yet computed; the first result is kept for the life of the process.
        if (a == null) {
            a = Boolean.valueOf(zzt.f() && context.getPackageManager().hasSystemFeature
                    ("android.hardware.type.watch"));
        }
        return a.booleanValue();
    }

    @TargetApi(24)
    public static boolean b(Context context) {
        // True only on a watch, and when zzt.h() holds, only if c(context) is true as well.
        return (!zzt.h() || c(context)) && a(context);
    }

    @TargetApi(21)
    public static boolean c(Context context) {
        if (b == null) {
            b = Boolean.valueOf(zzt.g() && context.getPackageManager().hasSystemFeature
                    ("cn.google"));
        }
        return b.booleanValue();
    }

    public static boolean d(Context context) {
        if (c == null) {
            c = Boolean.valueOf(context.getPackageManager().hasSystemFeature
                    ("android.hardware.type.iot"));
        }
        return c.booleanValue();
    }
}
