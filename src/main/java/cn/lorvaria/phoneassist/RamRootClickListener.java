package cn.lorvaria.phoneassist;

/**
 * CleanRAMPage's header: closes the page, as CleanPage's does.
 */
class RamRootClickListener extends CleanPageCacheClickListener {

	RamRootClickListener(CleanRAMPage page) {
		super(page);
	}
}
