package cn.lorvaria.phoneassist;

/**
 * Copies the download states onto the shown list (off the UI thread).
 */
public class DownloadStateWatcher implements Runnable {
	private final ClassifyViewSubpage subpage;

	public DownloadStateWatcher(ClassifyViewSubpage subpage) {
		this.subpage = subpage;
	}

	@Override
	public void run() {
		ClassifyViewSubpage.syncDownloadStates(subpage, subpage.appItems, ClassifyViewSubpage.adapter);
	}
}
