/*
 * Checks that CookieStore keeps its cookies beyond one instance: each read builds a new store on
 * the same context and sees what the first store wrote. All cookies share one domain and path, so
 * the name decides which one replaces another.
 */
package cn.lorvaria.phoneassist.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {

	/**
	 * A null expiry makes a session cookie with no end.
	 */
	private static BasicClientCookie cookie(String name, String value, Date expiry) {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setDomain("pass.appstore.example");
		cookie.setPath("/");
		cookie.setExpiryDate(expiry);
		return cookie;
	}

	@Test
	public void sessionOutlivesTheProcessUntilItExpires() {
		Context context = RuntimeEnvironment.getApplication();
		CookieStore store = new CookieStore(context);
		store.addCookie(cookie("PHPSESSID", "old", null));
		store.addCookie(cookie("PHPSESSID", "new", null));
		store.addCookie(cookie("auth", "t1", new Date(System.currentTimeMillis() + 3_600_000)));

		// A new store, as at the next start, reads back what was kept; a later value replaced the first.
		List<Cookie> kept = new CookieStore(context).getCookies();
		assertEquals(2, kept.size());
		// The order of the two cookies is not checked, so the session cookie is picked by name.
		Cookie session = kept.get(0).getName().equals("PHPSESSID") ? kept.get(0) : kept.get(1);
		assertEquals("new", session.getValue());
		assertEquals("pass.appstore.example", session.getDomain());

		// The server ends a cookie by sending it already expired.
		store.addCookie(cookie("auth", "", new Date(System.currentTimeMillis() - 1000)));
		assertEquals(1, new CookieStore(context).getCookies().size());
		// clear also empties what a new store reads.
		store.clear();
		assertTrue(new CookieStore(context).getCookies().isEmpty());
	}
}
