// Stand-in for the Umeng share/sign-in SDK's WBShareCallBackActivity (com.umeng.socialize.media), which no
// registry here serves. Plain stand-in: the screen Weibo returns to after a share; this build shares nothing.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
