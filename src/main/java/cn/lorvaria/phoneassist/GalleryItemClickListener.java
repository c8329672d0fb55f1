package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the picture shows the bottom bar (back, dots, download), or hides it when shown.
 */
public class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	private final GalleryActivity activity;

	public GalleryItemClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View bar = activity.bottomLayout;
		bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
