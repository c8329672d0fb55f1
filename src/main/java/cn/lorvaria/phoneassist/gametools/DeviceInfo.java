package cn.lorvaria.phoneassist.gametools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.PhoneUse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The phone's storage, memory, CPU and root state, as the PC link reports them; and file deletion.
 */
public class DeviceInfo {

	/**
	 * Used and total bytes of the internal storage (ROM) and of the external storage (SD card).
	 */
	public static PhoneUse getSdCardUsage(Context context) {
		PhoneUse use = new PhoneUse();
		StatFs rom = new StatFs(Environment.getDataDirectory().getPath());
		use.setRomAll(rom.getTotalBytes());
		use.setRomUse(rom.getTotalBytes() - rom.getAvailableBytes());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getPath());
			use.setSdAll(sd.getTotalBytes());
			use.setSdUse(sd.getTotalBytes() - sd.getAvailableBytes());
		}
		return use;
	}

	/**
	 * The "Hardware" (or else "model name") line of /proc/cpuinfo, or the build's board when
	 * there is none.
	 */
	public static String getCpuModel() {
		String model = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || (model == null && line.startsWith("model name"))) {
					model = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model != null ? model : android.os.Build.BOARD;
	}

	/**
	 * The total memory, formatted as FileUtils does ("1.50GB").
	 */
	public static String getTotalMemoryText() {
		return FileUtils.formatFileSize(getTotalMemory());
	}

	private static long getTotalMemory() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine();
			reader.close();
			// "MemTotal:        3884856 kB"
			return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
		} catch (Exception e) {
			return Runtime.getRuntime().maxMemory();
		}
	}

	/**
	 * Whether an su binary is on the phone.
	 */
	public static boolean isRooted() {
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/" }) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static void deleteFile(File file) {
		FileUtils.delete(file);
	}
}
