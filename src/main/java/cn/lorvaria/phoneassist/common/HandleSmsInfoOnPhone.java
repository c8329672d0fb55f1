/*
 * Sends text messages through the default SmsManager and records each one in the sent box, and
 * reads the SMS store back grouped by conversation thread. getSmsInfos first gathers the distinct
 * thread ids, then queries each thread in date order and folds its rows into one SmsInfo holding
 * parallel lists of times, direction flags and bodies.
 */
package cn.lorvaria.phoneassist.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @describe 读取、存储及发送短信
 */
public class HandleSmsInfoOnPhone {
	private final Context context;
	private final String SMS_URL_ALL = "content://sms/";

	public HandleSmsInfoOnPhone(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Every part goes to every recipient with the same PendingIntent; for example 2 recipients and
	 * a body split into 3 parts give 6 sends, then one saved row per recipient holding the full
	 * text.
	 */
	public void sendSmsMsg(SendSmsInfo info) {
		// 获取SmsManager
		SmsManager smsManager = SmsManager.getDefault();
		// 创建点对点信息发送intent-用于执行短信的发送操作，
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(), 0);
		String content = info.getContent();
		// 将信息分段
		List<String> divideContents = smsManager.divideMessage(content);
		for (String receiverPhoneNum : info.getPhoneNum()) {
			for (String text : divideContents) {
				// 发送短信
				smsManager.sendTextMessage(receiverPhoneNum, null, text, sentIntent,
						null);
			}
		}
		saveSmsInfos(info);
	}

	/**
	 * 将发送的短信信息保存到系统信息表中
	 */
	private void saveSmsInfos(SendSmsInfo info) {
		ContentResolver resolver = context.getContentResolver();
		Uri insertUri = Uri.parse("content://sms/sent");
		ContentValues values = new ContentValues();
		// One ContentValues is reused, and clearing it after each insert keeps one row per
		// recipient.
		for (String receiverPhoneNum : info.getPhoneNum()) {
			values.put("address", receiverPhoneNum);// 发送地址
			values.put("person", "");
			values.put("protocol", "0");// 协议
			values.put("read", "1");// 是否阅读
			values.put("status", "-1");// 状态
			values.put("body", info.getContent());// 发送的内容

			resolver.insert(insertUri, values);
			values.clear();
		}
	}

	public List<SmsInfo> getSmsInfos() {
		List<SmsInfo> list = new ArrayList<SmsInfo>();
		// 拿到内容解析者
		ContentResolver resolver = context.getContentResolver();
		Uri smsUri = Uri.parse(SMS_URL_ALL);
		List<Integer> thread_ids = getThreadIds(resolver, smsUri);
		String[] projection = new String[] { "person", "address", "date",
				"type", "body" };
		for (Integer thread_id : thread_ids) {
			SmsInfo smsInfo = new SmsInfo();
			List<String> timelist = new ArrayList<String>();
			List<Integer> flaglist = new ArrayList<Integer>();
			List<String> bodylist = new ArrayList<String>();
			// Rows come back oldest first, so the lists built below stay in time order and line up
			// index by index.
			Cursor cursor = resolver.query(smsUri, projection, "thread_id = ?",
					new String[] { thread_id + "" }, "date asc");
			String name = null;
			String phoneNums = "";
			while (cursor.moveToNext()) {
				// The name comes from the first row with a non-null person, while the address is
				// overwritten each row, ending as the last row's.
				if (name == null) {
					name = cursor.getString(0);
				}
				phoneNums = cursor.getString(1);
				timelist.add(longToString(cursor.getLong(2)));
				// Type 1 becomes flag 1 and any other type becomes 0.
				flaglist.add(cursor.getInt(3) == 1 ? 1 : 0);
				bodylist.add(cursor.getString(4));
			}
			cursor.close();// 一定记得关闭游标
			// With no person on any row, the address stands in as the name.
			smsInfo.setName(name == null ? phoneNums : getPersonName(name));
			smsInfo.setPhoneNum(phoneNums);
			smsInfo.setTime(timelist);
			smsInfo.setWhoSayFlag(flaglist);
			smsInfo.setOriginalMsg(bodylist);
			smsInfo.setCount(smsInfo.getWhoSayFlag().size());
			list.add(smsInfo);
		}
		return list;
	}

	/**
	 * Keeps each thread id once, in the order the provider returns them; contains is a linear scan
	 * per row.
	 */
	private List<Integer> getThreadIds(ContentResolver resolver, Uri smsUri) {
		List<Integer> list = new ArrayList<Integer>();
		Cursor cursor = resolver.query(smsUri,
				new String[] { "thread_id" }, null, null, null);
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {// 遍历短信记录
			Integer threadId = cursor.getInt(cursor
					.getColumnIndex("thread_id"));
			if (!list.contains(threadId)) {
				list.add(threadId);
			}
		}
		// 关闭游标
		cursor.close();
		return list;
	}

	/**
	 * Returns an empty string when no contact has that id; if several match, the last one's name
	 * wins.
	 */
	private String getPersonName(String personId) {
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
				Contacts._ID + " = ?", new String[] { personId }, null);
		String name = "";
		while (cursor.moveToNext()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	@SuppressLint("SimpleDateFormat")
	private String longToString(Long date) {
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return format.format(new Date(date));
		}
		return "";
	}

}
