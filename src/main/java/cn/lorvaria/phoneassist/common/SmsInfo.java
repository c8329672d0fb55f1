package cn.lorvaria.phoneassist.common;

import java.util.List;

/**
 * One SMS conversation: the other party, and per message its time, direction (1 when
 * received, 0 otherwise) and text, oldest first. count is the number of messages.
 */
public class SmsInfo {
	private String name;
	private String phoneNum;
	private List<String> time;
	private List<Integer> whoSayFlag;
	private List<String> originalMsg;
	private int count;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setTime(List<String> time) {
		this.time = time;
	}

	public List<Integer> getWhoSayFlag() {
		return whoSayFlag;
	}

	public void setWhoSayFlag(List<Integer> whoSayFlag) {
		this.whoSayFlag = whoSayFlag;
	}

	public void setOriginalMsg(List<String> originalMsg) {
		this.originalMsg = originalMsg;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
