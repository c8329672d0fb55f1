package cn.lorvaria.phoneassist.common;

import java.util.List;

/**
 * An SMS to send, as the PC link sends it in JSON: one text for every number in
 * phoneNum.
 */
public class SendSmsInfo {
	private String content;
	private List<String> phoneNum;

	public String getContent() {
		return content;
	}

	public List<String> getPhoneNum() {
		return phoneNum;
	}
}
