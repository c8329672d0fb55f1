/*
 * Registers a quiet notification channel (low importance, no lights or vibration) and at once puts
 * the calling service in the foreground, using a notification on that channel.
 */
package cn.lorvaria.phoneassist.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils {

	/**
	 * Needs API 26 for NotificationChannel. context must be a Service, because it is cast for
	 * startForeground. Calling again with the same id does not create a second channel.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void createNotificationChannel(Context context) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String id = "lorvaria";
		String name = "手游助手下载和统计监听";
		String description = "用来监听游戏狗网页的下载请求和应用的运行时间监控用于领奖";
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel channel = new NotificationChannel(id, name, importance);
		channel.setDescription(description);
		channel.enableLights(false);
		channel.enableVibration(false);
		notificationManager.createNotificationChannel(channel);

		Notification notification=new NotificationCompat.Builder(context)
				.setContentTitle("手游助手")
				.setContentText("开始你的下载之旅吧")
				.setChannelId(id)
				.build();
		((Service)context).startForeground(1,notification);

	}
}
