/*
 * Records the selected position on GalleryActivity, where the download listener reads it, and
 * redraws every dot so that only the selected one shows as focused.
 */
package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Keeps the gallery's position and marks the dot of the picture shown.
 */
public class GallerySelectedListener implements AdapterView.OnItemSelectedListener {

	private final GalleryActivity activity;

	public GallerySelectedListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.position = position;
		for (int i = 0; i < activity.dotContainer.getChildCount(); i++) {
			// Dots are looked up by the tag "dotImgView" plus the index, so every child i of
			// dotContainer must carry that tag.
			ImageView dot = (ImageView) activity.dotContainer.findViewWithTag("dotImgView" + i);
			dot.setImageResource(i == position ? R.drawable.baidugallery_select_dot_focused : R.drawable.abc);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
