package cn.lorvaria.phoneassist;

/**
 * Asks for the category's next page, added below the list; no other page is asked for until it
 * has come or failed.
 */
public class LoadMoreThread extends Thread {
	private final ClassifyViewSubpage subpage;

	public LoadMoreThread(ClassifyViewSubpage subpage) {
		this.subpage = subpage;
	}

	@Override
	public void run() {
		subpage.canLoad = false;
		subpage.pageNumber++;
		subpage.requestList(true);
	}
}
