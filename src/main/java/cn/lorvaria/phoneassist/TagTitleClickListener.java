package cn.lorvaria.phoneassist;

import android.widget.GridView;

/**
 * The title opens and closes the grid of the other tags.
 */
public class TagTitleClickListener extends TypeTitleClickListener {
	public TagTitleClickListener(ClassifyViewSubpage subpage) {
		super(subpage);
	}

	@Override
	GridView grid() {
		return subpage.otherGrid;
	}
}
