/*
 * Mutable holder for one package's details: names, version strings, file size and id, installed
 * path, an icon Bitmap and a permission array. All fields are package-private and have public
 * getters and setters, so classes in this package can read or write them directly without the
 * accessors. Every field is a String, Bitmap or array, and there is no constructor that sets them,
 * so any field not yet set reads as null.
 */
package cn.lorvaria.phoneassist.common;

import android.graphics.Bitmap;

public class CApk {
	public Bitmap getM_iconBitmap() {
		return m_iconBitmap;
	}

	public void setM_iconBitmap(Bitmap m_iconBitmap) {
		this.m_iconBitmap = m_iconBitmap;
	}

	String ReturnFlag;
	String m_apkName;
	String m_softName;

	public String getReturnFlag() {
		return ReturnFlag;
	}

	public void setReturnFlag(String returnFlag) {
		ReturnFlag = returnFlag;
	}

	public String getM_apkName() {
		return m_apkName;
	}

	public void setM_apkName(String m_apkName) {
		this.m_apkName = m_apkName;
	}

	public String getM_softName() {
		return m_softName;
	}

	public void setM_softName(String m_softName) {
		this.m_softName = m_softName;
	}

	public String getM_PkgName() {
		return m_PkgName;
	}

	public void setM_PkgName(String m_PkgName) {
		this.m_PkgName = m_PkgName;
	}

	public String getM_Version() {
		return m_Version;
	}

	public void setM_Version(String m_Version) {
		this.m_Version = m_Version;
	}

	public String getM_OSVersion() {
		return m_OSVersion;
	}

	public void setM_OSVersion(String m_OSVersion) {
		this.m_OSVersion = m_OSVersion;
	}

	public String getM_FileSize() {
		return m_FileSize;
	}

	public void setM_FileSize(String m_FileSize) {
		this.m_FileSize = m_FileSize;
	}

	public String getM_appFileID() {
		return m_appFileID;
	}

	public void setM_appFileID(String m_appFileID) {
		this.m_appFileID = m_appFileID;
	}

	public String getM_appInstalledPath() {
		return m_appInstalledPath;
	}

	public void setM_appInstalledPath(String m_appInstalledPath) {
		this.m_appInstalledPath = m_appInstalledPath;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes what this
	 * object holds. setM_Permission likewise keeps the caller's own array rather than a copy.
	 */
	public String[] getM_Permission() {
		return m_Permission;
	}

	public void setM_Permission(String[] m_Permission) {
		this.m_Permission = m_Permission;
	}

	String m_PkgName;
	String m_Version;
	String m_OSVersion;
	String m_FileSize;
	String m_appFileID;
	String m_appInstalledPath;
	Bitmap m_iconBitmap;
	String[] m_Permission;
}
