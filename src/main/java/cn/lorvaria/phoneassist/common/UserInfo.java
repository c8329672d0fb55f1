/*
 * Holds one user's profile: all seven values are set once in the constructor, and there are no
 * setters.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 用户资料。gender: "1" 男，"2" 女；birthday 形如 "1990-05-07"。
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String username;
	private String email;
	private String facial;
	private String gender;
	private String birthday;
	private String address;

	/**
	 * gender and birthday are stored exactly as given; nothing here checks them against the forms
	 * in the class comment, and any value may be null.
	 */
	public UserInfo(int uid, String username, String email, String facial, String gender,
			String birthday, String address) {
		this.uid = uid;
		this.username = username;
		this.email = email;
		this.facial = facial;
		this.gender = gender;
		this.birthday = birthday;
		this.address = address;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getFacial() {
		return facial;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}
}
