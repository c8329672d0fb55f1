// Stand-in for the Sohu Cyan comment SDK's CyanRequestListener (com.sohu.cyan.android.sdk.http), which no
// registry here serves. Answer of the CyanSdk requests, delivered on the main thread.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

	void onRequestSucceeded(T result);

	void onRequestFailed(CyanException e);
}
