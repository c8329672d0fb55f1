/*
 * Records a snapshot of the current device (screen size in pixels, Wi-Fi MAC address, model and OS
 * release) as the only element of a new list, and offers a static dp-to-pixel conversion based on
 * the display density.
 */
package cn.lorvaria.phoneassist.gametools;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.lorvaria.phoneassist.common.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoReader {
    private WifiManager wifiManager;
    
	public List<PhoneInfo> getPhoneInfo(Activity act){
		List<PhoneInfo> list = new ArrayList<PhoneInfo>();
		PhoneInfo phone = new PhoneInfo();
		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
        // The field is reassigned on every call, so it only ever holds the manager from the latest
        // lookup.
        wifiManager = (WifiManager) act.getApplicationContext()  
                .getSystemService(Context.WIFI_SERVICE);  
		WifiInfo info = wifiManager.getConnectionInfo();  
		// 窗口的宽度
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		phone.setWidth(screenWidth);
		phone.setHeight(screenHeight);
		phone.setMacAddtess(info.getMacAddress());
		phone.setModel(Build.MODEL);
		phone.setRelease(Build.VERSION.RELEASE);
		list.add(phone);
		return list;
	}
	public static int dpToPx(Context context, float dp) {
		float scale = 0;
		try {
			scale = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			return 0;

		}
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
		// 0.5 = 8.0, so 8 px. A failed resource lookup returns 0 instead.
		return (int) (dp * scale + 0.5f);
	}
	
}
