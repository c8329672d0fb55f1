package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.ResponseRelay;

/**
 * The collection's page fetched without Volley: handled like the Volley answer.
 */
public class AlbumResultHandler extends ResponseRelay {
	public AlbumResultHandler(CollectsubActivity activity) {
		super(activity, new AlbumResponseListener(activity), new AlbumErrorListener(activity));
	}
}
