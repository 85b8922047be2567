/*
 * Stand-in for libzendaria, the risk SDK's native library (the maker's; it can't be had). Under
 * Robolectric, System.loadLibrary does nothing and a native method returns its type's default, so
 * these shadows (named in robolectric.properties) answer the SDK's native calls instead, as a plain
 * device probe would on a clean device: nothing suspicious found, no injection, the Build values.
 * The native calls that a default answer already gets right (isRoot 0, isDebuger 0, the hook scan's
 * 0, DetectXposedHook false) need no shadow.
 */
package zendaria;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import zendaria.modules.RCAttackMonitor;
import zendaria.modules.RCDeviceFingerprint;

public final class NativeStandIn {
    private NativeStandIn() {
    }

    /** The attack probe: 0 means found, so a clean device answers -1. */
    @Implements(RCAttackMonitor.class)
    public static class AttackProbe {
        @Implementation
        protected int check(String value) {
            return -1;
        }

        @Implementation
        protected int DetectInject() {
            return -1;
        }
    }

    /** The device's Build values, as the native probe reads them. */
    @Implements(RCDeviceFingerprint.class)
    public static class DeviceProbe {
        @Implementation
        protected String GetBrand() {
            return Build.BRAND;
        }

        @Implementation
        protected String GetManufacturer() {
            return Build.MANUFACTURER;
        }

        @Implementation
        protected String GetModel() {
            return Build.MODEL;
        }
    }
}
