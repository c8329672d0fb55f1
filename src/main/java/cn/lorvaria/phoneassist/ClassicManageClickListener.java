package cn.lorvaria.phoneassist;

/**
 * The manage button opens the download manager.
 */
public class ClassicManageClickListener extends ChineseGameManageClickListener {
	public ClassicManageClickListener(ClassicActivity activity) {
		super(activity);
	}
}
