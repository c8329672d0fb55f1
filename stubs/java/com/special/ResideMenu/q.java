// Stand-in for the side menu library's menu listener (ResideMenu.OnMenuListener), called by its scrambled name.
package com.special.ResideMenu;

public interface q {

	/** The menu opened. */
	void a();

	/** The menu closed. */
	void b();
}
