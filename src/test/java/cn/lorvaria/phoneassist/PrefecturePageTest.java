/*
 * Runs PrefecturePage under Robolectric and checks four things: which address its WebView loads
 * first, how a shown page's title becomes the header and a favourite, which address is saved after
 * going back, and how the navigation page served by AppServer links to a zone. Without an "id" the
 * test expects the "address" extra to be loaded, and with neither extra it expects
 * PrefecturePage.defaultUrl. Each test builds the activity and waits for the first load through
 * loadedWebView. It then drives navigation and titles by calling the shadow's WebViewClient and
 * WebChromeClient by hand. Saved favourites are read back through FavoriteStore on the context
 * made before each test.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.FavoriteStore;
import cn.lorvaria.phoneassist.gametools.StreamUtil;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PrefecturePageTest {
	/**
	 * Made fresh before every test; the single-favourite count asserted below relies on no rows
	 * being left from another test.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
	}

	/**
	 * Polls at most 2000 times, 10 ms apart (about 20 s), until the WebView reports a loaded URL.
	 * If none arrives it still returns the view, so the caller's assertEquals fails on null
	 * instead of this loop throwing.
	 */
	private static WebView loadedWebView(PrefecturePage page) throws InterruptedException {
		WebView webView = (WebView) page.findViewById(R.id.prefecture_webView);
		// Each round sleeps and then runs everything queued on the main looper, so a load posted
		// late still gets executed before the next check.
		for (int i = 0; i < 2000 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return webView;
	}

	@Test
	public void opensThePageTheIntentNames() throws Exception {
		Intent intent = new Intent(context, PrefecturePage.class);
		Bundle bundle = new Bundle();
		// With an "id" present the page is expected to load the "urlshure" extra; the id's value
		// itself is never checked.
		bundle.putInt("id", 10086);
		bundle.putString("urlshure", "http://127.0.0.1/zq/tank.html");
		intent.putExtras(bundle);
		PrefecturePage page = Robolectric.buildActivity(PrefecturePage.class, intent).setup().get();
		assertEquals("http://127.0.0.1/zq/tank.html", shadowOf(loadedWebView(page)).getLastLoadedUrl());
	}

	@Test
	public void withoutIdOpensTheAddressOrTheNavigation() throws Exception {
		Intent intent = new Intent(context, PrefecturePage.class).putExtra("address", "http://127.0.0.1/zq/chess.html");
		PrefecturePage page = Robolectric.buildActivity(PrefecturePage.class, intent).setup().get();
		assertEquals("http://127.0.0.1/zq/chess.html", shadowOf(loadedWebView(page)).getLastLoadedUrl());

		// A second activity built from a bare intent, with no id and no address, so only the
		// fallback URL is left.
		page = Robolectric.buildActivity(PrefecturePage.class, new Intent(context, PrefecturePage.class)).setup().get();
		assertEquals(PrefecturePage.defaultUrl, shadowOf(loadedWebView(page)).getLastLoadedUrl());
	}

	@Test
	public void collectsTheShownPageOnce() throws Exception {
		PrefecturePage page = Robolectric.buildActivity(PrefecturePage.class,
				new Intent(context, PrefecturePage.class)).setup().get();
		WebView webView = loadedWebView(page);
		// The client is told of the navigation, canGoBack is set as a real navigation would leave
		// it, and then the title arrives. For example, the title 坦克大战_星游 must show in the header
		// as 坦克大战专区-星游.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/zq/tank.html");
		shadowOf(webView).setCanGoBack(true);
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "坦克大战_星游");
		assertEquals("坦克大战专区-星游", ((TextView) page.findViewById(R.id.tv_prefecture_title)).getText().toString());

		// The first click stores the (header title, URL) pair. The second click finds the pair
		// already there and toasts instead of adding, so exactly one favourite remains.
		page.findViewById(R.id.iv_prefecture_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(FavoriteStore.getInstance(context).isNotFavorite("坦克大战专区-星游", "http://127.0.0.1/zq/tank.html"));

		page.findViewById(R.id.iv_prefecture_collect).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(FavoriteStore.getInstance(context).getFavoritesType1().size() == 1);
	}

	@Test
	public void afterGoingBackTheShownPageIsCollectedWithItsAddress() throws Exception {
		PrefecturePage page = Robolectric.buildActivity(PrefecturePage.class,
				new Intent(context, PrefecturePage.class)).setup().get();
		WebView webView = loadedWebView(page);
		// the shadow keeps no history of its own: each page shown is entered by hand
		shadowOf(webView).pushEntryToHistory(PrefecturePage.defaultUrl);
		// The history ends as default, tank, chess, and goBack moves it to tank. The title that
		// arrives next must therefore be saved with the tank address, not with chess, the last URL
		// handed to the client.
		for (String url : new String[] { "http://127.0.0.1/zq/tank.html", "http://127.0.0.1/zq/chess.html" }) {
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
			shadowOf(webView).pushEntryToHistory(url);
		}
		webView.goBack();
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "坦克大战_星游");

		page.findViewById(R.id.iv_prefecture_collect).performClick();
		assertFalse(FavoriteStore.getInstance(context).isNotFavorite("坦克大战专区-星游", "http://127.0.0.1/zq/tank.html"));
	}

	@Test
	public void theNavigationListsTheZonesAndATappedOneOpensItsGamesZone() throws Exception {
		// The navigation page is fetched over HTTP below, so the local server must be running
		// before the activity loads it.
		AppServer.start();
		PrefecturePage page = Robolectric.buildActivity(PrefecturePage.class,
				new Intent(context, PrefecturePage.class)).setup().get();
		WebView webView = loadedWebView(page);
		// Reads the HTML the WebView was pointed at and captures the href of the link whose text
		// is 三国霸业; find() fails the test if there is no such link.
		Matcher zone = Pattern.compile("href=\"([^\"]+)\">三国霸业<").matcher(get(shadowOf(webView).getLastLoadedUrl()));
		assertTrue(zone.find());

		// Following that link through the client must load it unchanged, and the zone page it
		// names must contain the expected description.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, zone.group(1));
		assertEquals(zone.group(1), shadowOf(webView).getLastLoadedUrl());
		assertTrue(get(zone.group(1)).contains("三国题材策略手游"));
	}

	/**
	 * Reads the whole response body as UTF-8. It is package-private static so PrivacyActivityTest
	 * can reuse it.
	 */
	static String get(String url) throws Exception {
		return new String(StreamUtil.readBytes(new URL(url).openStream()), StandardCharsets.UTF_8);
	}
}
