/*
 * Tests MyGamePage, which lists the games stored in InstalledGameDao but only those whose package
 * is installed and launchable. Each test registers installs with install, writes rows with store,
 * and opens the page. It then waits through LocalNetwork.idleUntil for the list's adapter before
 * reading the rows, the empty view or the activity a row starts.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.InstalledGameDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGamePageTest {

	@Before
	public void freshDatabase() throws Exception {
		// Each test begins from a fresh context, so the row counts below see only the games this
		// test stored.
		DbTestSupport.freshContext();
	}

	/**
	 * Registers the package and a launcher activity for it. No label is set, so a listed name can
	 * only come from the stored row.
	 */
	private static void install(String packageName) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
		shadowOf(pm).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/**
	 * Stores a game without a strategy URL, leaving zq null.
	 */
	private static void store(String packageName, String name, int playtime) {
		store(packageName, name, playtime, null);
	}

	/**
	 * Writes one InstalledGameData through the DAO. playtime is what the row formats as played
	 * time, and zq is the URL that the row's strategy link opens.
	 */
	private static void store(String packageName, String name, int playtime, String zq) {
		InstalledGameData game = new InstalledGameData();
		game.setZq(zq);
		game.setPackageName(packageName);
		game.setName(name);
		game.setPlaytime(playtime);
		InstalledGameDao.getInstance(RuntimeEnvironment.getApplication()).insertGame(game);
	}

	@Test
	public void theStoredGamesThatAreInstalledAreListed() throws Exception {
		install("com.example.xinghe");
		store("com.example.xinghe", "星河传说", 90);
		// This game is stored but never installed, so it must not be listed.
		store("com.example.removed", "已卸载的游戏", 10);

		MyGamePage page = Robolectric.buildActivity(MyGamePage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview_mygame);
		// The adapter is set asynchronously, after the page has read the store.
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);

		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("星河传说", ((TextView) row.findViewById(R.id.tv_mygame_name)).getText().toString());
		// A playtime of 90 reads as 1分30秒, taken as seconds: 90 = 1 × 60 + 30.
		assertEquals("已畅玩1分30秒", ((TextView) row.findViewById(R.id.tv_playtime)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.mygame_none_result_layout).getVisibility());
	}

	@Test
	public void aRowsStrategyOpensTheGamesZonePage() throws Exception {
		install("com.example.xinghe");
		store("com.example.xinghe", "星河传说", 90, "http://m.appstore.example/zq/1");
		MyGamePage page = Robolectric.buildActivity(MyGamePage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview_mygame);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
		// The strategy link sits in the row view built by the adapter. Clicking it starts an
		// activity, and DetailWebViewActivity is then built from that same Intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_mygame_gonglue).performClick();
		DetailWebViewActivity strategy = Robolectric.buildActivity(DetailWebViewActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		WebView web = (WebView) strategy.findViewById(R.id.webview);
		// The zq URL passes unchanged through the Intent into the web view's load.
		assertEquals("http://m.appstore.example/zq/1", shadowOf(web).getLastLoadedUrl());
		// the page looks the game's type up (no server here): its toast ends within this test, not in a later one
		LocalNetwork.idleUntil(() -> ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void withNoInstalledGameTheEmptyTextShows() throws Exception {
		// Only an uninstalled game is stored, so the install filter leaves nothing.
		store("com.example.removed", "已卸载的游戏", 10);

		MyGamePage page = Robolectric.buildActivity(MyGamePage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview_mygame);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);

		// The adapter is still set, with zero rows, and the empty layout is shown.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.mygame_none_result_layout).getVisibility());
	}
}
