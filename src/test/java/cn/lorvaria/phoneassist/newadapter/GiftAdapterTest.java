/*
 * Tests GiftAdapter rows built from gifts parsed with Gson. Each row holds four alternative
 * buttons, and shownButton checks that at most one is visible and returns its id. gift builds
 * every field from its aid, so the intents in the second test can be traced back to a row. The
 * first test maps statuses 0, -2, -3 and 1 to the four buttons and checks the coin price, also on
 * a recycled row. The second test checks that a button and a plain item click both start
 * ActivationCodeDetailPage with the gift's aid and icon.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static cn.lorvaria.phoneassist.newadapter.RowData.visibility;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.phoneassist.ActivationCodeDetailPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift list of a game: which of the four buttons a gift shows for its status, its coin price,
 * and that both the row and its button open the gift's page.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftAdapterTest {
	private static final int[] BUTTONS = { R.id.game_gift_item_btn, R.id.game_gift_item_btn_yellow,
			R.id.game_gift_item_btn_overtime, R.id.game_gift_item_btn_wait };
	private Activity activity;
	private ListView listView;
	private final List<AppGiftNoData> gifts = new ArrayList<AppGiftNoData>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new ListView(activity);
	}

	/**
	 * The icon URL and game name follow from aid. The reward is padded with spaces so trimming can
	 * be seen in the row.
	 */
	private void gift(int aid, int status, int money) {
		gifts.add(new Gson().fromJson("{'aid':" + aid + ",'icon':'http://127.0.0.1:1/g" + aid + ".png',"
				+ "'dname':'游戏" + aid + "','title':'新手礼包','reward':' 金币x100 ','status':" + status
				+ ",'money':" + money + "}", AppGiftNoData.class));
	}

	/** The one button that the row shows. */
	private static int shownButton(View row) {
		// Stays 0 when no button is visible. The assertion fails as soon as a second visible
		// button is found.
		int shown = 0;
		for (int id : BUTTONS) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				assertEquals("more than one button shown", 0, shown);
				shown = id;
			}
		}
		return shown;
	}

	@Test
	public void statusChoosesTheButtonAndMoneyThePrice() {
		gift(1, 0, 0);
		gift(2, -2, 50);
		gift(3, -3, 0);
		gift(4, 1, 0);
		GiftAdapter adapter = new GiftAdapter(activity, gifts, listView);

		View free = adapter.getView(0, null, listView);
		assertEquals(R.id.game_gift_item_btn, shownButton(free));
		assertEquals("游戏1", text(free, R.id.game_gift_item_name_tv));
		// The padded reward is expected to appear trimmed.
		assertEquals("金币x100", text(free, R.id.game_gift_item_reward));
		// With money 0, both the coin icon and its text are hidden.
		assertEquals(View.GONE, visibility(free, R.id.game_gift_item_gold));
		assertEquals(View.GONE, visibility(free, R.id.game_gift_item_gold_text));
		// The recycled row switches to the next gift's button and price.
		View paid = adapter.getView(1, free, listView);
		// Money 50 makes the gold field visible again on the reused view, showing 50.
		assertEquals(R.id.game_gift_item_btn_yellow, shownButton(paid));
		assertEquals(View.VISIBLE, visibility(paid, R.id.game_gift_item_gold));
		assertEquals("50", text(paid, R.id.game_gift_item_gold));
		assertEquals(R.id.game_gift_item_btn_overtime, shownButton(adapter.getView(2, null, listView)));
		assertEquals(R.id.game_gift_item_btn_wait, shownButton(adapter.getView(3, null, listView)));
	}

	@Test
	public void rowAndButtonOpenTheGiftPage() {
		gift(7, 0, 0);
		gift(8, -3, 0);
		GiftAdapter adapter = new GiftAdapter(activity, gifts, listView);
		// Setting the adapter on the list gives performItemClick rows to dispatch for.
		listView.setAdapter(adapter);

		adapter.getView(1, null, listView).findViewById(R.id.game_gift_item_btn_overtime).performClick();
		Intent fromButton = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivationCodeDetailPage.class.getName(), fromButton.getComponent().getClassName());
		assertEquals(8, fromButton.getIntExtra("aid", 0));
		assertEquals("http://127.0.0.1:1/g8.png", fromButton.getStringExtra("icon"));

		// Clicks position 0 with no view, which is expected to open gift 7's page.
		listView.performItemClick(null, 0, 0);
		Intent fromRow = shadowOf(activity).getNextStartedActivity();
		assertEquals(7, fromRow.getIntExtra("aid", 0));
		assertEquals("http://127.0.0.1:1/g7.png", fromRow.getStringExtra("icon"));
	}
}
