/*
 * Dispatches each of GameForGiftListPage's buttons, by view identity or view id, to the
 * DownloadManager, the app database, a share chooser or the popup. It then always calls
 * page.refreshState(), so the buttons reflect the new state. The game's download record is looked
 * up by did before the dispatch.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;

/**
 * GameForGiftListPage's buttons: get, update, pause, resume and delete the game's download, share
 * it, keep it, open my cards, close the popup.
 */
class GiftPageClickListener implements View.OnClickListener {

	private final GameForGiftListPage page;

	GiftPageClickListener(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		DownloadManager manager = DownloadService.getDownloadManager(page.getApplicationContext());
		// info is null when the game has no download yet; pause and resume are then skipped.
		DownloadInfo info = manager.getDownloadInfoByid(page.appData.getDid());
		try {
			if (v == page.startButton || v == page.updateButton) {
				// Start and update both add a new download saved in the download dir as the game's
				// title plus ".apk".
				manager.addNewDownload(page.appData.getWlink(), page.appData.getTitle(),
						ImageLoadUtils.getDownloadDir() + page.appData.getTitle() + ".apk", true, false, null,
						page.appData.getDid(), page.appData);
			} else if ((v == page.pauseButton || v == page.progressView) && info != null) {
				manager.stopDownload(info);
			} else if (v == page.resumeButton && info != null) {
				manager.resumeDownload(info, null);
			} else if (v == page.deleteButton) {
				page.appDb.deleteMission(page.appData.getId());
			} else if (v == page.hintLayout) {
				page.checkLogin();
			} else if (v.getId() == R.id.popup_close) {
				page.popupWindow.dismiss();
			} else if (v.getId() == R.id.bar_share_image) {
				Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, page.appData.getTitle() + " " + page.appData.getWlink());
				page.startActivity(Intent.createChooser(share, page.appData.getTitle()));
			} else if (v.getId() == R.id.app_favorite_image_in_download_page && !manager.isSave(page.appData)) {
				manager.saveAppdata(page.appData);
			}
		} catch (Exception e) {
			// A failure in any branch is only logged, and refreshState below still runs.
			LogUtil.logException(e);
		}
		page.refreshState();
	}
}
