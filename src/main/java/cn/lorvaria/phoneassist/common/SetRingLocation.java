/*
 * Mutable holder for a single location string, with getter and setter.
 */
package cn.lorvaria.phoneassist.common;

public class SetRingLocation {


	String location;
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	

}
