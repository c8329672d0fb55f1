package cn.lorvaria.phoneassist.common;

/**
 * The PC's uninstall command: the package to remove.
 */
public class WifiUninstall {
	private String pack_name;

	public String getPack_name() {
		return pack_name;
	}

}
