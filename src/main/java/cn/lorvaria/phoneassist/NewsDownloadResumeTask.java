package cn.lorvaria.phoneassist;

/**
 * The download goes on: its progress row shows the pause control again.
 */
class NewsDownloadResumeTask extends NewsDownloadStartTask {

	NewsDownloadResumeTask(AppNewsDetailPage page) {
		super(page);
	}
}
