/*
 * Parses the first gift page's JSON through NetAddress.getCardGiftListData. On the page's UI
 * handler it then stores the gifts and a new adapter on GameForGiftListPage. Every UI change goes
 * through post(), which wraps a Runnable in a Message sent to page.uiHandler. A JSON error, a data
 * error reported by errorBackcall, and a failed request all end in noResponse, which shows the
 * page's tip view.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;
import android.view.View;

import cn.lorvaria.phoneassist.adapter.GiftListAdapter;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * The first page of a game's gifts: fills GameForGiftListPage's list; no answer shows the
 * broken-network view with its retry.
 */
class GiftCallback implements ResponseCallback {

	final GameForGiftListPage page;

	GiftCallback(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void handleServerResponse(String response) {
		try {
			NetAddress.getCardGiftListData(new DataCallback() {
				@Override
				public void backcall(Object data) {
					final List<AppGiftNoData> gifts = (List<AppGiftNoData>) ((Object[]) data)[0];
					// hasMore is set before the post, so show() already sees it when it decides
					// whether to add the footer.
					page.hasMore = (Boolean) ((Object[]) data)[1];
					post(new Runnable() {
						@Override
						public void run() {
							show(gifts);
						}
					});
				}

				@Override
				public void errorBackcall(Object reason) {
					noResponse();
				}
			}, new JSONObject(response));
		} catch (Exception e) {
			noResponse();
		}
	}

	/** Shows the first page; a later page is added to it. */
	void show(List<AppGiftNoData> gifts) {
		page.loadingBar.setVisibility(View.GONE);
		page.gifts = gifts;
		if (page.hasMore) {
			page.listView.addFooterView(page.footerView);
		}
		page.adapter = new GiftListAdapter(page, gifts, page.listView);
		page.listView.setAdapter(page.adapter);
		// footerText shows only when the first page holds no gifts.
		page.footerText.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void post(Runnable task) {
		Message msg = Message.obtain();
		msg.obj = task;
		page.uiHandler.sendMessage(msg);
	}

	@Override
	public void noResponse() {
		post(new Runnable() {
			@Override
			public void run() {
				page.loadingBar.setVisibility(View.GONE);
				GameForGiftListPage.initTipView(page, page.contentLayout);
				// The tip view is added only once, so repeated failures don't stack copies.
				if (page.tipView.getParent() == null) {
					page.contentLayout.addView(page.tipView);
				}
			}
		});
	}
}
