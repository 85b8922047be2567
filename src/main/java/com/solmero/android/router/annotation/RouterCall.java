package com.solmero.android.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an IRouterUri method: the route is invoked as a static call on the resolved class instead of
 * starting it. On that class: marks the static method (Context, Intent) that the route calls.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RouterCall {
}
