/*
 * Hosts the home fragment in a bare FragmentActivity, with both the request and image queues
 * replaced by a LocalNetwork that answers the ad request and the home list. open waits until the
 * child tagged bestchose exists and its list holds 3 rows, so each test starts from a loaded home.
 * Later checks look up child fragments by tag. One test installs launchable packages on
 * Robolectric's package manager and marks one ignored in the xUtils database, so the header's
 * update count covers only installed games that are not ignored.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;

import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tab: once the ad answer is in, the best-choice list shows under its tab; its header
 * offers the updates for installed games that are not ignored; the tabs switch the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMainFragmentTest {
	/**
	 * A section-title row of type 1 and a game row of type 2, with next false.
	 */
	private static final String HOME_LIST = "{\"next\":false,\"data\":[{\"type\":1,\"data1\":{\"title\":\"精品推荐\"}},"
			+ "{\"type\":2,\"data2\":{\"id\":3,\"did\":30,\"title\":\"星际远征\",\"appkey\":\"com.example.star\"}}]}";
	private LocalNetwork net;
	private FragmentActivity host;
	private GameMainFragment home;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		// Both answers are set before any fragment is built, so open's wait can succeed; tests add
		// their own answers on top.
		net.answer("m=ad&a=view&id=1214", "{\"status\":0}").answer("a=indexshow2020&page=1&pagesize=40", HOME_LIST);
	}

	/**
	 * Registers the package and a launcher activity for it, so MAIN/LAUNCHER queries find it as
	 * installed and launchable.
	 */
	private static void installLaunchable(String packageName) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	private Fragment open() throws Exception {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home = new GameMainFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		// ListView.getCount counts header views too, so 3 is one header plus the title and game
		// rows.
		LocalNetwork.idleUntil(() -> home.getChildFragmentManager().findFragmentByTag("bestchose") != null
				&& ((ListView) home.getChildFragmentManager().findFragmentByTag("bestchose").getView()
						.findViewById(R.id.gamemain_grid_jptj)).getCount() == 3);
		return home.getChildFragmentManager().findFragmentByTag("bestchose");
	}

	@Test
	public void bestChoiceListShowsAndTabsSwitchLists() throws Exception {
		Fragment best = open();
		ListView list = (ListView) best.getView().findViewById(R.id.gamemain_grid_jptj);
		assertEquals(3, list.getCount());
		TextView bestTab = (TextView) home.getView().findViewById(R.id.gamedogmain_bestchose);
		// The chosen tab's text is 0xff118fe3; it drops to 0xff777777 once another tab is chosen.
		assertEquals(0xff118fe3, bestTab.getCurrentTextColor());
		// The tab row takes 90% of the head's width.
		View head = home.getView().findViewById(R.id.lorvaria_main_head);
		assertTrue(head.getWidth() > 0);
		// The row's width is the head's width times 0.9, rounded: a 480-pixel head would give 432.
		assertEquals(Math.round(head.getWidth() * 0.9f), home.getView().findViewById(R.id.gamedogmainguide).getWidth());

		// The ranking gets the home list back with its title changed.
		net.answer("channel=youxi&order=down&page=1", HOME_LIST.replace("精品推荐", "排行"));
		home.getView().findViewById(R.id.gamedogmain_top).performClick();
		LocalNetwork.idleUntil(() -> net.urls.stream().anyMatch(u -> u.contains("channel=youxi&order=down&page=1")));
		Fragment top = home.getChildFragmentManager().findFragmentByTag("top");
		assertTrue(top instanceof TopMainFragment);
		// Switching hides the best list instead of removing it, and the two tabs swap colors.
		assertTrue(best.isHidden());
		assertEquals(0xff777777, bestTab.getCurrentTextColor());
		assertEquals(0xff118fe3, ((TextView) home.getView().findViewById(R.id.gamedogmain_top)).getCurrentTextColor());
		assertTrue(net.urls.stream().anyMatch(u -> u.contains("channel=youxi&order=down&page=1&pagesize=8")));
	}

	@Test
	public void aRecreatedHomeKeepsOneListUnderTheRankingTab() throws Exception {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		GameMainFragment first = new GameMainFragment();
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
		// Waits only for the child to exist, not for its list to fill, before switching to the
		// ranking.
		LocalNetwork.idleUntil(() -> first.getChildFragmentManager().findFragmentByTag("bestchose") != null);
		first.getView().findViewById(R.id.gamedogmain_top).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys this activity and builds a new one that restores the fragments,
		// ranking tab included.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment top = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getChildFragmentManager().findFragmentByTag("top");
		// Exactly one child, the one held in allGameFragment, means the restore did not add a
		// second list beside it.
		assertEquals(1, top.getChildFragmentManager().getFragments().size());
		assertTrue(top.getChildFragmentManager().getFragments().get(0) == ((TopMainFragment) top).allGameFragment);
	}

	@Test
	public void headerOffersUpdatesOfInstalledGamesThatAreNotIgnored() throws Exception {
		installLaunchable("com.example.star");
		installLaunchable("com.example.moon");
		// The second package is saved as ignored in the same database file the app reads.
		DbUtils.create(RuntimeEnvironment.getApplication(), ImageLoadUtils.dbName)
				.save(new IgnoreUpdateData(2, "com.example.moon"));
		// The server offers updates for two installed games (one ignored) and one not installed.
		net.answer("a=checkupdate", "[{\"appkey\":\"com.example.star\",\"title\":\"星际远征\"},"
				+ "{\"appkey\":\"com.example.moon\",\"title\":\"月光\"},{\"appkey\":\"com.example.none\",\"title\":\"无\"}]");
		Fragment best = open();
		// Position 0 of the list's adapter is the header row, built here with no parent.
		View header = ((ListView) best.getView().findViewById(R.id.gamemain_grid_jptj)).getAdapter().getView(0, null, null);
		LocalNetwork.idleUntil(() -> header.findViewById(R.id.updatelayout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, header.findViewById(R.id.updatelayout).getVisibility());
		// Of the three offers one is not installed and one is ignored, leaving 1, so only the
		// first icon shows.
		assertEquals("共1个更新", ((TextView) header.findViewById(R.id.updatenum)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.oneupdateicon).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.twoupdateicon).getVisibility());

		header.findViewById(R.id.updatebtn).performClick();
		// The update button starts the update screen with updateall set to true.
		Intent update = shadowOf(host).getNextStartedActivity();
		assertEquals(LorvaRiaUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("updateall", false));
	}
}
