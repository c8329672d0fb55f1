/*
 * FindMenuClickListener for FindPage that targets DownloadManagerActivity.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's downloads entry.
 */
class NinthMenuClickListener extends FindMenuClickListener {

	NinthMenuClickListener(FindPage page) {
		super(page, DownloadManagerActivity.class);
	}
}
