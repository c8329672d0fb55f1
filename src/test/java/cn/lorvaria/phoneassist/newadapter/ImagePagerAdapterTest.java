/*
 * Tests ImagePagerAdapter over three news items with aid 100 to 102, parsed with Gson. With
 * infinite looping on, the count is Integer.MAX_VALUE and page positions wrap onto the list. The
 * third constructor argument, 1 or 0 here, is expected to show or hide the video mark. Pages are
 * built with instantiateItem on a bare FrameLayout, and clicking a page's image starts
 * NewsDetailActivity with that item's aid, title and picture.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static cn.lorvaria.phoneassist.newadapter.RowData.visibility;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner pager over news and videos: looping, the video mark, and opening the news page.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {
	private Activity activity;
	private FrameLayout pager;
	private final List<AppNewsListData> news = new ArrayList<AppNewsListData>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pager = new FrameLayout(activity);
		for (int i = 0; i < 3; i++) {
			news.add(new Gson().fromJson("{'aid':'" + (100 + i) + "','title':'新闻" + i + "','litpic':'http://127.0.0.1:1/p"
					+ i + ".jpg'}", AppNewsListData.class));
		}
	}

	@Test
	public void loopingPagerMapsEveryPageOntoTheListAndOpensItsNews() {
		// setInfiniteLoop returns the adapter, so it chains onto the constructor.
		ImagePagerAdapter adapter = new ImagePagerAdapter(activity, news, 1).setInfiniteLoop(true);
		assertEquals(Integer.MAX_VALUE, adapter.getCount());

		// Position 7 is expected to show the second item, aid 101, which fits 7 mod 3 = 1.
		View page = (View) adapter.instantiateItem(pager, 7);
		assertEquals("新闻1", text(page, R.id.tv_bannertitle));
		assertEquals(View.VISIBLE, visibility(page, R.id.iv_video_pic));
		page.findViewById(R.id.tuijian_header_img).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("101", intent.getStringExtra("aid"));
		assertEquals("新闻1", intent.getStringExtra("title"));
		assertEquals("http://127.0.0.1:1/p1.jpg", intent.getStringExtra("litpic"));
	}

	@Test
	public void plainPagerShowsEachNewsOnceWithoutVideoMark() {
		// Without looping, the count equals the list size and position 2 maps straight to the
		// third item.
		ImagePagerAdapter adapter = new ImagePagerAdapter(activity, news, 0);
		assertEquals(3, adapter.getCount());

		View page = (View) adapter.instantiateItem(pager, 2);
		assertEquals("新闻2", text(page, R.id.tv_bannertitle));
		assertEquals(View.GONE, visibility(page, R.id.iv_video_pic));
	}
}
