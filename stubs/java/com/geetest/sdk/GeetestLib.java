// Stand-in for the Geetest captcha SDK's GeetestLib (com.geetest.sdk), which no registry here serves.
// With no captcha server to register with, preProcess makes the challenge id on the device.
package com.geetest.sdk;

import java.security.SecureRandom;

public class GeetestLib {

	private String captchaId;
	private String challengeId;

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	/**
	 * Starts a captcha round. Returns 1 when a challenge was made, 0 when no captcha id is set.
	 */
	public int preProcess() {
		if (captchaId == null || captchaId.length() == 0) {
			challengeId = null;
			return 0;
		}
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		challengeId = sb.toString();
		return 1;
	}

	public String getChallengeId() {
		return challengeId;
	}
}
