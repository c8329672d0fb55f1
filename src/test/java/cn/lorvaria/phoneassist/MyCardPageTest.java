/*
 * Tests the card box page for uid 7, stored with auto-login in the "phoneassist" preferences.
 * fromFindTab hosts FindFragment in a bare AppCompatActivity, clicks its gift entry and returns
 * the intent it started, so the page gets exactly the extras the tab passes. One test lists two
 * cards and deletes the first through the long-press menu and a confirmation. The other shows the
 * invalid_key message when the list answer carries errcode -2.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.fragment2.FindFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的礼包: the cards of the user logged in, opened from the "find" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardPageTest {
	private LocalNetwork net;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		// Uid 7 is the value that appears in the request keys registered below.
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit()
				.putInt("uid", 7).putBoolean("isAutoLogin", true).commit();
	}

	/** The intent that the "find" tab's gift-card entry starts for the user logged in. */
	private Intent fromFindTab() {
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		FindFragment find = new FindFragment();
		// commitNow attaches the fragment at once, so getView is non-null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
		find.getView().findViewById(R.id.tv_my_gift).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MyCardPage.class.getName(), open.getComponent().getClassName());
		return open;
	}

	private static String card(int id, String title, String number) {
		// Builds one lenient-JSON card with fid 31 and an empty icon, for example card(11, "新手卡",
		// "XS-001").
		return "{id:'" + id + "',fid:'31',ftitle:'" + title + "',number:'" + number + "',icon:''}";
	}

	@Test
	public void theCardsAreListedAndADeletedCardLeavesTheList() throws Exception {
		net.answer("a=cardbox&uid=7&page=1&kstate=4",
				"{next:false,data:[" + card(11, "新手卡", "XS-001") + "," + card(12, "礼包卡", "LB-002") + "]}");
		// The delete answer is registered before the page exists, so it is ready whenever the
		// confirmation sends the request.
		net.answer("a=cardboxdele&uid=7&id=11", "{result:true}");
		MyCardPage page = Robolectric.buildActivity(MyCardPage.class, fromFindTab()).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mycard_gift_list_view);
		LocalNetwork.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.loading_tishi).getVisibility());
		assertEquals(2, list.getCount());
		// The row is built fresh, so any FrameLayout serves as its parent.
		View row = list.getAdapter().getView(0, null, new FrameLayout(page));
		assertEquals("XS-001", ((TextView) row.findViewById(R.id.giftno_list_item_cardNo_text)).getText().toString());

		// Long press: the menu's second item deletes, after a confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		// Index 1 is the menu's second item; the positive button then confirms the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row leaves the list as soon as the main looper idles, going from 2 to 1, and only
		// then is the success toast awaited.
		assertEquals(1, list.getCount());
		LocalNetwork.idleUntil(() -> "礼包卡号删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// net.urls records the full URL of every request sent.
		assertTrue(net.urls.contains("http://ka.appstore.example/index.php?m=apizhushou&a=cardboxdele&uid=7&id=11"));
	}

	@Test
	public void anExpiredLoginShowsWhyNoCardsAreListed() throws Exception {
		net.answer("a=cardbox&uid=7&page=1&kstate=4", "{next:false,errcode:-2,msg:'登录过期',data:[]}");
		MyCardPage page = Robolectric.buildActivity(MyCardPage.class, fromFindTab()).setup().get();
		View none = page.findViewById(R.id.mycard_none_result_layout);
		LocalNetwork.idleUntil(() -> none.getVisibility() == View.VISIBLE);
		// With errcode -2, the result text shows the invalid_key string, and the list stays GONE.
		assertEquals(page.getString(R.string.invalid_key),
				((TextView) page.findViewById(R.id.tv_data_result)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.mycard_gift_list_view).getVisibility());
	}
}
