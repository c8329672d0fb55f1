package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.File;

/**
 * Sets the phone's ringtone to an audio file that the PC names (a path or a content URI).
 */
public class RingtoneUtil {

	public static void setRingtone(Context context, String location) {
		Uri uri = location.contains("://") ? Uri.parse(location) : Uri.fromFile(new File(location));
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
	}
}
