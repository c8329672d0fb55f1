/*
 * Holds one ad entry as a plain bean: each of the seven fields has a getter and a setter that do
 * nothing else, so finishLoad is just a flag kept beside the data, false until set.
 */
package cn.lorvaria.phoneassist.common;

public class adData {
	private int aid;
	private String url;
	private String litpic;
	private String name;
	private String token;
	/**
	 * An int that stays 0 until setStatus is called; nothing here limits its range.
	 */
	private int status;
	private boolean finishLoad;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isFinishLoad() {
		return finishLoad;
	}

	public void setFinishLoad(boolean finishLoad) {
		this.finishLoad = finishLoad;
	}
}
