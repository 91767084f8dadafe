/*
 * Runtime-retained marker for methods, carrying a required id plus optional group, type, names and
 * an enabled flag that defaults to false.
 */
package com.pelvafen.app.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewEvent {
	public int groupId() default 0;
	public String groupName() default "";
	public int id();
	public int type() default 0;
	public String typeName() default "";
	public boolean enabled() default false;
}
