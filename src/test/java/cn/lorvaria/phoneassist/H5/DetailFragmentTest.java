/*
 * Builds DetailData with Gson from a JSON string, passes it to DetailFragment.newInstance and
 * checks the introduction text and the screenshot gallery. Clicking a gallery item must start
 * ImagePreviewActivity with that item's index and the whole URL array. No network is stubbed
 * because the data is handed in directly.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.ImagePreviewActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.H5.common.DetailData;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The detail page's screenshots and introduction; a tap on a screenshot opens it large.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

	@Test
	public void theScreenshotsAndIntroductionShowAndATapOpensThatScreenshot() {
		String[] shots = { "http://img1.appstore.example/shot/1.png", "http://img1.appstore.example/shot/2.png",
				"http://img1.appstore.example/shot/3.png" };
		// The array is serialized with Gson, so imgurls holds exactly the strings later compared
		// with the intent extra.
		DetailData data = new Gson().fromJson("{\"imgurls\":" + new Gson().toJson(shots)
				+ ",\"introduce\":\"<b>星际</b>题材的角色扮演\"}", DetailData.class);
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		DetailFragment detail = DetailFragment.newInstance(data);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		// The markup tags in introduce must not appear in the shown text.
		assertEquals("星际题材的角色扮演", ((TextView) detail.getView().findViewById(R.id.desc)).getText().toString());
		RecyclerView gallery = (RecyclerView) detail.getView().findViewById(R.id.hualang);
		assertEquals(3, gallery.getAdapter().getItemCount());
		// A RecyclerView creates its view holders only after measure and layout; without them
		// findViewHolderForAdapterPosition returns null.
		gallery.measure(0, 0);
		gallery.layout(0, 0, 1080, 600);
		gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), open.getComponent().getClassName());
		// Index 1 is the second screenshot. The viewer gets its index plus all three URLs so it
		// can page among them.
		assertEquals(1, open.getIntExtra("position", -1));
		assertArrayEquals(shots, open.getStringArrayExtra("imgurls"));
	}
}
