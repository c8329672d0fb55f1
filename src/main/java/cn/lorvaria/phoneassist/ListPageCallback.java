package cn.lorvaria.phoneassist;

/**
 * A later page fetched without Volley: handled as the first.
 */
public class ListPageCallback extends ListItemCallback {
	public ListPageCallback(CrackGameListActivty activity) {
		super(activity);
	}
}
