/*
 * Drives the game-list tab inside a bare FragmentActivity under Robolectric. The app's request
 * queue is replaced by a LocalNetwork that records each requested URL in urls and gives canned
 * answers keyed by a URL part. Each test clicks tab or sort buttons, then checks which child
 * fragment is visible and which query string was sent, tying every tab to its channel, order and
 * page size. The helpers rely on setUp having added the tab and swapped the queue.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * The game-list tab: each of its tabs shows its own list (best, new, online, single, classes), the
 * online and single tabs switch between the download ranking and the sortable list, and a list
 * without network offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListMainFragmentTest {
	/**
	 * A one-game page with next true; the sortable test also sends it with the title replaced, so
	 * the list shows which answer it holds.
	 */
	private static final String GAMES = "{\"next\":true,\"data\":[{\"id\":7,\"title\":\"星际远征\",\"appkey\":\"com.example.star\",\"did\":70}]}";
	private LocalNetwork net;
	private GameListMainFragment tab;

	@Before
	public void setUp() throws Exception {
		net = new LocalNetwork();
		// Set before the fragment is added, because the first list request is checked right after
		// setUp and must land on this queue.
		MainApplication.requestQueue = net.queue;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tab = new GameListMainFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
	}

	/**
	 * Waits for a matching URL, then asserts it, so a request that never came fails with every URL
	 * seen in the message.
	 */
	private void asked(String urlPart) throws Exception {
		LocalNetwork.idleUntil(() -> net.urls.stream().anyMatch(u -> u.contains(urlPart)));
		assertTrue(urlPart + " in " + net.urls, net.urls.stream().anyMatch(u -> u.contains(urlPart)));
	}

	/**
	 * Runs the main looper after the click, so the fragment transactions and posted work it starts
	 * are done before the caller checks.
	 */
	private static void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first child fragment that is not hidden, which the tests take as the visible list; null
	 * if every child is hidden.
	 */
	private Fragment shown() {
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lorvaria_ty_list_ty);
	}

	@Test
	public void eachTabShowsItsList() throws Exception {
		assertTrue(shown() instanceof GameListBestFragment);
		asked("order=weight&channel=youxi&page=1&pagesize=8");

		click(tab, R.id.gamedoggamelist_new);
		assertTrue(shown() instanceof GameListFragment);
		asked("a=lists&order=click&channel=online&page=1");

		click(tab, R.id.gamedoggamelist_online);
		assertTrue(shown() instanceof TopHotFragment);
		asked("channel=online&order=down&page=1&pagesize=8");

		// No fragment check here: only the game channel in the ranking request tells this tab
		// apart from the online one.
		click(tab, R.id.gamedoggamelist_singer);
		asked("channel=game&order=down&page=1&pagesize=8");

		click(tab, R.id.gamedoggamelist_class);
		assertTrue(shown() instanceof GameClassFragment);
		// The chosen tab's text is 0xff118fe3 and an unchosen one keeps 0xff777777.
		assertEquals(0xff118fe3, ((TextView) tab.getView().findViewById(R.id.gamedoggamelist_class)).getCurrentTextColor());
		assertEquals(0xff777777, ((TextView) tab.getView().findViewById(R.id.gamedoggamelist_best)).getCurrentTextColor());
	}

	@Test
	public void sortableListFollowsTheChosenOrderWhenPaging() throws Exception {
		// Requests with channel=hot get the renamed title and any other lists request gets the
		// plain page, so the first row shows which channel was read.
		net.answer("channel=hot", GAMES.replace("星际远征", "热门之王")).answer("a=lists", GAMES);
		click(tab, R.id.gamedoggamelist_online);
		TopHotFragment hot = (TopHotFragment) shown();
		// The all button adds a GameSortListFragment under the ranking fragment; the loop below
		// keeps the last one found.
		click(hot, R.id.lorvariaTop_all);
		Fragment sort = null;
		for (Fragment f : hot.getChildFragmentManager().getFragments()) {
			if (f instanceof GameSortListFragment) {
				sort = f;
			}
		}
		// The sortable list asks 15 per page, against the ranking's 8.
		asked("order=weight&channel=online&page=1&pagesize=15");
		ListView list = list(sort);
		Button sortButton = (Button) sort.getView().findViewById(R.id.sortbutton);

		sort.getView().findViewById(R.id.hot).performClick();
		assertEquals("最热", sortButton.getText().toString());
		// The hot button swaps the channel, not the order: the page 2 request below still carries
		// order=weight.
		LocalNetwork.idleUntil(() -> "热门之王".equals(title(list, 0)));
		assertEquals("热门之王", title(list, 0));
		// An idle scroll state on the list's listener asks the next page of the channel in use.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		asked("order=weight&channel=hot&page=2&pagesize=15");
		// Waits for the footer to go and both pages to be in, one game each, giving 2 rows.
		LocalNetwork.idleUntil(() -> list.getFooterViewsCount() == 0 && list.getCount() == 2);
		assertEquals(2, list.getCount());

		// Back to the newest: the list starts over from page 1 of the channel, and pages on there.
		sort.getView().findViewById(R.id.mnew).performClick();
		assertEquals("最新", sortButton.getText().toString());
		LocalNetwork.idleUntil(() -> "星际远征".equals(title(list, 0)));
		assertEquals(1, list.getCount());
		// Page 1 of the online channel is now asked twice, once when the list opened and once on
		// this switch.
		assertEquals(2, count("channel=online&page=1&"));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		asked("order=weight&channel=online&page=2&pagesize=15");
	}

	private static String title(ListView list, int position) {
		// Returns null when the list has fewer rows, so a wait on a title can poll before any
		// answer arrives.
		return list.getCount() > position ? ((AppItemData) list.getItemAtPosition(position)).getTitle() : null;
	}

	private long count(String urlPart) {
		return net.urls.stream().filter(u -> u.contains(urlPart)).count();
	}

	@Test
	public void aRecreatedScreenKeepsOneRankingUnderTheOnlineTab() throws Exception {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameListMainFragment()).commitNow();
		click(screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content), R.id.gamedoggamelist_online);
		// recreate saves state, destroys the activity and builds a new one that restores the
		// fragments; idling lets the restored children attach.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		TopHotFragment hot = null;
		for (Fragment f : screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager().getFragments()) {
			if (f instanceof TopHotFragment) {
				hot = (TopHotFragment) f;
			}
		}
		// Exactly one child, the one held in listFragment, means the restore did not add a second
		// ranking beside the restored one.
		assertEquals(1, hot.getChildFragmentManager().getFragments().size());
		assertTrue(hot.getChildFragmentManager().getFragments().get(0) == hot.listFragment);
	}

	@Test
	public void withoutNetworkTheListOffersARetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(tab, R.id.gamedoggamelist_online);
		TopHotFragment hot = (TopHotFragment) shown();
		GameListFragment ranking = hot.listFragment;
		View error = ranking.getView().findViewById(R.id.public_baseactivity_error_include);
		// With no active network the ranking shows its error view and hides the list.
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, list(ranking).getVisibility());

		net.answer("channel=online&order=down&page=1", GAMES);
		shadowOf(cm).setActiveNetworkInfo(online);
		// Clicking the error view retries; once a row arrives the list shows and the error view
		// hides.
		error.performClick();
		LocalNetwork.idleUntil(() -> list(ranking).getCount() == 1);
		assertEquals(View.VISIBLE, list(ranking).getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}
}
