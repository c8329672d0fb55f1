/*
 * One game or app in a list, passed whole between pages as a Serializable value, together with its
 * nested Task. Most fields can be changed through setters. aid and task have no setter, so they
 * are set only by the JSON filling, or for task by code in this package. position and finishLoad
 * are not transient, so they are serialized along with the response fields.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 游戏/应用列表项，字段名与接口返回的 JSON 键一致（由 Gson 直接填充），
 * 也作为 "data" 参数在页面之间传递。
 */
public class AppItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int aid;
	private String title;
	private String icon;
	/**
	 * A float here, unlike the String size in AppDetailData and AppDetailListData, so a value with
	 * a unit suffix cannot be held in it.
	 */
	private float size;
	private int rank;
	private String classid;
	private String channel;
	private String versions;
	private String token;
	private String appkey;
	private String typename;
	private int versioncode;
	private boolean ka;
	private boolean zt;
	private String zq;
	private String remark;
	private int did;
	private String litpic;
	private String accreditname;
	private String wlink;
	private String[] imgurls;
	/** 游戏附带的任务，没有任务时为 null */
	Task task;

	/** 列表中的位置，不来自接口 */
	private int position;
	/** 图片是否已加载，不来自接口 */
	private boolean finishLoad;

	/**
	 * 游戏附带的任务（接口中的 "task" 对象）
	 */
	public static class Task implements Serializable {

		/**
		 * Task must stay Serializable; otherwise serializing an AppItemData with a non-null task
		 * throws NotSerializableException.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * No Task field has a setter, so only the JSON filling gives them values, and absent keys
		 * leave them at 0.
		 */
		private int taskid;
		private int bonus;
		private int playtime;

		public int getTaskid() {
			return taskid;
		}

		public int getBonus() {
			return bonus;
		}

		public int getPlaytime() {
			return playtime;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public boolean isKa() {
		return ka;
	}

	public void setKa(boolean ka) {
		this.ka = ka;
	}

	public boolean isZt() {
		return zt;
	}

	public void setZt(boolean zt) {
		this.zt = zt;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public void setAccreditname(String accreditname) {
		this.accreditname = accreditname;
	}

	public String getWlink() {
		return wlink;
	}

	public void setWlink(String wlink) {
		this.wlink = wlink;
	}

	/**
	 * Returns the stored array itself, so changing an element changes this item as well.
	 */
	public String[] getImgurls() {
		return imgurls;
	}

	public void setImgurls(String[] imgurls) {
		this.imgurls = imgurls;
	}

	public Task getTask() {
		return task;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * The field is serialized, so a copy passed to another page carries whatever position was last
	 * set here.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isFinishLoad() {
		return finishLoad;
	}

	public void setFinishLoad(boolean finishLoad) {
		this.finishLoad = finishLoad;
	}
}
