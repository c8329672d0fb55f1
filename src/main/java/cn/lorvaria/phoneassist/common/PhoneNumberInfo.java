package cn.lorvaria.phoneassist.common;

import java.util.List;

/**
 * One contact with its numbers and group names. pos is 0 for a phone contact and 1
 * for a SIM contact; groupInfo lists all groups on the phone.
 */
public class PhoneNumberInfo {
	private String name;
	private List<String> phoneNum;
	private int pos;
	private List<String> groupName;
	private List<GroupInfo> groupInfo;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNum(List<String> phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setGroupName(List<String> groupName) {
		this.groupName = groupName;
	}

	public void setGroupInfo(List<GroupInfo> groupInfo) {
		this.groupInfo = groupInfo;
	}
}
