/*
 * Fetches one app's data from the server by its aid, parses the JSON with Gson into AppItemData
 * and, on success, opens the detail screen for that app.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.google.gson.Gson;

/**
 * Loads the app whose id MainPage was started with (the "id" extra) and opens its detail.
 */
class MainOpenItemThread extends Thread {

	private final MainPage page;

	private final String aid;

	MainOpenItemThread(MainPage page) {
		this(page, page.getIntent().getStringExtra("id"));
	}

	MainOpenItemThread(MainPage page, String aid) {
		this.page = page;
		this.aid = aid;
	}

	@Override
	public void run() {
		String url = NetAddress.getNewFullUrl1("m=Android&a=view", new String[][] { { "aid", aid } });
		DownloadStarter.fetch(url, new ResponseCallback() {
			@Override
			public void handleServerResponse(String response) {
				AppItemData app;
				// Bad JSON or a null result opens nothing, and neither does no response at all.
				try {
					app = new Gson().fromJson(response, AppItemData.class);
				} catch (Exception e) {
					return;
				}
				if (app == null) {
					return;
				}
				// id is set from aid before the object is handed on as the "data" extra.
				app.setId(app.getAid());
				page.startActivity(new Intent(page, LorvaRiaAppDetailActivity.class).putExtra("data", app)
						.putExtra("issoft", false));
			}

			@Override
			public void noResponse() {
			}
		}, page);
	}
}
