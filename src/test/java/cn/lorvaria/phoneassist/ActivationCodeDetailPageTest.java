/*
 * Opens ActivationCodeDetailPage with the intent that a card-list row starts, and checks the page
 * once LocalProxy has answered its queries with the bodies set up here. Tests wait with
 * LocalNetwork.idleUntil until the views reflect those answers. A test may add more answers, or a
 * new one for a query already answered, before or during its run. proxy.urls is read to show that
 * a request was never made.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.AppGiftNoDataAdapter;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 激活码详情: a gift card opened by its "aid" from a card list, answered by the app's servers
 * stood in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeDetailPageTest {
	private LocalProxy proxy;

	@Before
	public void setUp() throws Exception {
		// The card for aid 31 carries did 5, the id that the related-card query and the game query
		// use.
		proxy = new LocalProxy()
				.answer("m=apizhushou&a=view&aid=31", "{title:'新手卡',dateline:'2020-05-01',endline:'2020-06-01',"
						+ "introduction:'<p>进入游戏后兑换</p>',reward:'金币x100',operat:'星乐游戏',did:5,status:0,"
						+ "proportion:62,icon:'',packagename:'',versioncode:0}")
				.answer("m=apizhushou&a=lists&did=5&pageSize=5", "{next:false,data:[{aid:32,title:'进阶礼包',icon:'',"
						+ "proportion:10,beginline:'2020-06-01',endline:'2020-07-01',status:-2}]}")
				.answer("m=android&a=view&aid=5", "{id:5,name:'星河传说',title:'',type:1,token:'',icon:'',versions:'1.0',"
						+ "did:5,appkey:'',rank:'',versioncode:'',size:'',zt:false,ka:true,zq:'',typename:''}");
	}

	@After
	public void tearDown() {
		proxy.close();
	}

	/** The intent that a card list's row builds for the tapped card. */
	private Intent fromCardList() {
		// A row for card 31 goes through the real AppGiftNoDataAdapter, so the intent and its
		// extras are the ones the list builds.
		Activity cards = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(cards);
		List<AppGiftNoData> data = new ArrayList<AppGiftNoData>();
		data.add(new AppGiftNoData(31, "新手卡", "", "", "", "", "", 0, 0, 0, null, "", 0, "", 0));
		AppGiftNoDataAdapter adapter = new AppGiftNoDataAdapter(cards, data, list);
		list.setAdapter(adapter);
		// The clicked view is the adapter's own row, at position 0 with id 0.
		list.performItemClick(adapter.getView(0, null, new FrameLayout(cards)), 0, 0);
		Intent open = shadowOf(cards).getNextStartedActivity();
		// Fails at once if the row opens any other page.
		assertEquals(ActivationCodeDetailPage.class.getName(), open.getComponent().getClassName());
		return open;
	}

	private static String text(Activity page, int id) {
		// The id must name a TextView, or the cast throws.
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void aCardRowOpensItsDetailWithTheGameAndRelatedCards() throws Exception {
		ActivationCodeDetailPage page = Robolectric.buildActivity(ActivationCodeDetailPage.class, fromCardList())
				.setup().get();
		LinearLayout others = (LinearLayout) page.findViewById(R.id.other_code_layout);
		// Waits for both the related card row and the game title, which come from different
		// answers; the title is the game's name followed by a fixed suffix.
		LocalNetwork.idleUntil(() -> others.getChildCount() == 1
				&& "星河传说激活码".equals(text(page, R.id.activation_code_title_tv)));
		assertEquals(View.GONE, page.findViewById(R.id.gidt_detail_progress).getVisibility());
		assertEquals("新手卡", text(page, R.id.code_title_tv));
		// proportion 62 is shown both as text with a percent sign and as the bar's progress.
		assertEquals("62%", text(page, R.id.code_proportion_value_tv));
		assertEquals(62, ((ProgressBar) page.findViewById(R.id.code_proportion_pbar)).getProgress());
		assertEquals("星乐游戏", text(page, R.id.code_company_value_tv));
		// This field shows the card's endline, not its dateline.
		assertEquals("2020-06-01", text(page, R.id.gift_usetime_value_tv2));
		// status 0: the card can be claimed.
		assertEquals(View.VISIBLE, page.findViewById(R.id.get_code_btn).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.amoy_code_btn).getVisibility());
		// The related card (status -2) offers amoy and opens its own detail.
		View other = others.getChildAt(0);
		assertEquals("进阶礼包", ((TextView) other.findViewById(R.id.card_detail_item_tilte_tv)).getText().toString());
		assertEquals(View.VISIBLE, other.findViewById(R.id.amoy_number_relative_item_btn).getVisibility());
		// The related card's amoy button opens a detail page for aid 32 and finishes this page.
		other.findViewById(R.id.amoy_number_relative_item_btn).performClick();
		assertEquals(32, shadowOf(page).getNextStartedActivity().getExtras().getInt("aid"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void claimingNeedsALoginThenShowsTheCodeToCopy() throws Exception {
		ActivationCodeDetailPage page = Robolectric.buildActivity(ActivationCodeDetailPage.class, fromCardList())
				.setup().get();
		View get = page.findViewById(R.id.get_code_btn);
		LocalNetwork.idleUntil(() -> get.getVisibility() == View.VISIBLE);

		// Nobody logged in: the login page opens and no code is asked for.
		get.performClick();
		assertEquals(UserLoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Checked through the proxy's record of every query made.
		assertFalse(proxy.urls.toString().contains("a=linghao2"));

		// An answer is registered for uid 7. Then uid 7 is written under "uid" in the
		// "phoneassist" preferences (mode 0, private), which the page takes as the logged-in user.
		proxy.answer("m=apizhushou&a=linghao2&aid=31&uid=7", "{stater:'1',number:'XS-001'}");
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit().putInt("uid", 7).commit();
		get.performClick();
		LocalNetwork.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新手卡", ((TextView) dialog.findViewById(R.id.copy_number_name_tv)).getText().toString());
		assertEquals("XS-001", ((TextView) dialog.findViewById(R.id.copy_number_value_tv)).getText().toString());
		// The button stays unclickable while the code dialog is open, and becomes clickable again
		// once the code is copied.
		assertFalse(get.isClickable());

		dialog.findViewById(R.id.copy_number_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the code on the clipboard and closes the dialog.
		assertEquals("XS-001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(dialog.isShowing());
		assertTrue(get.isClickable());
	}

	@Test
	public void amoyShowsTheOneCodeGivenOut() throws Exception {
		// Replaces the card answer with one of status -2, which offers amoy, and adds a taohao
		// answer for the amoy request.
		proxy.answer("m=apizhushou&a=view&aid=31", "{title:'新手卡',dateline:'2020-05-01',endline:'2020-06-01',"
				+ "introduction:'',reward:'',operat:'星乐游戏',did:5,status:-2,proportion:100,icon:'',packagename:'',versioncode:0}")
				.answer("m=apizhushou&a=taohao&aid=31", "{status:1,data:[{number:'TH-01'}]}");
		ActivationCodeDetailPage page = Robolectric.buildActivity(ActivationCodeDetailPage.class, fromCardList())
				.setup().get();
		View amoy = page.findViewById(R.id.amoy_code_btn);
		LocalNetwork.idleUntil(() -> amoy.getVisibility() == View.VISIBLE);
		amoy.performClick();
		LocalNetwork.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog shows the single number in the taohao data list.
		assertEquals("TH-01", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.copy_number_value_tv))
				.getText().toString());
	}
}
