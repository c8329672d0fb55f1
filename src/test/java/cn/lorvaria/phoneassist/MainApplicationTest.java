/*
 * Exercises the application's shared queues and its startup calls. A local NanoHTTPD server shows
 * that queuecookie keeps the session cookie it set and sends it back. checkUpdate hands its parsed
 * list to the callback and keeps the same list as appList, and it gives an empty list when the
 * answer is "false". loadAd stores the ad and its status on success, and reports failure with
 * status -1 when no answer is registered.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.common.WecInterface;

import com.android.volley.toolbox.StringRequest;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	/** A server on this machine that opens a session on /login and tells which cookie came with /me. */
	private static NanoHTTPD sessionServer() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back with getListeningPort.
		NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
			@Override
			public Response serve(IHTTPSession session) {
				if (session.getUri().equals("/login")) {
					Response response = newFixedLengthResponse("ok");
					response.addHeader("Set-Cookie", "PHPSESSID=abc; Path=/");
					return response;
				}
				// Any path other than /login echoes the Cookie header; with none, the
				// concatenation yields "null".
				return newFixedLengthResponse("" + session.getHeaders().get("cookie"));
			}
		};
		server.start();
		return server;
	}

	private static String get(String url) throws Exception {
		AtomicReference<String> body = new AtomicReference<String>();
		// The error listener also fills body, so the wait ends on failure too and the assertion
		// shows the error.
		MainApplication.queuecookie.add(new StringRequest(url, body::set, error -> body.set("error " + error)));
		LocalNetwork.idleUntil(() -> body.get() != null);
		return body.get();
	}

	@Test
	public void cookieQueueKeepsTheSessionTheServerOpened() throws Exception {
		NanoHTTPD server = sessionServer();
		try {
			String base = "http://127.0.0.1:" + server.getListeningPort();
			assertEquals("ok", get(base + "/login"));
			assertEquals("PHPSESSID=abc", get(base + "/me"));
			// Reads get(0), so the store must hold exactly the one session cookie for this check.
			assertEquals("abc", MainApplication.httpClient.getCookieStore().getCookies().get(0).getValue());
		} finally {
			server.stop();
		}
	}

	@Test
	public void checkUpdateKeepsAndHandsOnTheServersList() throws Exception {
		MainApplication.requestQueue = new LocalNetwork().answer("m=android&a=checkupdate",
				"[{\"appkey\":\"com.example.xinghe\",\"title\":\"星河传说\",\"versioncode\":2,"
						+ "\"wlink\":\"http://down/x.apk\"}]").queue;
		AtomicReference<List<AppItemData>> updates = new AtomicReference<List<AppItemData>>();
		MainApplication.instance.checkUpdate(updates::set);
		LocalNetwork.idleUntil(() -> updates.get() != null);
		assertEquals("com.example.xinghe", updates.get().get(0).getAppkey());
		assertEquals("http://down/x.apk", updates.get().get(0).getWlink());
		// The callback's list and appList must be the very same object.
		assertSame(updates.get(), MainApplication.appList);

		MainApplication.requestQueue = new LocalNetwork().answer("m=android&a=checkupdate", "false").queue;
		updates.set(null);
		MainApplication.instance.checkUpdate(updates::set);
		// "false" still calls back, with an empty list rather than null, so this wait ends.
		LocalNetwork.idleUntil(() -> updates.get() != null);
		assertTrue(updates.get().isEmpty());
	}

	private static String loadAd() throws Exception {
		AtomicReference<String> outcome = new AtomicReference<String>();
		// Returns which callback fired, as "success" or "failed".
		MainApplication.instance.loadAd(new WecInterface() {
			public void success() {
				outcome.set("success");
			}

			public void failed() {
				outcome.set("failed");
			}
		});
		LocalNetwork.idleUntil(() -> outcome.get() != null);
		return outcome.get();
	}

	@Test
	public void loadAdKeepsTheStartAdForTheWelcomePage() throws Exception {
		MainApplication.requestQueue = new LocalNetwork().answer("m=ad&a=view", "{\"status\":2,\"data\":{\"aid\":\"52\","
				+ "\"url\":\"http://m/52\",\"litpic\":\"http://img/ad.png\",\"name\":\"星河传说\",\"token\":\"t\"}}").queue;
		assertEquals("success", loadAd());
		assertEquals(52, MainApplication.currentAd.getAid());
		assertEquals(2, MainApplication.currentAd.getStatus());
		assertEquals("http://img/ad.png", MainApplication.currentAd.getLitpic());
		// The status 2 from the answer is also written to the "statusad" preference.
		assertEquals(2, PreferencesUtils.getInt(MainApplication.instance, "statusad"));
	}

	@Test
	public void loadAdFailsWhenTheServerCantBeHad() throws Exception {
		// A queue with no answers registered, so the ad request gets none of its own.
		MainApplication.requestQueue = new LocalNetwork().queue;
		assertEquals("failed", loadAd());
		assertEquals(-1, PreferencesUtils.getInt(MainApplication.instance, "statusad"));
	}
}
