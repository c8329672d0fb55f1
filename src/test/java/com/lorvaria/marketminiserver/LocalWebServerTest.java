package com.lorvaria.marketminiserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.WelcomePage;
import cn.lorvaria.phoneassist.common.AppItemData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page of a game on the web asks the app's local server (port 32999) to download it; the
 * server hands the request to WelcomePage.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWebServerTest {
	private LocalNetwork net;

	@Before
	public void startService() {
		net = new LocalNetwork();
		// The app's request queue is swapped for LocalNetwork's before the service is created, so
		// lookups the server makes are answered by net.answer rather than by the network.
		MainApplication.requestQueue = net.queue;
		Robolectric.buildService(DaemonServiceServer.class).create();
	}

	@After
	public void stopServer() {
		// Every test binds the same fixed port 32999, so the server from one test has to be
		// stopped before the next starts.
		ServerLauncher.server.stop();
	}

	/**
	 * Asserts status 200 before reading, stores the Access-Control-Allow-Origin header in cors,
	 * and returns the body read byte by byte until -1, decoded as UTF-8.
	 */
	private static String get(String query, AtomicReference<String> cors) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:32999/?" + query).openConnection();
		assertEquals(200, connection.getResponseCode());
		cors.set(connection.getHeaderField("Access-Control-Allow-Origin"));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			body.write(b);
		}
		return body.toString("UTF-8");
	}

	@Test
	public void theServerAnswersOnItsPortAndOpensTheCard() throws Exception {
		AtomicReference<String> cors = new AtomicReference<String>();
		assertEquals("f_ok", get("ac=ka&id=31", cors));
		assertEquals("*", cors.get());

		// This is read without waiting: for a query with ac, the activity is expected to have
		// started by the time the reply arrives.
		Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WelcomePage.class.getName(), started.getComponent().getClassName());
		assertEquals("cn.lorvaria.phoneassist.webfastdownload", started.getAction());
		assertEquals("ka", started.getStringExtra("ac"));
		assertEquals("31", started.getStringExtra("id"));
	}

	@Test
	public void aGameLinkFetchesTheGameBeforeOpening() throws Exception {
		net.answer("m=android&a=view", "{aid:'52',title:'星河传说',icon:'http://img/x.png',size:'12.5',rank:4,"
				+ "classid:3,channelname:'单机',versions:'2.0',token:'t',appkey:'com.example.xinghe',typename:'动作',"
				+ "versioncode:'2',ka:false,zt:false,zq:'',remark:'',did:'7',litpic:'',accreditname:'',"
				+ "wlink:'http://down/x.apk',imgurls:[]}");
		assertEquals("f_ok", get("id=52", new AtomicReference<String>()));

		Application app = RuntimeEnvironment.getApplication();
		AtomicReference<Intent> started = new AtomicReference<Intent>();
		// getNextStartedActivity removes the intent it returns, so the first non-null one is kept;
		// polling again would give null or a later intent.
		LocalNetwork.idleUntil(() -> {
			if (started.get() == null) {
				started.set(shadowOf(app).getNextStartedActivity());
			}
			return started.get() != null;
		});
		AppItemData game = (AppItemData) started.get().getSerializableExtra("data");
		assertEquals(52, game.getId());
		assertEquals("星河传说", game.getTitle());
		assertEquals("http://down/x.apk", game.getWlink());
		assertEquals("52", started.get().getStringExtra("id"));
	}
}
