/*
 * Holds one game of the test schedule; all sixteen values are set once by the constructor, and
 * there are no setters to change them.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 开测表中的一款游戏：time 开测时间，status 测试状态。
 */
public class TestApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int did;
	private String time;
	private String title;
	private String status;
	private String icon;
	private String shorttitle;
	private String name;
	private String description;
	private String version;
	private int grade;
	private String litpic;
	private String token;
	private String appkey;
	private int classid;
	private int id;
	private String zq;

	/**
	 * The arguments are positional and many share a type (did, grade, classid and id are ints, the
	 * rest Strings), so a swapped pair still compiles; keep every call site in exactly this order.
	 */
	public TestApp(int did, String time, String title, String status, String icon,
			String shorttitle, String name, String description, String version, int grade,
			String litpic, String token, String appkey, int classid, int id, String zq) {
		this.did = did;
		this.time = time;
		this.title = title;
		this.status = status;
		this.icon = icon;
		this.shorttitle = shorttitle;
		this.name = name;
		this.description = description;
		this.version = version;
		this.grade = grade;
		this.litpic = litpic;
		this.token = token;
		this.appkey = appkey;
		this.classid = classid;
		this.id = id;
		this.zq = zq;
	}

	public int getId() {
		return id;
	}

	public int getDid() {
		return did;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getIcon() {
		return icon;
	}

	public String getShorttitle() {
		return shorttitle;
	}
}
