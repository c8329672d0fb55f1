/*
 * Opens SettingActivity via FindMenuClickListener, passing only the target class.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's settings entry.
 */
class TenthMenuClickListener extends FindMenuClickListener {

	TenthMenuClickListener(FindPage page) {
		super(page, SettingActivity.class);
	}
}
