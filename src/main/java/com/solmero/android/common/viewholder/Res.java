package com.solmero.android.common.viewholder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标签注解，用于标识以下两类:
 * 1.View元素的id,使用一个有效int值作为参数
 * 2.其他值的id， 默认使用0
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Res {
    /**
     * View元素的id.
     * 缺省值： 0
     */
    int value() default 0;
}
