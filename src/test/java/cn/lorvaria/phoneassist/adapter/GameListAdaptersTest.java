/*
 * Checks the play-time text of MyGameSimpleAdapter and PlayedGameAdapter, and the start button of
 * the first. SECONDS and TEXTS are paired by index, each pair a boundary case of the formatting.
 * Both adapters get the same five values; MyGameSimpleAdapter shows the text with a prefix,
 * PlayedGameAdapter without one. setUp gives each test a fresh database context through
 * DbTestSupport and a plain Activity to inflate rows in.
 */
package cn.lorvaria.phoneassist.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppHisGameData;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * My games and the played-games history show play time in seconds as text: seconds alone under a
 * minute, minutes and seconds up to an hour (an hour exactly included), hours and minutes above.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListAdaptersTest {
	/**
	 * 45 s stays in seconds. 125 s is 2 min 5 s. 3600 s stays in minutes as 60 min 0 s. 3660 s is
	 * 1 h 1 min. 3725 s is 1 h 2 min, with the 5 leftover seconds dropped.
	 */
	private static final int[] SECONDS = { 45, 125, 3600, 3660, 3725 };
	private static final String[] TEXTS = { "45秒", "2分5秒", "60分0秒", "1小时1分", "1小时2分" };
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		DbTestSupport.freshContext();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void myGamesShowPlayTime() {
		List<InstalledGameData> games = new ArrayList<>();
		for (int seconds : SECONDS) {
			InstalledGameData game = new InstalledGameData();
			game.setName("game " + seconds);
			game.setPackageName("com.example.g" + seconds);
			game.setPlaytime(seconds);
			games.add(game);
		}
		MyGameSimpleAdapter adapter = new MyGameSimpleAdapter(activity, games);
		ListView list = new ListView(activity);
		for (int i = 0; i < SECONDS.length; i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_playtime);
			assertEquals("已畅玩" + TEXTS[i], text.getText().toString());
		}
	}

	@Test
	public void myGamesStartButtonLaunchesTheGame() {
		InstalledGameData game = new InstalledGameData();
		game.setName("Tank War");
		game.setPackageName("com.example.tank");
		game.setPlaytime(0);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.tank";
		launcher.activityInfo.name = "com.example.tank.Main";
		// The component is registered, and a ResolveInfo answers the MAIN/LAUNCHER query
		// restricted to the package, so a launcher lookup for com.example.tank finds
		// com.example.tank.Main.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.tank", "com.example.tank.Main"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.tank"), launcher);
		List<InstalledGameData> games = new ArrayList<>();
		games.add(game);

		new MyGameSimpleAdapter(activity, games).getView(0, null, new ListView(activity))
				.findViewById(R.id.btn_start).performClick();

		// Only the package of the started component is compared, not its activity class.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.tank", started.getComponent().getPackageName());
	}

	@Test
	public void playedGamesShowPlayTime() {
		// Icons are asked of a queue that never runs.
		MainApplication.requestQueue = new RequestQueue(new NoCache(), request -> {
			// The network lambda only throws NoConnectionError, so nothing is fetched for the icon
			// URLs.
			throw new NoConnectionError();
		});
		List<AppHisGameData> played = new ArrayList<>();
		for (int seconds : SECONDS) {
			AppHisGameData game = new AppHisGameData();
			game.setName("game " + seconds);
			game.setImageUrl("http://127.0.0.1/" + seconds + ".png");
			game.setRegisttime("2020-01-01");
			game.setPlaytime(seconds);
			played.add(game);
		}
		// Rows are inflated with a null parent, and a MyListview with a null attribute set stands
		// as the adapter's list.
		PlayedGameAdapter adapter = new PlayedGameAdapter(activity, played, new MyListview(activity, null));
		for (int i = 0; i < SECONDS.length; i++) {
			TextView text = (TextView) adapter.getView(i, null, null).findViewById(R.id.tv_yichangwan);
			assertEquals(TEXTS[i], text.getText().toString());
		}
	}
}
