/*
 * Holds an array of file names; the getter returns the stored array itself.
 */
package cn.lorvaria.phoneassist.common;

public class GetPicName {
	String[] existFileName;

	public String[] getExistFileName() {
		return existFileName;
	}
	
	public void setExistFileName(String[] existFileName) {
		this.existFileName = existFileName;
	}
}
