/*
 * Fetches the hot keywords on this thread through DownloadStarter.fetch: a body goes straight to
 * searchListener, and a failure is wrapped in a HotKeywordError sent as a message to the UI
 * handler.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

/**
 * Loads the hot keywords without the Volley queue, from the same address.
 */
class HotKeywordThread extends Thread {

	private final SearchHelperActivity activity;

	private final RelativeLayout layout;

	HotKeywordThread(SearchHelperActivity activity, RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void run() {
		// pageType 10 selects the gift-search address and the getHotGame action; every other value
		// selects the searchKeywords2 action.
		String url = activity.pageType == 10
				? NetAddress.getSearchGiftFullUrl("m=Apizhushou&a=getHotGame" + WelcomePage.getTmpString(), null)
				: NetAddress.getSearchFullUrl("m=android&a=searchKeywords2" + WelcomePage.getTmpString(), null);
		DownloadStarter.fetch(url, new ResponseCallback() {
			@Override
			public void handleServerResponse(String response) {
				activity.searchListener.handleServerResponse(response);
			}

			@Override
			public void noResponse() {
				// HotKeywordError is a Runnable that edits views, so it travels as the message's
				// obj to the UI handler instead of running on this thread.
				Message msg = Message.obtain();
				msg.obj = new HotKeywordError(activity, layout);
				activity.uiHandler.sendMessage(msg);
			}
		}, activity);
	}
}
