/*
 * Tests the played-games page against canned answers. The app's static request and image queues
 * are pointed at a LocalNetwork, and uid 7 is stored in preferences. A LocalProxy answers the
 * user-info and the two player-title requests. The page is then opened and the test waits for the
 * game count, whole hours, list, first icon, name and both titles.
 */
package cn.lorvaria.phoneassist.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalProxy;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppHisGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我玩过的游戏: the games the user played, with their number, the hours played in all and the
 * user's player titles.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPlaygamePageTest {

	/**
	 * Builds one entry of the play list: aid is id + 100, did repeats id, and time is in seconds.
	 * For example, game(1, "消消乐", 7200) gives id 1, aid 101, time 7200.
	 */
	private static String game(int id, String name, int seconds) {
		return "{id:'" + id + "',aid:'" + (id + 100) + "',name:'" + name + "',time:" + seconds
				+ ",lasttime:'2020-05-01',regtime:'2020-04-01',zq:'',did:'" + id + "'}";
	}

	@Test
	public void thePlayedGamesAreCountedWithTheirWholeHours() throws Exception {
		LocalNetwork net = new LocalNetwork();
		// Both queues are static fields read by the app, so they must be replaced before the
		// activity is built, or its requests would miss the canned answers.
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		net.answer("m=time&a=user&uid=7&order=lasttime", "{data:[" + game(1, "消消乐", 7200) + "," + game(2, "跑酷", 5400) + "]}");
		net.answer("m=android&a=icon&aid=1", "http://img1.appstore.example/1.png");
		// Every answer below is keyed on uid=7 or uid/7, the same uid stored here under "uid".
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit().putInt("uid", 7).commit();
		// Requests that reach the proxy are answered and recorded in http.urls. The try block
		// closes the proxy only after the last check that needs it.
		try (LocalProxy http = new LocalProxy()) {
			http.answer("/api2/getUserinfo/uid/7/", "{uid:7,username:'小明',email:'',facial:'',gender:'1',birthday:'--',address:''}");
			http.answer("m=time&a=playingtime&uid=7", "{type:3,typename:'资深玩家'}");
			http.answer("m=time&a=playingnumber&uid=7", "{type:2,typename:'游戏达人'}");

			UserCenterPlaygamePage page = Robolectric.buildActivity(UserCenterPlaygamePage.class,
					new Intent(RuntimeEnvironment.getApplication(), UserCenterPlaygamePage.class)).setup().get();
			TextView count = (TextView) page.findViewById(R.id.tv_playgame_sumtype);
			// Answers arrive asynchronously, so idleUntil keeps running pending work until the
			// count reads "2", one per game in the canned list.
			LocalNetwork.idleUntil(() -> "2".contentEquals(count.getText()));
			// 7200 s and 5400 s make 3.5 hours, shown as whole hours.
			assertEquals("3", ((TextView) page.findViewById(R.id.tv_playgame_sumtime)).getText().toString());
			assertEquals(View.GONE, page.findViewById(R.id.progress_playgame).getVisibility());
			ListView games = (ListView) page.findViewById(R.id.listview_playgame);
			assertEquals(2, games.getCount());
			// The icon of the first game comes from a separate answer after the list, so its image
			// URL is null until that request is served.
			LocalNetwork.idleUntil(() -> ((AppHisGameData) games.getItemAtPosition(0)).getImageUrl() != null);
			assertEquals("http://img1.appstore.example/1.png", ((AppHisGameData) games.getItemAtPosition(0)).getImageUrl());

			TextView name = (TextView) page.findViewById(R.id.tv_playgame_name);
			TextView title = (TextView) page.findViewById(R.id.tv_playgame_typename);
			TextView title2 = (TextView) page.findViewById(R.id.tv_playgame_typename2);
			LocalNetwork.idleUntil(() -> "小明".contentEquals(name.getText()) && "资深玩家".contentEquals(title.getText())
					&& "游戏达人".contentEquals(title2.getText()));
			// The proxy records full URLs, so this checks the user-info request went to the pass
			// host and not only that the path matched.
			assertTrue(http.urls.stream().anyMatch(u -> u.startsWith("http://pass.vendor.example/api2/getUserinfo/uid/7/")));
		}
	}
}
