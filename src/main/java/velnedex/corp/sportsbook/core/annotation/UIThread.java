/*
 * Source-only marker for methods; the compiler discards it and it has no runtime effect.
 */
package velnedex.corp.sportsbook.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface UIThread {}
