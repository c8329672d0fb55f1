// Stand-in for the Sohu Cyan comment SDK's SubmitResp (com.sohu.cyan.android.sdk.http.response), which no
// registry here serves. Answer of CyanSdk.submitComment once the comment is stored.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
}
