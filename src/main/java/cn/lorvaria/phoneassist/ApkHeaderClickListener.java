package cn.lorvaria.phoneassist;

/**
 * CleanApkPage's header: closes the page, as CleanPage's does.
 */
class ApkHeaderClickListener extends CleanPageCacheClickListener {

	ApkHeaderClickListener(CleanApkPage page) {
		super(page);
	}
}
