package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.gametools.SelectedImages;

/**
 * One of the pictures picked for a forum post, large: the intent's "ID" is its place among them.
 */
public class PhotoPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		int id = getIntent().getIntExtra("ID", 0);
		if (id < SelectedImages.bitmaps.size()) {
			((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(SelectedImages.bitmaps.get(id));
		}
	}
}
