// Stand-in for the Sohu Cyan comment SDK's CallBack (com.sohu.cyan.android.sdk.api), which no registry here
// serves. Answer of CyanSdk.setAccountInfo.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CallBack {

	void success();

	void error(CyanException e);
}
