package cn.lorvaria.phoneassist.net;

import android.content.Context;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.StreamUtil;

import java.io.InputStream;

/**
 * Requests the server's lists on a thread of their own (the path of the versions without Volley)
 * and hands the body to the callback, on that thread; no answer calls noResponse.
 */
public class DownloadStarter {

	/** A page of the game list (NetAddress.getListGame with the given parameters). */
	public void requestGameList(String[][] params, ResponseCallback callback, Context context) {
		fetch(NetAddress.getListGame(params), callback, context);
	}

	/** A page of a collection's games (NetAddress.getsubZhuanji with the given parameters). */
	public void loadSubjectList(String[][] params, ResponseCallback callback, Context context) {
		fetch(NetAddress.getsubZhuanji(params), callback, context);
	}

	/** The must-have games. */
	public void loadNecessaryList(ResponseCallback callback, Context context) {
		fetch(NetAddress.getNecessaryListGameUrl(), callback, context);
	}

	/** The game tests (NetAddress.getNetTest with the given parameters). */
	public void requestTests(String[][] params, ResponseCallback callback, Context context) {
		fetch(NetAddress.getNetTest(params), callback, context);
	}

	private static void fetch(final String url, final ResponseCallback callback, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = read(url, context);
				if (body == null) {
					callback.noResponse();
				} else {
					callback.handleServerResponse(body);
				}
			}
		}).start();
	}

	/** The body at the address, read on the calling thread; null when none came. */
	public static String read(String url, Context context) {
		try {
			InputStream in = HttpUtils.openStream(url, context);
			if (in == null) {
				return null;
			}
			String body = new String(StreamUtil.readBytes(in), "UTF-8");
			in.close();
			return body;
		} catch (Exception e) {
			return null;
		}
	}
}
