/*
 * The Volley entry for the download record: each response goes to a new DownloadInfoCallback, so
 * the same parsing code handles it.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

class DownloadInfoListener implements Response.Listener<String> {

	private final GameForGiftListPage page;

	DownloadInfoListener(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void onResponse(String response) {
		new DownloadInfoCallback(page).handleServerResponse(response);
	}
}
