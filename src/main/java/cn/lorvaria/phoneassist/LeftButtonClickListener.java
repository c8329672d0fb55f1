package cn.lorvaria.phoneassist;

public class LeftButtonClickListener extends BackClickListener {
	public LeftButtonClickListener(ClassifyViewSubpage subpage) {
		super(subpage);
	}
}
