/*
 * Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils (xUtils 2 is served by no registry):
 * inject(handler, view) sets each @ViewInject field of the handler (and its superclasses) to the
 * view found under its id, and makes each @OnClick method(View) the click listener of its views.
 */
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(final Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				f.setAccessible(true);
				try {
					f.set(handler, view.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick onClick = m.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : onClick.value()) {
					View target = view.findViewById(id);
					if (target == null) {
						continue;
					}
					target.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								m.invoke(handler, v);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								if (cause instanceof RuntimeException) {
									throw (RuntimeException) cause;
								}
								throw new IllegalStateException(cause);
							}
						}
					});
				}
			}
		}
	}
}
