/*
 * Rebuilds the history page's list state on this worker thread, then posts a task to the page's UI
 * handler that writes the status line and installs a new adapter over the fresh list.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.adapter.HistoryAdapter;
import cn.lorvaria.phoneassist.common.ShareFileEntity;

/**
 * Reads the sharing history from the database off the main thread, then shows it with its count
 * and total size.
 */
class HistoryLoader extends Thread {
	private static final Object LOAD_LOCK = new Object();
	private final FaceSharingHistoryPage page;

	HistoryLoader(FaceSharingHistoryPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// The static lock is shared by every loader, so a clear that starts a load while another
		// is running can't interleave one's reset of totalSize with the other's summing.
		synchronized (LOAD_LOCK) {
			page.sharedFiles = page.fileManager.getAllShareFile();
			// Reset before summing; without it a second load would add onto the previous total.
			page.totalSize = 0;
			for (ShareFileEntity file : page.sharedFiles) {
				page.totalSize += file.getSize();
			}
			page.countLabel = page.sharedFiles.size() + "";
			page.sizeLabel = page.sizeFormat.format(page.totalSize);
		}
		page.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				page.statusText.setText(page.getString(R.string.history_status, page.countLabel,
						page.sizeLabel));
				page.historyAdapter = new HistoryAdapter(page, page.sharedFiles);
				page.historyList.setAdapter(page.historyAdapter);
			}
		});
	}
}
