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
 * Fetches the older pages' lists on the calling thread, for systems without the Volley queue, and
 * hands the answer's body to a ResponseCallback; and keeps each screen's download-start callback (a
 * screen registers anew on each resume, replacing its earlier callback).
 */
public class DownloadStarter {

	private static final Map<Context, DownloadStartCallbackTemplate> callbacks = new WeakHashMap<Context, DownloadStartCallbackTemplate>();

	public static synchronized void registerCallback(Context context, DownloadStartCallbackTemplate callback) {
		callbacks.put(context, callback);
	}

	/** The game list of a type, e.g. typeid and page. */
	public void requestGameList(String[][] params, ResponseCallback callback, Context context) {
		fetch(NetAddress.getListGame(params), callback, context);
	}

	/** A subject (album) page, e.g. aid and page. */
	public void loadSubjectList(String[][] params, ResponseCallback callback, Context context) {
		fetch(NetAddress.getsubZhuanji(params), callback, context);
	}

	public void loadNecessaryList(ResponseCallback callback, Context context) {
		fetch(NetAddress.getNecessaryListGameUrl(), callback, context);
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

	public static void fetch(String url, ResponseCallback callback, Context context) {
		String body;
		try {
			InputStream in = HttpUtils.openStream(url, context);
			body = in == null ? null : new String(StreamUtil.readBytes(in), "UTF-8");
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			callback.noResponse();
		} else {
			callback.handleServerResponse(body);
		}
	}
}
