package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.NetAddress;

/**
 * Asks for the next page; no other page is asked for until it has come or failed.
 */
public class ChineseGameLoadMoreThread extends Thread {
	private final ChineseGame game;

	public ChineseGameLoadMoreThread(ChineseGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		game.canLoadMore = false;
		String url = NetAddress.getListGame(new String[][] { { "language", "133" }, { "channel", "youxi" },
				{ "page", String.valueOf(game.pageNumber) } });
		game.requestQueue.add(new ChineseGameListRequest(game, url, new ChineseGameResponseListener(game),
				new ChineseGameErrorListener(game)));
	}
}
