/*
 * A thread whose body is ReloadThread's run, so the first load takes the reload path.
 */
package cn.lorvaria.phoneassist;

class InitialLoadThread extends Thread {

	InitialLoadThread(FindPage page) {
		super(new ReloadThread(page));
	}
}
