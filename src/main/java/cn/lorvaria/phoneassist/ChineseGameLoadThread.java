package cn.lorvaria.phoneassist;

/**
 * The first page on versions without the Volley path: the same request as onCreate makes.
 */
public class ChineseGameLoadThread extends ChineseGameLoadMoreThread {
	public ChineseGameLoadThread(ChineseGame game) {
		super(game);
	}
}
