/*
 * Tests the article page. setUp gives a fresh database context and comment store and answers the
 * article and its like counts for aid 88 through the request queue. The first test signs in, posts
 * one comment and opens the article by aid. It checks the server's title, the web URL built from
 * the aid, the three bottom-bar badges, and that collecting twice adds then removes. The second
 * opens a page by URL and checks nothing can be collected. The third rotates to landscape and back
 * with no videos and checks the full-screen button stays hidden.
 */
package cn.lorvaria.phoneassist.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.CommentListActivityTest;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.database.CollectDataStore;
import cn.lorvaria.phoneassist.database.DbTestSupport;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
	private Application app;
	private LocalNetwork network;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.freshContext();
		LocalNetwork.freshCommentStore();
		app = RuntimeEnvironment.getApplication();
		// The server's title 金币获取教程 differs from the intent's 金币教程, so the test can tell which one
		// the page shows.
		network = new LocalNetwork()
				.answer("a=view&aid=88", "{\"aid\":\"88\",\"title\":\"金币获取教程\",\"url\":\"\",\"pubdate\":\"1450000000\"}")
				.answer("a=getDing&aid=88", "{\"data\":{\"goodpost\":\"3\",\"badpost\":\"0\"}}");
		MainApplication.requestQueue = network.queue;
	}

	@After
	public void tearDown() {
		network.queue.stop();
	}

	/** The badge that BadgeView put over a bottom-bar button. */
	private static TextView badgeOver(NewsDetailActivity activity, int buttonId) {
		// The badge is taken as child 1 of the button's parent; the cast fails if that child is
		// not a TextView.
		return (TextView) ((ViewGroup) activity.findViewById(buttonId).getParent()).getChildAt(1);
	}

	@Test
	public void showsTheArticleTheListNamed() throws Exception {
		CommentListActivityTest.signIn(app, 9, "读者");
		// The one comment posted here is what the comment badge counts as "1".
		CommentListActivityTest.postComment(app, "88", "教程很有用，谢谢");
		Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("aid", "88").putExtra("title", "金币教程")
				.putExtra("litpic", "http://img.example/88.jpg");
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.strategy_detail_name_tv);
		// The counts and the title come from two separate answers, so both are awaited before any
		// check.
		LocalNetwork.idleUntil(() -> "3".contentEquals(badgeOver(activity, R.id.btn_ding).getText())
				&& name.getText().length() > 0);

		assertEquals("金币获取教程", name.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.strategy_detail_main_msg).getVisibility());
		WebView body = (WebView) activity.findViewById(R.id.strategy_detail_content_wv);
		// The body is loaded from a show URL built from the aid, not from the empty url field of
		// the answer.
		assertEquals("http://api.example/index.php?m=Article&a=show&aid=88", shadowOf(body).getLastLoadedUrl());
		assertEquals(View.VISIBLE, badgeOver(activity, R.id.btn_ding).getVisibility());
		assertEquals(View.GONE, badgeOver(activity, R.id.btn_cai).getVisibility());
		assertEquals("1", badgeOver(activity, R.id.btn_pinglun).getText().toString());

		activity.findViewById(R.id.strategy_detail_collect_img).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.strategy_detail_collect_img).performClick();
		// The second click on the same article removes it, so the toasts alternate in this order.
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageOpenedByUrlLoadsThatUrlAndHasNothingToCollect() throws Exception {
		Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("title", "活动")
				.putExtra("url", "http://h5.site.example/event.html");
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		WebView body = (WebView) activity.findViewById(R.id.strategy_detail_content_wv);
		assertEquals("http://h5.site.example/event.html", shadowOf(body).getLastLoadedUrl());
		activity.findViewById(R.id.strategy_detail_collect_img).performClick();
		// A page opened only by URL has no aid, and clicking collect stores nothing.
		assertEquals(0, CollectDataStore.getInstance(app).queryAll().size());
	}

	@Test
	public void backToPortraitKeepsFullScreenHiddenForAnArticleWithoutVideos() throws Exception {
		// videoList is static, so it is set to an empty list before the activity is built, so no
		// earlier state carries over.
		NewsDetailActivity.videoList = new ArrayList<String>();
		Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("aid", "88").putExtra("title", "金币教程");
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.strategy_detail_name_tv);
		LocalNetwork.idleUntil(() -> name.getText().length() > 0);
		// The copy is changed instead of the activity's own configuration, and each orientation is
		// delivered directly.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(config);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		activity.onConfigurationChanged(config);
		assertEquals(View.GONE, activity.findViewById(R.id.fullscreen_btn).getVisibility());
	}
}
