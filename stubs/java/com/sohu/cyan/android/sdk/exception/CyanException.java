// Stand-in for the Sohu Cyan comment SDK's CyanException (com.sohu.cyan.android.sdk.exception), which no
// registry here serves. Carries the reason a request of the local comment store (see CyanSdk) failed.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	public String error_msg;

	public CyanException(String message) {
		super(message);
		error_msg = message;
	}
}
