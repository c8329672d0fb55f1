/*
 * Hosts the shop page with both queues replaced by a LocalNetwork that answers the prize, member
 * and money log requests. The page reads the login from uid in the phoneassist preferences. show
 * builds a fresh activity and fragment each time, so tests set uid before calling it, and view
 * needs show to have run. The record entry either opens the records screen or, with no login, the
 * login page.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.ExchangeRecordActivity;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The welfare tab's shop page: its three prizes, the gold of the user logged in and the records of
 * what the gold bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingExchangeFragmentTest {
	private LocalNetwork net;
	private SharedPreferences prefs;
	private AppCompatActivity host;
	private ShoppingExchangeFragment shop;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0);
		// Three prizes, in order, fill tv_prize0 to tv_prize2.
		net.answer("m=Duiba&a=prize", "[{title:'Q币10元',litpic:null},{title:'话费20元',litpic:null},{title:'游戏周边',litpic:null}]");
		net.answer("m=member&a=getMemberView", "{money:120}");
		// One money log entry, so the records list has exactly one row.
		net.answer("m=task&a=getMyMoneylog", "{data:[{title:'兑换Q币10元',money:'-100',addtime:'2020-05-01 10:00:00'}]}");
	}

	private View view(int id) {
		return shop.getView().findViewById(id);
	}

	private void show() {
		host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		shop = new ShoppingExchangeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
	}

	@Test
	public void thePrizesShowAndTheGoldOnlyForTheUserLoggedIn() throws Exception {
		prefs.edit().putInt("uid", 7).commit();
		show();
		TextView prize = (TextView) view(R.id.tv_prize2);
		// Waits on the last prize, then checks the first, so all three are filled.
		LocalNetwork.idleUntil(() -> "游戏周边".contentEquals(prize.getText()));
		assertEquals("Q币10元", ((TextView) view(R.id.tv_prize0)).getText().toString());

		// The tests call setUserVisibleHint(true) to make the page read the login and ask for the
		// gold.
		shop.setUserVisibleHint(true);
		TextView gold = (TextView) view(R.id.goldnum);
		// Gold shows as the label followed by money from the member answer, 120.
		LocalNetwork.idleUntil(() -> "金币120".contentEquals(gold.getText()));
		assertEquals(View.VISIBLE, view(R.id.rl_info).getVisibility());

		prefs.edit().putInt("uid", -1).commit();
		// With uid -1 the same call hides the info row at once, with no request to wait for.
		shop.setUserVisibleHint(true);
		assertEquals(View.GONE, view(R.id.rl_info).getVisibility());
		view(R.id.exchange_record).performClick();
		assertEquals(UserLoginPage.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theRecordEntryListsWhatTheGoldBought() throws Exception {
		prefs.edit().putInt("uid", 7).commit();
		show();
		view(R.id.exchange_record).performClick();
		// The started intent is passed on to build ExchangeRecordActivity, as if it had opened.
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ExchangeRecordActivity.class.getName(), open.getComponent().getClassName());

		ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class, open).setup().get();
		ListView list = (ListView) records.findViewById(R.id.exchange_record_list);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		// A row built with a FrameLayout parent shows title and time as sent, and the money with a
		// gold suffix.
		View row = list.getAdapter().getView(0, null, new FrameLayout(records));
		assertEquals("兑换Q币10元", ((TextView) row.findViewById(R.id.tv_record_title)).getText().toString());
		assertEquals("-100金币", ((TextView) row.findViewById(R.id.tv_record_money)).getText().toString());
		assertEquals("2020-05-01 10:00:00", ((TextView) row.findViewById(R.id.tv_record_time)).getText().toString());
	}
}
