package cn.lorvaria.phoneassist.common;

/**
 * One contact group, by its title.
 */
public class GroupInfo {
	private String groups;

	public void setGroups(String groups) {
		this.groups = groups;
	}
}
