/*
 * Opens NewsDetailPage for article id 1004 with AppServer running and waits until the related-news
 * rows are added. It then checks the article title, the hidden loading view, and the news page
 * that a related row opens.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** A news article from the server, with the other news of its game below it. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailPageTest {

	@Before
	public void setUp() {
		AppServer.start();
	}

	@Test
	public void articleShowsWithItsGamesNews() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailPage.class).putExtra("id", 1004);
		NewsDetailPage page = Robolectric.buildActivity(NewsDetailPage.class, intent).setup().get();
		LinearLayout related = page.findViewById(R.id.strategy_detail_relate_item);
		// Related rows are added to the layout asynchronously, so their appearance marks the end
		// of loading.
		LocalNetwork.idleUntil(() -> related.getChildCount() > 0);

		assertEquals("剑影江湖资料片今日上线", ((TextView) page.findViewById(R.id.strategy_detail_name_tv)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.strategy_detail_loading).getVisibility());
		TextView first = related.getChildAt(0).findViewById(R.id.relative_strategy_detail_name_tv);
		// The article is itself among its game's news, so the first related row carries the same
		// title.
		assertEquals("剑影江湖资料片今日上线", first.getText().toString());
		related.getChildAt(0).performClick();
		// A related row opens a news page with that item's id in the id extra, here 1004 again.
		assertEquals(1004, shadowOf(page).getNextStartedActivity().getIntExtra("id", 0));
	}
}
