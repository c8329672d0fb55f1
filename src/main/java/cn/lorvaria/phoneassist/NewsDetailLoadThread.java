package cn.lorvaria.phoneassist;

import android.content.Context;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article for older systems: read on this thread and handed on as the Volley path does.
 */
class NewsDetailLoadThread extends Thread {

	private final AppNewsDetailPage page;

	private final int newsId;

	NewsDetailLoadThread(AppNewsDetailPage page, int newsId) {
		this.page = page;
		this.newsId = newsId;
	}

	@Override
	public void run() {
		fetch(NetAddress.getGongl(new String[][] { { "aid", String.valueOf(newsId) } }),
				new NewsDetailResponseListener(page, newsId), new NewsDetailErrorListener(page), page);
	}

	/** Reads url on the caller's thread and hands the JSON answer to listener, or null to errorListener. */
	static void fetch(String url, final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener, Context context) {
		DownloadStarter.fetch(url, new ResponseCallback() {
			@Override
			public void handleServerResponse(String response) {
				try {
					listener.onResponse(new JSONObject(response));
				} catch (JSONException e) {
					noResponse();
				}
			}

			@Override
			public void noResponse() {
				errorListener.onErrorResponse(null);
			}
		}, context);
	}
}
