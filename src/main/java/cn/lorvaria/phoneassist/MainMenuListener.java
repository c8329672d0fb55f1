package cn.lorvaria.phoneassist;

import com.special.ResideMenu.q;

/**
 * The side menu shows the user as they are now each time it opens.
 */
class MainMenuListener implements q {

	private final MainPage page;

	MainMenuListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void a() {
		page.resideMenu.a();
	}

	@Override
	public void b() {
	}
}
