/*
 * Parses the download record's JSON through NetAddress.getGameGiftData, which reports back through
 * a DataCallback. The view updates are wrapped in a Runnable and sent as msg.obj to the page's
 * uiHandler, so they run where that handler runs, not on the callback's thread.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONObject;

/**
 * The game's download record: fills its type, size and version in, then the buttons follow.
 */
class DownloadInfoCallback implements ResponseCallback {

	private final GameForGiftListPage page;

	DownloadInfoCallback(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void handleServerResponse(String response) {
		try {
			NetAddress.getGameGiftData(page.appData, new DataCallback() {
				@Override
				public void backcall(Object data) {
					Message msg = Message.obtain();
					msg.obj = new Runnable() {
						@Override
						public void run() {
							page.developerText.setText(page.appData.getTypename());
							// The size gets an "M" appended, so 12 shows as "12M".
							page.sizeText.setText(page.appData.getSize() + "M");
							page.downloadCountText.setText(page.appData.getVersions());
							page.refreshState();
						}
					};
					page.uiHandler.sendMessage(msg);
				}

				// Errors reported by the parser are ignored, and the fields keep their old text.
				@Override
				public void errorBackcall(Object reason) {
				}
			}, new JSONObject(response));
		} catch (Exception e) {
			// Malformed JSON ends here, and noResponse does nothing, so the page keeps what it
			// already showed.
			noResponse();
		}
	}

	@Override
	public void noResponse() {
	}
}
