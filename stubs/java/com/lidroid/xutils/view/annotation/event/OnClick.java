/*
 * Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnClick (xUtils 2 is served by
 * no registry): marks a method(View) that ViewUtils.inject sets as click listener of the views with
 * these ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
