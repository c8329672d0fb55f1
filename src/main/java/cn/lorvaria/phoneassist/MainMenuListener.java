package cn.lorvaria.phoneassist;

import com.special.ResideMenu.ResideMenu;

/**
 * The side menu shows the user as they are now each time it opens.
 */
class MainMenuListener implements ResideMenu.OnMenuListener {

	private final MainPage page;

	MainMenuListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void openMenu() {
		page.resideMenu.refreshUser();
	}

	@Override
	public void closeMenu() {
	}
}
