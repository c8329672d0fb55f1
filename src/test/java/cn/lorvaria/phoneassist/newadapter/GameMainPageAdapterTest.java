/*
 * Tests GameMainPageAdapter, which draws one row layout per item type parsed from the home list's
 * JSON. setUp routes MainApplication.requestQueue through a LocalNetwork that records request
 * URLs. It also starts a local HTTP server serving a 4096-byte apk at /game.apk, which tearDown
 * stops. Each test calls load first to parse its items, build the adapter and attach it to a
 * ListView with one header. The tests then read row texts and follow clicks to the intents they
 * start, and the game-row test runs a whole download to SUCCESS.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.CommonSoftwarePage;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.LorvaRiaCollectSubPage;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ItemListDataBase;
import cn.lorvaria.phoneassist.common.NewCollectitemData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The home list: each item kind the server sends (1 section title, 2 game, 3 banner, 4 collection)
 * gets its own row, and each row leads where its kind says.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMainPageAdapterTest {
	private FragmentActivity activity;
	private ListView listView;
	private GameMainPageAdapter adapter;
	private final List<ItemListDataBase> items = new ArrayList<ItemListDataBase>();
	private LocalNetwork net;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		RowData.freshContext();
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GameMainPageAdapter.downPath = RowData.apkDir(activity);
		// Port 0 lets the system pick a free port, which getAddress() reads back when the download
		// link is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets 4096 zero bytes with a matching length, enough for the download to
		// finish.
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, 4096);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[4096]);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Items as the home list's JSON gives them; the list has the home page's header above them. */
	private void load(String json) {
		// Appends to the field list, so calling load twice in one test would carry the first items
		// over.
		items.addAll(new Gson().<List<ItemListDataBase>>fromJson(json, new TypeToken<List<ItemListDataBase>>() {
		}.getType()));
		listView = new ListView(activity);
		adapter = new GameMainPageAdapter(activity, items, false, false, listView, 720, null);
		// The header shifts ListView positions by one but not adapter positions. The tests call
		// getView directly with adapter positions.
		listView.addHeaderView(new View(activity));
		listView.setAdapter(adapter);
	}

	@Test
	public void eachItemKindHasItsRow() throws Exception {
		load("[{'type':1,'data1':{'title':'热门网游'}},"
				+ "{'type':2,'data2':{'id':3,'did':30,'title':'星际远征','typename':'策略','size':12.5,'appkey':'com.example.star'}},"
				+ "{'type':3},"
				+ "{'type':4,'data4':{'aid':12,'title':'暑期必玩','description':'十款好游戏','pubdate':'1500033600'}}]");
		// Item types 1 to 4 from the JSON map to view types 0 to 3.
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, new int[] { adapter.getItemViewType(0),
				adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3) });

		View title = adapter.getView(0, null, listView);
		assertEquals("热门网游", text(title, R.id.title));

		View game = adapter.getView(1, null, listView);
		assertEquals("星际远征", text(game, R.id.lorvaria_tyadapter_appname));
		assertEquals("策略", text(game, R.id.lorvaria_tyadapter_apptype));
		// The size 12.5 from the JSON is shown with an M suffix.
		assertEquals("12.5M", text(game, R.id.lorvaria_tyadapter_appsize));
		assertEquals("下载", text(game, R.id.download_btn_xiazai));

		View banner = adapter.getView(2, null, listView);
		assertNotNull(banner.findViewById(R.id.lorvaria_bannertwo));
		// The banner item carries no data, yet drawing it is expected to send an ad view request
		// with id 7. The wait polls until such a URL is recorded.
		LocalNetwork.idleUntil(() -> net.urls.stream().anyMatch(u -> u.contains("m=ad&a=view&id=7")));
		assertTrue(net.urls.toString(), net.urls.stream().anyMatch(u -> u.contains("m=ad&a=view&id=7")));

		View collection = adapter.getView(3, null, listView);
		assertEquals("暑期必玩", text(collection, R.id.lorvaria_titile));
		// Clicking the collection's banner opens the collection page with the item whose aid is
		// 12.
		collection.findViewById(R.id.lorvaria_banner).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(LorvaRiaCollectSubPage.class.getName(), open.getComponent().getClassName());
		assertEquals(12, ((NewCollectitemData) open.getSerializableExtra("data")).getAid());
	}

	@Test
	public void sectionTitlesOpenTheirChannelList() {
		load("[{'type':1,'data1':{'title':'精品推荐'}},{'type':1,'data1':{'title':'热门网游'}},"
				+ "{'type':1,'data1':{'title':'休闲游戏'}},{'type':1,'data1':{'title':'新品推荐'}}]");
		// Expected channel type for each section title in JSON order. Only the fourth title also
		// sets issoft.
		String[] types = { "youxi", "online", "game", "new" };
		for (int i = 0; i < types.length; i++) {
			adapter.getView(i, null, listView).findViewById(R.id.best_more).performClick();
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(CommonSoftwarePage.class.getName(), open.getComponent().getClassName());
			assertEquals(types[i], open.getStringExtra("type"));
			assertEquals(i == 3, open.getBooleanExtra("issoft", false));
		}
	}

	@Test
	public void gameRowButtonDownloadsTheGame() throws Exception {
		load("[{'type':2,'data2':{'id':3,'did':31,'title':'星际远征','appkey':'com.example.star',"
				+ "'wlink':'http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk'}}]");
		View row = adapter.getView(0, null, listView);
		Thread.sleep(600);
		row.findViewById(R.id.download_btn_xiazai).performClick();
		// Polls until the manager holds did 31 in SUCCESS, meaning the fetch from the local server
		// has completed.
		LocalNetwork.idleUntil(() -> {
			DownloadInfo info = DownloadService.getDownloadManager(activity).getDownloadInfoByid(31);
			return info != null && info.getState() == com.lidroid.xutils.http.HttpHandler.State.SUCCESS;
		});
		// Drains pending main-looper work, so callbacks posted when the download finished run
		// before the row is redrawn.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadInfo info = DownloadService.getDownloadManager(activity).getDownloadInfoByid(31);
		assertEquals(com.lidroid.xutils.http.HttpHandler.State.SUCCESS, info.getState());
		// Rebinding the same row view is expected to switch the button to the install label.
		row = adapter.getView(0, row, listView);
		assertEquals("安装", text(row, R.id.download_btn_xiazai));
	}

	@Test
	public void gameRowButtonStillAnswersAfterOpeningTheGame() throws Exception {
		load("[{'type':2,'data2':{'id':3,'did':31,'title':'星际远征','appkey':'com.example.star','versioncode':1}}]");
		// Installed at its listed versioncode 1, so the row offers to open the game.
		RowData.install(activity, "com.example.star", 1);
		View row = adapter.getView(0, null, listView);
		assertEquals("打开", text(row, R.id.download_btn_xiazai));
		Thread.sleep(600);
		row.findViewById(R.id.download_btn_xiazai).performClick();
		// After the open click the button must still accept clicks.
		assertTrue(row.findViewById(R.id.download_btn_xiazai).isClickable());
	}
}
