package cn.lorvaria.phoneassist;

/**
 * The menu button opens the download manager.
 */
public class OnlineMenuClick extends ChineseGameManageClickListener {
	public OnlineMenuClick(OnlineClassify activity) {
		super(activity);
	}
}
