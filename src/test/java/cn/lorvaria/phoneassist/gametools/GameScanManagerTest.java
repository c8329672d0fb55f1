/*
 * Starts the welcome screen against a local AppServer and a fresh database context, then reads the
 * installed-game table through InstalledGameDao. The scan manager's static instance is cleared by
 * reflection first, so this run builds its own scanner. Later installs and removals reach the
 * table through package broadcasts once the daemon service is created.
 */
package cn.lorvaria.phoneassist.gametools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.WelcomePage;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.InstalledGameDao;

import com.lorvaria.marketminiserver.DaemonServiceServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.AppServer;

/**
 * The installed-games list: filled by the scan that starts with the app's background work (the
 * server tells which of the phone's apps are games), then kept as apps are added and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScanManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Installs a launchable app with this label, as the phone's launcher lists it. */
	public static void install(Application app, String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		// The launcher entry carries the app info with the label, so the label can be read from
		// the resolved activity.
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	private List<InstalledGameData> games() {
		return InstalledGameDao.getInstance(app).getAllGames();
	}

	@Test
	public void theStartScansThePhonesGamesAndTheListFollowsInstallsAndRemovals() throws Exception {
		// Started before the welcome screen, so the scan's request has a server to ask which apps
		// are games.
		AppServer.start();
		DbTestSupport.freshContext();
		Field scanner = GameScanManager.class.getDeclaredField("instance");
		scanner.setAccessible(true);
		// A null instance makes the start build a new scanner rather than reuse one from an
		// earlier test.
		scanner.set(null, null);
		install(app, "cn.lorvaria.demo.starsea", "星海传说");
		// Two launchable apps; only the first comes back from the scan as a game.
		install(app, "com.example.notes", "记事本");

		// Launched with the app's own launch intent, as from the home screen.
		Robolectric.buildActivity(WelcomePage.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		LocalNetwork.idleUntil(() -> games().size() == 1);
		assertEquals(1, games().size());
		assertEquals("cn.lorvaria.demo.starsea", games().get(0).getPackageName());
		assertEquals(101, games().get(0).getId());
		assertEquals("星海传说", games().get(0).getName());

		// the background service that the start brings up hears of installs and removals
		ServiceController<DaemonServiceServer> daemon = Robolectric.buildService(DaemonServiceServer.class).create();
		install(app, "cn.lorvaria.demo.runner", "疾风跑酷");
		// The broadcast names the package in its package: data URI, the way the system reports an
		// install.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.lorvaria.demo.runner")));
		LocalNetwork.idleUntil(() -> games().size() == 2);
		assertEquals(2, games().size());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:cn.lorvaria.demo.starsea")));
		// Idles the main looper so the removal is handled before the count; the removed game's row
		// is gone and only the new one, id 104, is left.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, games().size());
		assertEquals(104, games().get(0).getId());
		// Destroys the service created above, ending it within this test.
		daemon.destroy();
	}
}
