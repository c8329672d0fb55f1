package cn.lorvaria.phoneassist.gametools;

/**
 * System checks before an install: whether the app may run su.
 */
public class SystemCheckUtil {

	public static boolean hasRootAccess() {
		return DeviceInfo.isRooted();
	}
}
