package cn.lorvaria.phoneassist;

import android.os.Message;

import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The article arrived: its title, date and body are shown, then its game's download state and the
 * game's guides are asked for.
 */
class NewsDetailResponseListener implements Response.Listener<JSONObject> {

	private final AppNewsDetailPage page;

	private final int newsId;

	NewsDetailResponseListener(AppNewsDetailPage page, int newsId) {
		this.page = page;
		this.newsId = newsId;
	}

	@Override
	public void onResponse(JSONObject response) {
		page.newsItem = NetAddress.getGonglDe(response);
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			@Override
			public void run() {
				page.textViewTitle.setText(page.newsItem.getTitle());
				page.textViewDate.setText(page.newsItem.getPubdate());
				page.webViewContent.loadUrl("http://api.example/index.php?m=Article&a=show&aid=" + newsId);
				new NewsDetailRefreshThread(page).start();
				AppNewsDetailPage.loadAppInfo(page, page.newsItem.getAppID());
			}
		};
		page.handler.sendMessage(msg);
	}
}
