package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * A type picked in the grid: the grid closes and the list shows that type's first page.
 */
public class TypeItemClickListener implements AdapterView.OnItemClickListener {
	private final ClassifyViewSubpage subpage;

	public TypeItemClickListener(ClassifyViewSubpage subpage) {
		this.subpage = subpage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClassifyViewSubpage.selectCategory(subpage, (String) parent.getItemAtPosition(position));
		((TextView) subpage.findViewById(R.id.title_text)).setText(subpage.categoryName);
		parent.setVisibility(View.GONE);
		subpage.pageNumber = 1;
		subpage.hasMore = true;
		subpage.loadingLayout.setVisibility(View.VISIBLE);
		subpage.progressBar.setVisibility(View.VISIBLE);
		subpage.requestList(false);
	}
}
