package cn.lorvaria.phoneassist.net;

import android.content.Context;

import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.StreamUtil;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches the older pages' lists without the Volley queue (the gift pages on the calling thread, the
 * game lists on a thread of their own) and hands the answer's body to a ResponseCallback; and keeps each screen's download-start callback (a
 * screen registers anew on each resume, replacing its earlier callback).
 */
public class DownloadStarter {

	private static final Map<Context, DownloadStartCallbackTemplate> callbacks = new WeakHashMap<Context, DownloadStartCallbackTemplate>();

	public static synchronized void registerCallback(Context context, DownloadStartCallbackTemplate callback) {
		callbacks.put(context, callback);
	}

	/** A page of the game list (NetAddress.getListGame with the given parameters). */
	public void requestGameList(String[][] params, ResponseCallback callback, Context context) {
		start(NetAddress.getListGame(params), callback, context);
	}

	/** A page of a collection's games (NetAddress.getsubZhuanji with the given parameters). */
	public void loadSubjectList(String[][] params, ResponseCallback callback, Context context) {
		start(NetAddress.getsubZhuanji(params), callback, context);
	}

	/** The must-have games. */
	public void loadNecessaryList(ResponseCallback callback, Context context) {
		start(NetAddress.getNecessaryListGameUrl(), callback, context);
	}

	/** The game tests (NetAddress.getNetTest with the given parameters). */
	public void requestTests(String[][] params, ResponseCallback callback, Context context) {
		start(NetAddress.getNetTest(params), callback, context);
	}

	/** One page of the games that have gifts. */
	public void requestGiftList(String page, ResponseCallback callback, Context context) {
		fetch(DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=Apizhushou&a=listsV1&page=" + page, callback, context);
	}

	/** One page of a game's gifts, e.g. did and page. */
	public void requestGiftList(String[][] params, ResponseCallback callback, Context context) {
		fetch(NetAddress.getNewFullUrl("m=apizhushou&a=lists", params), callback, context);
	}

	/** The download record of the game with gifts whose did is given. */
	public static void requestDownloadInfo(String did, GameForGiftData game, ResponseCallback callback, Context context) {
		fetch(DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=Apizhushou&a=getKaDowns&did=" + did, callback, context);
	}

	/** fetch on a thread of its own; the callback runs on that thread. */
	private static void start(final String url, final ResponseCallback callback, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(url, callback, context);
			}
		}).start();
	}

	public static void fetch(String url, ResponseCallback callback, Context context) {
		String body = read(url, context);
		if (body == null) {
			callback.noResponse();
		} else {
			callback.handleServerResponse(body);
		}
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
