package cn.lorvaria.phoneassist;

/**
 * The history page's header: closes the page, as the cleaning pages' does.
 */
class HistoryBackClickListener extends CleanPageCacheClickListener {

	HistoryBackClickListener(FaceSharingHistoryPage page) {
		super(page);
	}
}
