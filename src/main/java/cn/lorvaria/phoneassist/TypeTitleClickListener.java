package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.GridView;

/**
 * The title opens and closes the grid of the other types.
 */
public class TypeTitleClickListener implements View.OnClickListener {
	final ClassifyViewSubpage subpage;

	public TypeTitleClickListener(ClassifyViewSubpage subpage) {
		this.subpage = subpage;
	}

	GridView grid() {
		return subpage.typeGrid;
	}

	@Override
	public void onClick(View v) {
		grid().setVisibility(grid().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
