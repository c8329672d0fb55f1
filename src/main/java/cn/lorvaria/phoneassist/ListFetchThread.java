/*
 * Sends the category id as type and the current page number through DownloadStarter; ResponseRelay
 * routes the answer to the same success and error listeners that the Volley path uses.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseRelay;

/**
 * The category's page on versions without the Volley path, handled like the Volley answer.
 */
public class ListFetchThread implements Runnable {
	private final ClassifyViewSubpage subpage;
	private final boolean isFlow;

	public ListFetchThread(ClassifyViewSubpage subpage, boolean isFlow) {
		this.subpage = subpage;
		this.isFlow = isFlow;
	}

	@Override
	public void run() {
		// pageNumber is read when run executes, so an increment made before that is what gets
		// sent; isFlow only passes to MyListIntListener.
		new DownloadStarter().requestGameList(new String[][] { { "type", String.valueOf(subpage.categoryId) },
				{ "page", subpage.pageNumber + "" } },
				new ResponseRelay(subpage, new MyListIntListener(subpage, isFlow), new listErrorListener(subpage)), subpage);
	}
}
