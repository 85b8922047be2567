/*
 * Stand-in for the Instabug SDK (not served by Maven Central): how the bug reporter is invoked.
 */
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    NONE, SHAKE, SCREENSHOT_GESTURE, FLOATING_BUTTON, TWO_FINGER_SWIPE_LEFT
}
