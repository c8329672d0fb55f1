package cn.lorvaria.phoneassist.gametools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text for the pages: publish and update times are shown as a calendar day.
 */
public class DateUtils {

	/**
	 * @param millis time in milliseconds since 1970
	 * @return the day in the form yyyy-MM-dd, in the device's time zone
	 */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}
}
