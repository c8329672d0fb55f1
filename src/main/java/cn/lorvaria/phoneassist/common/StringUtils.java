package cn.lorvaria.phoneassist.common;

import android.content.Context;
import android.os.Build;

import cn.lorvaria.phoneassist.ImagePreviewActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * String helpers: empty checks, dates as shown in lists, and device strings.
 */
public class StringUtils {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * True for null and for a string of only whitespace.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss, so its first ten characters are the date.
	 */
	public static String getStringDate() {
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date());
	}

	/**
	 * Reads a time given either as seconds since 1970 (the form the server sends) or as
	 * yyyy-MM-dd HH:mm:ss (the form getStringDate gives). Null when it is neither.
	 */
	private static Date toDate(String sdate) {
		if (isEmpty(sdate)) {
			return null;
		}
		String s = sdate.trim();
		if (s.matches("\\d+")) {
			return new Date(Long.parseLong(s) * 1000L);
		}
		try {
			return new SimpleDateFormat(DATE_TIME_PATTERN).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A time relative to now, as lists show it: 刚刚 within a minute, then minutes and hours ago
	 * on the same day, 昨天, 前天, days ago up to ten days, and the date beyond that. A text that
	 * is not a time comes back unchanged.
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate;
		}
		long now = System.currentTimeMillis();
		long diff = now - time.getTime();
		int days = daysBetween(time, new Date(now));
		if (days == 0) {
			if (diff < 60 * 1000L) {
				return "刚刚";
			} else if (diff < 60 * 60 * 1000L) {
				return diff / (60 * 1000L) + "分钟前";
			}
			return diff / (60 * 60 * 1000L) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * The time in full to the minute, yyyy-MM-dd HH:mm, as a detail page shows it. A text that is
	 * not a time comes back unchanged.
	 */
	public static String friendly_time2(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}

	/**
	 * Calendar days from the day of 'from' to the day of 'to'. Rounding absorbs the hour that a
	 * daylight saving change adds or takes.
	 */
	private static int daysBetween(Date from, Date to) {
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24 * 60 * 60 * 1000.0));
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The first IPv4 address of this device that is not a loopback address, or "" if there is
	 * none.
	 */
	public static String getLocalHostIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Opens the image preview on the image at index.
	 */
	public static void showImagePreview(Context context, int index, String[] imageUrls) {
		ImagePreviewActivity.start(context, index, imageUrls);
	}
}
