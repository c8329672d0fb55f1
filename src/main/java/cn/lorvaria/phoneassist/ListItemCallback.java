package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.ResponseRelay;

/**
 * A page fetched without Volley: handled like the Volley answer.
 */
public class ListItemCallback extends ResponseRelay {
	public ListItemCallback(CrackGameListActivty activity) {
		super(activity, new ListSuccessCallback(activity), new ListErrorCallback(activity));
	}
}
