package cn.lorvaria.phoneassist.usbcontent;

/**
 * The state of the PC link: the reading thread goes on while ioThreadFlag holds, and level is the
 * battery level reported when the link is not over Wi-Fi.
 */
public class androidService {
	public static boolean ioThreadFlag;
	public static int level;
}
