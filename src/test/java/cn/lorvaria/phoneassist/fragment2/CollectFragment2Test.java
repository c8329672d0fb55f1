/*
 * Checks CollectFragment2, which lists news items saved in CollectDataStore. open attaches the
 * fragment to a bare activity and waits until its progress view is gone, so the data is saved
 * beforehand to be present when the fragment loads. One test saves a single item, checks it is
 * listed and that tapping it opens NewsDetailActivity with its aid and title. The other checks
 * that the result text shows when the store is empty.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.database.CollectDataStore;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectFragment2Test {

	private CollectFragment2 open() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		CollectFragment2 fragment = new CollectFragment2();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View progress = fragment.getView().findViewById(R.id.progress_list);
		LocalNetwork.idleUntil(() -> progress.getVisibility() == View.GONE);
		return fragment;
	}

	@Test
	public void collectedNewsIsListedAndOpensAgain() throws Exception {
		// The storage is reset before saving, so the store holds only this item.
		Context context = DbTestSupport.freshContext();
		CollectData news = new CollectData();
		news.setAid(5);
		news.setTitle("新手攻略");
		// Fields other than aid, title and pubdate are left empty or null, and the row must still
		// be listed.
		news.setShortTitle("");
		news.setDesc("");
		news.setPubdate(StringUtils.getStringDate());
		news.setLitpic(null);
		news.setArcurl("");
		CollectDataStore.getInstance(context).save(news);

		CollectFragment2 fragment = open();
		ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// The result text is hidden once there is at least one item.
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_result).getVisibility());

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		// The numeric aid 5 reaches the detail page as the string "5".
		assertEquals("5", open.getStringExtra("aid"));
		assertEquals("新手攻略", open.getStringExtra("title"));
	}

	@Test
	public void withNothingCollectedTheResultTextShows() throws Exception {
		// The returned context is not needed; the call only resets storage so no item from another
		// test remains.
		DbTestSupport.freshContext();
		CollectFragment2 fragment = open();
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_result).getVisibility());
	}
}
