/*
 * Drives one welfare-task round trip against the local AppServer. The task row and its status are
 * seeded into stores reset for this application, and the welfare fragment signs in and lists the
 * tasks. A boot broadcast then starts TaskRunTimeService, and shadowed usage-stats entries put the
 * game in front and then the launcher. The static lastStartTime is shifted so that five minutes
 * pass without waiting, and money() reads the balance before and after the claim to check the 20
 * coins.
 */
package cn.lorvaria.phoneassist.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.fragment2.MainWelfareFragment;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;

import com.lidroid.xutils.DbUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import server.AppServer;

/**
 * A welfare task ("play the game N minutes for coins"): the service that the phone's start brings
 * up times the task game while it is in front, and the task list then pays the bonus.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRunTimeServiceTest {
	/** Task 11 of the stand-in's records: game 101, 20 coins for 5 minutes. */
	private static final String GAME = "cn.lorvaria.demo.starsea";

	/**
	 * The same Application is used for seeding the preferences, package manager and databases, for
	 * the usage stats, and for the store lookups below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Adds one usage-stats entry for the package that ends at time, starts one second earlier and
	 * has time as its last-used moment; entries accumulate, so the launcher entry at now + 1000 is
	 * the more recent of the two.
	 */
	private void toFront(String packageName, long time) {
		shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
				UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(time - 1000)
						.setLastTimeStamp(time).setLastTimeUsed(time).build());
	}

	/**
	 * Asks the server's member view for this device, identified by its MAC address and IMEI, and
	 * returns the money field; the \A delimiter makes Scanner return the whole body as one token,
	 * and an empty body makes next() throw NoSuchElementException.
	 */
	private int money() throws Exception {
		String url = NetAddress.getNewFullUrl1("m=member&a=getMemberView",
				new String[][] { { "mac", DeviceInfo2.getMacAddress(app) }, { "imei", DeviceInfo2.getDeviceId(app) } });
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("money");
		}
	}

	/**
	 * Builds each adapter row fresh, with no convert view, and returns the button of the row whose
	 * title matches the game's name; it returns null while the list has no such row, which lets it
	 * serve as a wait condition.
	 */
	private Button taskButton(ListView tasks) {
		ListAdapter adapter = tasks.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, tasks);
			TextView title = (TextView) row.findViewById(R.id.lorvaria_tyadapter_appname);
			if (title != null && "星海传说".equals(title.getText().toString())) {
				return (Button) row.findViewById(R.id.download_btn_xiazai);
			}
		}
		return null;
	}

	@Test
	public void theTaskGameTimedInFrontEarnsTheTaskBonus() throws Exception {
		// The server must be running before the sign-in and balance requests below.
		AppServer.start();
		// the task stores are process-wide singletons; this test's application has its own files
		for (Field store : new Field[] { TaskDownloadDao.class.getDeclaredField("taskDownloadDao"),
				TaskStatusStore.class.getDeclaredField("instance") }) {
			// setAccessible lets the static field be cleared whatever its declared access; the
			// null makes the next getInstance build a store for this application, which has to
			// happen before the seeding below.
			store.setAccessible(true);
			store.set(null, null);
		}
		// uid 1001 with bindPhone 1 gives a signed-in account with a bound phone, which the coin
		// claim requires.
		app.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 1001).putInt("bindPhone", 1).commit();
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		game.versionCode = 12;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = GAME;
		// Registering the package with the shadow package manager makes the game count as
		// installed.
		shadowOf(app.getPackageManager()).installPackage(game);
		// as the welfare tab leaves a task game that was downloaded and installed: "体验"
		DbUtils.create(app, ContentDB.DNNAME).save(new TaskDownloadInfo(101, 11, "t11", 4, GAME, "星海传说", 0, 5));
		// Goes through the store reset above, so the status for task 11 lands in this
		// application's files.
		TaskStatusStore.getInstance(app).save(new TaskStatusRecord(11, GAME, 0, 1, 0));

		// the welfare tab, where the user signs in today (so the server knows this phone)
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MainWelfareFragment welfare = new MainWelfareFragment();
		// commitNow attaches the fragment synchronously, so getView() below is not null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, welfare).commitNow();
		View screen = host.getWindow().getDecorView();
		// Exact 480 by 800 specs give the view tree a screen-sized layout before its views are
		// looked up and clicked.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		ListView tasks = (ListView) welfare.getView().findViewById(R.id.lorvaria_ty_list_ty);
		Button sign = (Button) welfare.getView().findViewById(R.id.btn_sign);
		sign.performClick();
		// Waits both for the sign-in to finish, seen as the sign button turning disabled, and for
		// the task list to contain the game's row.
		LocalNetwork.idleUntil(() -> !sign.isEnabled() && taskButton(tasks) != null);
		// The balance before timing starts is the base for the 20-coin check.
		int before = money();

		// the phone's start brings up the timing service
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so the looper must be idled before
		// looking for the started service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TaskRunTimeService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
		ServiceController<TaskRunTimeService> service = Robolectric.buildService(TaskRunTimeService.class, started)
				.create().startCommand(0, 1);

		// One base time for both entries keeps the launcher entry exactly one second later than
		// the game's.
		long now = System.currentTimeMillis();
		toFront(GAME, now);
		// State 5 is expected once the game is in front; the seeded record had state 4.
		LocalNetwork.idleUntil(() -> TaskDownloadDao.getInstance(app).getTaskDownloadInfo(GAME).getState() == 5);
		assertEquals(5, TaskDownloadDao.getInstance(app).getTaskDownloadInfo(GAME).getState());
		// five minutes in the game, then the launcher comes to the front
		TaskRunTimeService.lastStartTime -= 5 * 60 * 1000;
		toFront("com.android.launcher", now + 1000);
		LocalNetwork.idleUntil(() -> TaskDownloadDao.getInstance(app).isRunOneMin(GAME, 5));
		// Every broadcast sent so far counts, since the recorded list is not cleared in this test.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "cn.lorvaria.taskrefresh".equals(i.getAction()) && GAME.equals(i.getStringExtra("appkey"))));

		// The button is looked up again after the refresh, when the row's button carries the claim
		// label.
		Button claim = taskButton(tasks);
		assertEquals("领取", claim.getText().toString());
		claim.performClick();
		// contentEquals is used because getText() returns a CharSequence that need not be a
		// String.
		LocalNetwork.idleUntil(() -> "打开".contentEquals(claim.getText()));
		assertEquals("任务完成，获取20金币", ShadowToast.getTextOfLatestToast());
		// The claim adds exactly 20 coins, the amount named in the toast.
		assertEquals(before + 20, money());
		// Takes the service through its destroy step at the end of the test.
		service.destroy();
	}
}
