// Stand-in for the Geetest captcha SDK's SdkInit (com.geetest.sdk), which no registry here serves.
// Holds what GtDialog needs: the captcha id, the challenge from GeetestLib.preProcess and the context.
package com.geetest.sdk;

import android.content.Context;

public class SdkInit {

	private String captcha_id;
	private String challenge_id;
	private Context context;

	public String getCaptcha_id() {
		return captcha_id;
	}

	public void setCaptcha_id(String captcha_id) {
		this.captcha_id = captcha_id;
	}

	public String getChallenge_id() {
		return challenge_id;
	}

	public void setChallenge_id(String challenge_id) {
		this.challenge_id = challenge_id;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
