/*
 * Marker for methods, fields and types; with source retention the compiler discards it, so nothing
 * reads it at runtime.
 */
package com.transsion.lockscreen.expression.userwp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface Injector {
}
