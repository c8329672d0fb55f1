/*
 * Checks that VidoListActivity shows one row per URL in the static NewsDetailActivity.videoList,
 * numbered from 1, and that clicking a row starts FullScreenVideo with that row's URL in the url
 * extra.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VidoListActivityTest {

	@Test
	public void listsTheEpisodesAndPlaysTheChosenOne() {
		// The static list is filled before the activity is built, so setup already sees both
		// entries.
		NewsDetailActivity.videoList = Arrays.asList("http://127.0.0.1/v/1.html", "http://127.0.0.1/v/2.html");
		VidoListActivity activity = Robolectric.buildActivity(VidoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VidoListActivity.class)).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("第1集", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.number)).getText().toString());
		assertEquals("第2集", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.number)).getText().toString());

		// Position 1 is the second row, so the started intent must carry the second URL.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullScreenVideo.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1/v/2.html", play.getStringExtra("url"));
	}
}
