/*
 * Checks the older gift list page against a local app server. Gifts for game 501 load into the
 * page adapter. A tap on the hint area goes to the login page when no uid is stored, and to my
 * cards after login. Claiming a gift on the activation-code page yields a code, and that code then
 * heads the my-cards list. Without network, the page shows a broken-network view inside its
 * content layout; the retry button reloads the list and removes that view.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.gametools.StreamUtil;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * A game's gifts on the older gift page: claimed from there, the code then shows in my cards; without
 * a login the login page comes first; without the network the broken-network view retries.
 */
@RunWith(RobolectricTestRunner.class)
public class GameForGiftListPageTest {
	/**
	 * Kept so tearDown can restore the shared queue, which the offline test replaces.
	 */
	private RequestQueue queue;

	@Before
	public void setUp() {
		// Starts the local server that answers the page's requests and the registration and login
		// calls made below.
		AppServer.start();
		queue = MainApplication.requestQueue;
	}

	@After
	public void tearDown() {
		MainApplication.requestQueue = queue;
	}

	/**
	 * Reads the whole response body as UTF-8 text.
	 */
	private static String get(String url) throws Exception {
		return new String(StreamUtil.readBytes(new URL(url).openStream()), StandardCharsets.UTF_8);
	}

	private static Intent starSea() {
		GameForGiftData game = new GameForGiftData();
		// The game id 501 is the did the gift list request carries, as the offline answer's match
		// string shows.
		game.setDid(501);
		game.setTitle("星海传说");
		game.setIcon("http://img1.appstore.example/icon/101.png");
		return new Intent(RuntimeEnvironment.getApplication(), GameForGiftListPage.class).putExtra("gameForGiftData", game);
	}

	/**
	 * Returns an empty list while the adapter is null, so idleUntil can poll it before the first
	 * load ends.
	 */
	private static List<String> gifts(GameForGiftListPage page) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; page.adapter != null && i < page.adapter.getCount(); i++) {
			titles.add(((AppGiftNoData) page.adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void aClaimedCodeShowsInMyCards() throws Exception {
		GameForGiftListPage page = Robolectric.buildActivity(GameForGiftListPage.class, starSea()).setup().get();
		idleUntil(() -> gifts(page).size() > 0);
		assertEquals("[豪华礼包, 新手礼包]", gifts(page).toString());
		assertEquals("星海传说", ((TextView) page.findViewById(R.id.app_name_text_in_giftlist_page)).getText().toString());

		// nobody logged in: my cards ask for the login first
		page.hintLayout.performClick();
		// No uid is stored yet, so the hint area opens the login page rather than my cards.
		assertEquals(UserLoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		get("http://pass.appstore.example/api2/reg/?json=1&username=gifter&password=secret1&email=");
		// A new account is registered, then logged in, to obtain a uid from the server's login
		// answer.
		int uid = new JSONObject(get("http://pass.appstore.example/index.php?m=api4&a=login&type=3&username=gifter"
				+ "&password=secret1")).getJSONObject("info").getInt("uid");
		// A uid stored in the phoneassist preferences counts as a login for the pages that follow.
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit().putInt("uid", uid).commit();

		// Row 1 is the newcomer gift (新手礼包), per the order asserted above.
		View row = page.adapter.getView(1, null, new FrameLayout(page));
		row.findViewById(R.id.game_gift_item_btn).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivationCodeDetailPage.class.getName(), detail.getComponent().getClassName());
		ActivationCodeDetailPage card = Robolectric.buildActivity(ActivationCodeDetailPage.class, detail).setup().get();
		View claim = card.findViewById(R.id.get_code_btn);
		// The claim button appears only after the card page has finished loading its details.
		idleUntil(() -> claim.getVisibility() == View.VISIBLE);
		claim.performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog copy = ShadowDialog.getLatestDialog();
		String code = ((TextView) copy.findViewById(R.id.copy_number_value_tv)).getText().toString();
		// A successful claim opens a copy dialog that shows the code; the code must not be empty.
		assertTrue(code, code.length() > 0);

		// With the uid now stored, the same hint area opens my cards.
		page.hintLayout.performClick();
		Intent cards = shadowOf(page).getNextStartedActivity();
		assertEquals(MyCardPage.class.getName(), cards.getComponent().getClassName());
		MyCardPage mine = Robolectric.buildActivity(MyCardPage.class, cards).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.mycard_gift_list_view);
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		View first = list.getAdapter().getView(0, null, new FrameLayout(mine));
		// The newest card is first, so its number must be the code just claimed.
		assertEquals(code, ((TextView) first.findViewById(R.id.giftno_list_item_cardNo_text)).getText().toString());
	}

	@Test
	public void withoutNetworkTheBrokenNetworkViewRetries() throws Exception {
		// This queue gets no answers until answer registers one, so the first load fails like a
		// missing network.
		LocalNetwork offline = new LocalNetwork();
		MainApplication.requestQueue = offline.queue;
		GameForGiftListPage page = Robolectric.buildActivity(GameForGiftListPage.class, starSea()).setup().get();
		idleUntil(() -> page.tipView != null && page.tipView.getParent() != null);
		// The broken-network view is placed inside the page's content layout.
		assertEquals(page.contentLayout, page.tipView.getParent());

		// Registers a one-gift reply for any request containing a=lists&did=501, so the retry
		// succeeds.
		offline.answer("a=lists&did=501", "{next:false,data:[{aid:301,shorttitle:'新手礼包',icon:'',proportion:50,"
				+ "endline:'2030-01-01',beginline:'2024-01-01',status:0,dname:'星海传说',reward:''}]}");
		page.tipView.findViewById(R.id.broken_net_refresh).performClick();
		idleUntil(() -> gifts(page).size() > 0);
		assertEquals("[新手礼包]", gifts(page).toString());
		// After the successful reload, the broken-network view is detached again.
		assertEquals(null, page.tipView.getParent());
	}
}
