/*
 * Stand-in for GrowingIO's auto-track SDK (not served by Maven Central): the marker annotation its
 * bytecode instrumentation leaves on instrumented methods. It carries no behaviour.
 */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
