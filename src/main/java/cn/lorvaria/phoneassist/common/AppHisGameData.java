/*
 * Mutable record of ten values: the ints aid, id, did and playtime, and the strings name,
 * imageUrl, pubdate, registtime, zq and packageName. The fields are declared in several places
 * through the class, but each has a plain getter and setter.
 */
package cn.lorvaria.phoneassist.common;

public class AppHisGameData {

	/**
	 * Fills every field except packageName, which stays null until setPackageName is called. The
	 * explicit super() only runs Object's constructor.
	 */
	public AppHisGameData(int aid, String name, String imageUrl, int playtime,
			int id, String pubdate, String registtime, String zq, int did) {
		super();
		this.aid = aid;
		this.name = name;
		this.imageUrl = imageUrl;
		this.playtime = playtime;
		this.id = id;
		this.pubdate = pubdate;
		this.registtime = registtime;
		this.zq = zq;
		this.did = did;
	}

	/**
	 * Neither constructor sets this field, so only setPackageName gives it a value.
	 */
	private String packageName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getRegisttime() {
		return registtime;
	}

	public void setRegisttime(String registtime) {
		this.registtime = registtime;
	}

	private String zq;
	private String registtime;
	private int aid;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	private int did;
	private int id;
	private String pubdate;
	private String name;
	private String imageUrl;
	private int playtime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	/**
	 * Leaves the ints at 0 and the strings at null, so the setters must be called before the
	 * values mean anything.
	 */
	public AppHisGameData() {

	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

}
