/*
 * Keeps static, process-wide notification state: a NotificationManager, a worker Handler and a
 * main-thread Handler, per-id notifications and counters, with an init entry point that may only
 * run on the main thread. Messages and tasks are posted only when the handlers they need are
 * present; otherwise the posting is skipped.
 */
package cn.lorvaria.phoneassist.gametools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

public class NotifyManager {

	public static final String NOTIFY_TAG_DOWNLOAD = "download";
	public static final String NOTIFY_TAG_UNZIP = "unzip";

	public static final int MSG_START = 1;
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_PAUSE = 3;
	public static final int MSG_FINISH = 4;
	public static final int MSG_ERROR = 5;
	public static final int MSG_CANCEL = 6;
	public static final int MSG_UNZIP = 7;
	public static final int MSG_INSTALL = 8;

	private static boolean initialized;
	private static Activity activity;
	private static NotificationManager notificationManager;
	private static Handler workHandler;
	private static Handler mainHandler;
	private static Map<Integer, Notification> notifications;
	private static int downloadCount;
	private static int unzipCount;
	private static int finishCount;
	public static boolean cancelled;

	/**
	 * Throws on any thread other than the main looper's; once initialized is set, later calls
	 * return at once.
	 */
	public static synchronized void init(final Activity activity) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new RuntimeException("NotMainLooperThread cant init NotifyManager! (by yy)");
		}
		if (initialized) {
			return;
		}
	}


	public static void postMessage(Message message) {
		if (workHandler != null && notificationManager != null) {
			workHandler.sendMessage(message);
		}
	}

	/**
	 * Every notification is posted under the unzip tag, so showing the same id twice replaces the
	 * earlier one, and cancelling it needs that tag too.
	 */
	public static void showNotification(int id, Notification notification) {
		if (notificationManager != null) {
			notificationManager.notify(NOTIFY_TAG_UNZIP, id, notification);
		}
	}

	public static void cancelAllNotifications() {
		// The flag is set before posting and regardless of it, so it stays true even when no main
		// handler exists; the cancel itself runs later on that handler's thread.
		cancelled = true;
		Message message = Message.obtain();
		message.obj = new TaskHandler.Task() {
			@Override
			public void exec() {
				LogUtil.logDebugAt("cancelAllNotify");
				if (notificationManager != null) {
					notificationManager.cancelAll();
				}
			}
		};
		if (mainHandler != null) {
			mainHandler.sendMessage(message);
		}
	}

	private static synchronized void onEvent(String id) {
	}

	private static void saveFinishCount() {
		// commit writes synchronously; activity must be set, or this throws a
		// NullPointerException.
		activity.getSharedPreferences("SETTING_FLAG_LORVARIA", Activity.MODE_PRIVATE).edit().putInt("finishsum", finishCount).commit();
	}
}
