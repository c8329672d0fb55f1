/*
 * Drives CollectWebFragment in a bare AppCompatActivity and lists favourites saved through
 * FavoriteStore. The open helper attaches the fragment synchronously and waits until its progress
 * view is gone, which is when the list has been filled. The tests check which favourites are
 * listed and in what order. They also check that tapping a row starts PrefecturePage with the
 * saved address, and that the row's delete button removes the favourite from both the list and the
 * store.
 */
package cn.lorvaria.phoneassist.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.PrefecturePage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.FavoriteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectWebFragmentTest {
	private Context context;
	private FavoriteStore store;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
		store = FavoriteStore.getInstance(context);
	}

	/**
	 * commitNow makes getView usable at once. idleUntil then runs queued work until the progress
	 * view hides.
	 */
	private CollectWebFragment open() throws Exception {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		CollectWebFragment fragment = new CollectWebFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View progress = fragment.getView().findViewById(R.id.progress_myweb);
		LocalNetwork.idleUntil(() -> progress.getVisibility() == View.GONE);
		return fragment;
	}

	@Test
	public void collectedPagesAreListedOpenedAndDeleted() throws Exception {
		// Two favourites are saved by name with type 1 and one is saved as a game. Only the two
		// named ones are expected in the list, so the game favourite must not be shown here.
		store.saveFavoriteByName("攻略站", "http://a.test/", 1);
		store.saveFavoriteByName("礼包站", "http://b.test/", 1);
		AppListItemData game = new AppListItemData();
		game.setId(99);
		game.setName("收藏的游戏");
		store.saveFavorite(game);

		CollectWebFragment fragment = open();
		ListView list = (ListView) fragment.getView().findViewById(R.id.listview_collectweb);
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 shows "礼包站", the second one saved, so the newest favourite is listed first.
		View row = list.getAdapter().getView(0, null, new FrameLayout(context));
		assertEquals("礼包站", ((TextView) row.findViewById(R.id.collect_web_title)).getText().toString());

		// The row's front layer handles the tap, and the started intent carries the address under
		// the extra key "urlshure".
		row.findViewById(R.id.front).performClick();
		Intent page = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(PrefecturePage.class.getName(), page.getComponent().getClassName());
		assertEquals("http://b.test/", page.getStringExtra("urlshure"));

		// Deleting updates the adapter in place and the store's type-1 list, leaving only "攻略站".
		row.findViewById(R.id.collect_web_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, store.getFavoritesType1().size());
		assertEquals("攻略站", store.getFavoritesType1().get(0).getName());
	}

	@Test
	public void withNothingCollectedTheEmptyLayoutShows() throws Exception {
		CollectWebFragment fragment = open();
		// With an empty store the empty layout is shown instead of rows.
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.myweb_none_result_layout).getVisibility());
	}
}
