/*
 * Tests MyGameAddPage, where installed games are ticked and submitted, and the accepted ones are
 * stored in InstalledGameDao under add type 1. Installed apps are registered in Robolectric's
 * package manager with installGame. Requests go through a Volley queue whose network answers with
 * the reply field, or fails when reply is null, and every requested URL is logged in requested.
 * The page loads and submits asynchronously, so idleUntil polls the main looper until a condition
 * holds. Only then are the stored games, toasts and broadcasts checked.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.InstalledGameDao;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyGameAddPageTest {
	/**
	 * Holds the application from DbTestSupport.freshContext(), which serves as the package
	 * manager, the DAO context and the broadcast record alike.
	 */
	private Application context;
	private RequestQueue queue;
	/** What the server answers to the add request; null: no connection. */
	private volatile String reply = "{\"result\":true}";
	/**
	 * Synchronized because Volley's network threads add to it while the test thread reads it.
	 */
	private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		context = (Application) DbTestSupport.freshContext();
		// Only the games a test installs are listed: the app's own start screen is taken out.
		for (ResolveInfo own : context.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
			shadowOf(context.getPackageManager()).removeActivity(
					new ComponentName(own.activityInfo.packageName, own.activityInfo.name));
		}
		// The Network lambda runs on Volley's dispatcher threads. Each call logs the URL, then
		// either throws NoConnectionError when reply is null or returns reply's UTF-8 bytes as the
		// response. With NoCache, every request takes this path.
		queue = new RequestQueue(new NoCache(), request -> {
			requested.add(request.getUrl());
			if (reply == null) {
				throw new NoConnectionError();
			}
			return new NetworkResponse(reply.getBytes(StandardCharsets.UTF_8));
		});
		// The queue must be started before the page sends anything; otherwise requests would sit
		// unhandled and every idleUntil would time out.
		queue.start();
		// Only requestQueue is swapped, and the submit request goes through it.
		MainApplication.requestQueue = queue;
	}

	@After
	public void tearDown() {
		// Stops the dispatcher threads so they do not keep running into the next test.
		queue.stop();
	}

	/**
	 * Registers one installed game. The PackageInfo gives the package and its label, and
	 * nonLocalizedLabel becomes the name the page lists, as the tests' Tank War shows. A launcher
	 * ResolveInfo for the MAIN/LAUNCHER Intent makes the game appear among the launchable
	 * activities.
	 */
	static void installGame(Context context, String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		shadowOf(context.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/**
	 * Polls up to 2000 times, sleeping 10 ms and then running the main looper's queued work, so
	 * the longest wait is about 20 s. The sleep lets Volley's threads post their results, and the
	 * idle delivers them. If the condition still fails, the test fails with "timed out".
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Returns once loading has ended either way: the adapter is set for a non-empty list, or the
	 * empty view shows when no game is installed.
	 */
	private MyGameAddPage openPage() throws InterruptedException {
		MyGameAddPage page = Robolectric.buildActivity(MyGameAddPage.class,
				new Intent(context, MyGameAddPage.class)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview_mygame_add);
		View none = page.findViewById(R.id.mygameadd_none_result_layout);
		idleUntil(() -> list.getAdapter() != null || none.getVisibility() == View.VISIBLE);
		return page;
	}

	/**
	 * Clicks with a row view built by the adapter for that position, so the item listener gets a
	 * real row rather than null; the position also serves as the id.
	 */
	private static void clickRow(MyGameAddPage page, int position) {
		ListView list = (ListView) page.findViewById(R.id.listview_mygame_add);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	@Test
	public void addsTheTickedGameToMyGames() throws Exception {
		installGame(context, "com.example.tank", "Tank War");
		installGame(context, "com.example.chess", "Chess Master");
		MyGameAddPage page = openPage();
		// Before anything is ticked, the submit button is hidden.
		assertEquals(View.GONE, MyGameAddPage.submitButton.getVisibility());

		ListView list = (ListView) page.findViewById(R.id.listview_mygame_add);
		// The test does not fix the order of the two games, so Tank War's row is found from the
		// first item: if that item is not Tank War, it must be row 1.
		int tank = ((InstalledGameData) list.getAdapter().getItem(0)).getName().equals("Tank War") ? 0 : 1;
		clickRow(page, tank);
		assertEquals(View.VISIBLE, MyGameAddPage.submitButton.getVisibility());
		// One tick swaps the buttons, showing submitButton and hiding submitHuiButton.
		assertEquals(View.GONE, MyGameAddPage.submitHuiButton.getVisibility());

		MyGameAddPage.submitButton.performClick();
		// The page finishes only after the request's answer reaches the main looper, so this also
		// waits for the network round trip.
		idleUntil(page::isFinishing);

		assertEquals(1, requested.size());
		// If the check fails, the message shows the whole URL. The space in the name travels as
		// "+" in form encoding, and name and packname are the last two parameters.
		assertTrue(requested.get(0), requested.get(0).contains("m=time&a=name"));
		assertTrue(requested.get(0), requested.get(0).endsWith("&name=Tank+War&packname=com.example.tank"));
		// Exactly the ticked game is stored under add type 1, with its label as the name and its
		// package name.
		List<InstalledGameData> mine = InstalledGameDao.getInstance(context).getGamesByAddType(1);
		assertEquals(1, mine.size());
		assertEquals("Tank War", mine.get(0).getName());
		assertEquals("com.example.tank", mine.get(0).getPackageName());
		// an earlier test's page may still send its own broadcast (a shortcut) into this one
		assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> "cn.lorvaria.REFRESH".equals(i.getAction())));
	}

	@Test
	public void untickingTheLastGameDisablesSubmit() throws Exception {
		installGame(context, "com.example.tank", "Tank War");
		MyGameAddPage page = openPage();
		clickRow(page, 0);
		// A second click on the same row unticks it.
		clickRow(page, 0);
		assertEquals(View.GONE, MyGameAddPage.submitButton.getVisibility());
		// With nothing ticked, the buttons swap back: submitHuiButton shows and submitButton is
		// gone.
		assertEquals(View.VISIBLE, MyGameAddPage.submitHuiButton.getVisibility());
	}

	@Test
	public void noInstalledGameShowsTheEmptyView() throws Exception {
		// No installGame call is made, and setUp removed the app's own launcher activity, so the
		// page finds no game.
		MyGameAddPage page = openPage();
		assertEquals(View.VISIBLE, page.findViewById(R.id.mygameadd_none_result_layout).getVisibility());
	}

	@Test
	public void gameAlreadyInMyGamesIsNotStoredTwice() throws Exception {
		// The game is already stored under add type 1 before the page opens.
		InstalledGameData known = new InstalledGameData();
		known.setName("Tank War");
		known.setPackageName("com.example.tank");
		known.setAddtype(1);
		InstalledGameDao.getInstance(context).insertGame(known);
		installGame(context, "com.example.tank", "Tank War");
		MyGameAddPage page = openPage();
		clickRow(page, 0);
		// reply keeps its default of result true, so the refusal comes from the stored copy, not
		// from the server.
		MyGameAddPage.submitButton.performClick();
		idleUntil(page::isFinishing);

		// The toast is the game's name followed by the fixed already-exists text, the page still
		// finishes, and the store keeps its single row.
		assertEquals("Tank War已经存在无需重复添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, InstalledGameDao.getInstance(context).getGamesByAddType(1).size());
	}

	@Test
	public void refusedOrFailedRequestStoresNothing() throws Exception {
		installGame(context, "com.example.tank", "Tank War");
		// A null reply makes the network throw NoConnectionError, which takes the request's error
		// path.
		reply = null;
		MyGameAddPage page = openPage();
		clickRow(page, 0);
		MyGameAddPage.submitButton.performClick();
		// After a connection failure, the page shows the network toast and stays open, so the same
		// page with its row still ticked can submit again.
		idleUntil(() -> "添加失败，请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());

		// A server answer of result false ends the page without storing anything, as the empty
		// add-type-1 list below shows.
		reply = "{\"result\":false}";
		MyGameAddPage.submitButton.performClick();
		idleUntil(page::isFinishing);
		assertTrue(InstalledGameDao.getInstance(context).getGamesByAddType(1).isEmpty());
	}
}
