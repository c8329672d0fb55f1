/*
 * Reads two build identifiers from the app package: a numeric partner id stored as text in a
 * bundled asset, and a channel string from the application's manifest meta-data. Each falls back
 * to a default instead of throwing when its lookup fails.
 */
package cn.lorvaria.phoneassist.gametools;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;

public class ChannelReader {
public static int readPartnerId(Activity act){
		
		try{
			InputStream input = act.getAssets().open("hezuoid.txt");
			int size = input.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			// Convert the buffer into a string.
			String idStr = new String(buffer, "utf-8");
			
			// The text must be a bare decimal integer; anything else makes parseInt throw
			// NumberFormatException, which the IOException handler below does not catch.
			return Integer.parseInt(idStr);
			
		}catch(IOException e){
			LogUtil.logException(e);
			return 0;
		}

	}
	public static String getUmengChannel(Activity context){
		String channel = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("================:"+channel);
		return channel;
	}
}
