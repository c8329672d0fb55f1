package cn.lorvaria.phoneassist.network;

import android.content.Context;

/**
 * Requests to the app's servers that take name/value pairs; each call blocks on the network, so
 * callers run it off the main thread, and the answer goes to the DataCallback.
 */
public interface GameDataService {

	void getAppList(String[][] params, DataCallback callback, Context context);

	void getAppDetail(String[][] params, DataCallback callback, Context context);

	void getCommentList(String[][] params, DataCallback callback, Context context);
}
