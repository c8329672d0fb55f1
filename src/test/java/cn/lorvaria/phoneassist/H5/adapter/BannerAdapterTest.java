/*
 * Binds BannerAdapter rows without a RecyclerView, by calling createHolder and bindHolder on
 * holders made against a FrameLayout parent. The label is a comma-separated list. Each tag fills
 * the next of three flag views with a colour chosen by the tag's text, and unused flags are
 * hidden. Play needs a uid in the "phoneassist" preferences: without one it opens the login page,
 * and with one it starts XYXActivity. The row root opens the detail by aid.
 */
package cn.lorvaria.phoneassist.H5.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.LorvariaH5DetailActivity;
import cn.lorvaria.phoneassist.H5.XYXActivity;
import cn.lorvaria.phoneassist.H5.common.H5Data;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BannerAdapterTest {
	private Activity activity;
	private BannerAdapter adapter;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<H5Data> games = new Gson().fromJson("["
				+ "{aid:11,title:'消消乐',label:'热门,首发',playurl:'http://h5.site.example/146/play/11'},"
				+ "{aid:12,title:'跑酷',label:'独家'},"
				+ "{aid:13,title:'三国',label:'新游,礼包,精品'},"
				+ "{aid:14,title:'围棋',label:''}]", new TypeToken<List<H5Data>>() {
		}.getType());
		adapter = new BannerAdapter(games, activity);
	}

	/**
	 * Makes a new holder each call, so only the rebinding of an existing holder tests reuse.
	 */
	private BannerAdapter.BannerHolder bind(int position) {
		BannerAdapter.BannerHolder holder = adapter.createHolder(new FrameLayout(activity), 0);
		adapter.bindHolder(holder, position);
		return holder;
	}

	private static void assertFlag(TextView flag, String text, int color) {
		assertEquals(View.VISIBLE, flag.getVisibility());
		assertEquals(text, flag.getText().toString());
		assertEquals(color, flag.getCurrentTextColor());
	}

	@Test
	public void labelTagsFillTheFlagsStyledByKeyword() {
		// Two tags fill two flags and leave the third hidden.
		BannerAdapter.BannerHolder two = bind(0);
		assertEquals("消消乐", two.nameText.getText().toString());
		assertFlag(two.flagOne, "热门", 0xFFFE8A25);
		assertFlag(two.flagTwo, "首发", 0xFFC760E9);
		assertEquals(View.GONE, two.flagThree.getVisibility());

		BannerAdapter.BannerHolder one = bind(1);
		assertFlag(one.flagOne, "独家", 0xFFFF3030);
		assertEquals(View.GONE, one.flagTwo.getVisibility());

		BannerAdapter.BannerHolder three = bind(2);
		// "新游" and "礼包" share 0xFF00A0E9, while "精品" takes the same colour as "热门".
		assertFlag(three.flagOne, "新游", 0xFF00A0E9);
		assertFlag(three.flagTwo, "礼包", 0xFF00A0E9);
		assertFlag(three.flagThree, "精品", 0xFFFE8A25);

		// an empty label hides even flags a recycled row had shown
		adapter.bindHolder(three, 3);
		assertEquals(View.GONE, three.flagOne.getVisibility());
		assertEquals(View.GONE, three.flagTwo.getVisibility());
		assertEquals(View.GONE, three.flagThree.getVisibility());
	}

	@Test
	public void playNeedsALoginAndTheRowOpensTheDetail() {
		BannerAdapter.BannerHolder holder = bind(0);

		holder.playButton.performClick();
		assertEquals(UserLoginPage.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());

		// Any stored uid counts as signed in for the play button.
		activity.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 5).commit();
		holder.playButton.performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(XYXActivity.class.getName(), play.getComponent().getClassName());
		// weburl is not the stored playurl: its 146 path segment becomes 412, while the host and
		// the trailing aid are kept.
		assertEquals("http://h5.site.example/412/play/11", play.getStringExtra("weburl"));
		assertEquals("消消乐", play.getStringExtra("name"));

		holder.root.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LorvariaH5DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(11, detail.getIntExtra("aid", 0));
	}

	@Test
	public void aLabelEndingInACommaShowsItsOneTag() {
		// A trailing comma yields one tag, not an empty second flag.
		adapter = new BannerAdapter(new Gson().fromJson("[{aid:15,title:'赛车',label:'热门,'}]",
				new TypeToken<List<H5Data>>() {
				}.getType()), activity);
		BannerAdapter.BannerHolder holder = bind(0);
		assertFlag(holder.flagOne, "热门", 0xFFFE8A25);
		assertEquals(View.GONE, holder.flagTwo.getVisibility());
		assertEquals(View.GONE, holder.flagThree.getVisibility());
	}
}
