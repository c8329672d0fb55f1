/*
 * Serializable, mutable record for one list item. It combines int ids (id, did, classId, type),
 * display strings (name, shorttitle, imageUrl, litpic, typename, remark) and flags and counters
 * such as zt, ka, zts, kas, state and process. Several fields have two accessor pairs under
 * different names that read and write the same field, so a value set through one pair is seen
 * through the other.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

public class AppListItemData implements Serializable {

	public int getKas() {
		return kas;
	}

	public void setKas(int kas) {
		this.kas = kas;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isZt() {
		return zt;
	}

	public void setZt(boolean zt) {
		this.zt = zt;
	}

	public boolean isKa() {
		return ka;
	}

	public void setKa(boolean ka) {
		this.ka = ka;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	/**
	 * A fixed serialVersionUID lets Java serialization read streams of this class after compatible
	 * field changes, instead of failing on a computed id mismatch.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These initial values remain when the no-arg constructor is used. The full constructor
	 * overwrites version, size and grade.
	 */
	private String version = "0";
	private float size = 0.0f;
	private int grade = 0;
	private int id;
	private String name;
	private String shorttitle;

	private String imageUrl;

	private String litpic;

	private int classId;

	/**
	 * Starts at -1 and neither constructor changes it, so -1 stays until setState is called.
	 */
	private int state = -1;

	private String token;
	private String packageName;
	private int versionCode;
	private boolean zt;
	private boolean ka;

	private String typename;
	private String remark;

	private int did;

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	private String zq;

	public AppListItemData() {

	}

	/**
	 * Assigns eighteen fields from its arguments. litpic, state, process, type, zts and kas are
	 * not parameters, so they keep their initial values (null, -1, 0, 0, 0, 0). The parameter
	 * order differs from the order the fields are declared in, so callers must follow this list:
	 * for example, versionCode is the eleventh argument, right after packageName.
	 */
	public AppListItemData(int id, String name, String shorttitle,
			String imageUrl, String version, float size, int grade,
			int classId, String token, String packageName, int versionCode,
			boolean zt, boolean ka, String typename, String remark, int did,
			String zq, String wlink) {
		this.id = id;
		this.name = name;
		this.shorttitle = shorttitle;
		this.imageUrl = imageUrl;
		this.version = version;
		this.size = size;
		this.grade = grade;
		this.classId = classId;
		this.token = token;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.zt = zt;
		this.ka = ka;
		this.typename = typename;
		this.remark = remark;
		this.did = did;
		this.zq = zq;
		this.wlink = wlink;
	}

	public String getWlink() {
		return wlink;
	}

	public void setWlink(String wlink) {
		this.wlink = wlink;
	}

	private String wlink;

	public long getProcess() {
		return process;
	}

	public void setProcess(long process) {
		this.process = process;
	}

	/**
	 * A long counter that starts at 0. No constructor sets it, so only setProcess changes it.
	 */
	private long process = 0;

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getZts() {
		return zts;
	}

	public void setZts(int zts) {
		this.zts = zts;
	}

	private int type;
	private int zts;
	private int kas;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Reads shorttitle, the same field that getShorttitle reads; setShortName writes that field
	 * too.
	 */
	public String getShortName() {
		return shorttitle;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Uses the same versionCode field as getVersionCode and setVersionCode, so both pairs always
	 * agree.
	 */
	public int getVerionCode() {
		return versionCode;
	}

	public void setVerionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setShortName(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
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

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * getZT and setZT use the same zt field as isZt and setZt. Likewise, getKA and setKA share the
	 * ka field with isKa and setKa.
	 */
	public boolean getZT() {
		return zt;
	}

	public void setZT(boolean zt) {
		this.zt = zt;
	}

	public boolean getKA() {
		return ka;
	}

	public void setKA(boolean ka) {
		this.ka = ka;
	}

}
