/*
 * Drives GiftListAdapter2 row by row: binding, the more button, the tao request, and the claim
 * path through login, phone binding and the GtDialog captcha. setUp installs a LocalNetwork as the
 * app's request queue. It also parses two gifts: the first has status 0 and a 45% proportion, the
 * second status 1 and '--'. bind makes and binds a holder on a detached FrameLayout. The tests
 * click the holder's buttons and use LocalNetwork.idleUntil to wait for toasts or dialogs.
 * net.answer is given a URL part and a reply, and net.urls is read for the requested URLs.
 */
package cn.lorvaria.phoneassist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.LorvariaH5DetailActivity;
import cn.lorvaria.phoneassist.H5.common.GiftData;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.geetest.sdk.GtDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftListAdapter2Test {
	private AppCompatActivity activity;
	private GiftListAdapter2 adapter;
	private LocalNetwork net;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Gson's fromJson reads leniently, which accepts the unquoted keys and single-quoted
		// values. The second gift has no reward.
		List<GiftData> gifts = new Gson().fromJson("["
				+ "{aid:21,did:7,dname:'消消乐',title:'新手礼包',reward:'金币x100',proportion:'45%',status:0,ksum:3},"
				+ "{aid:22,did:8,dname:'跑酷',title:'豪华礼包',proportion:'--',status:1,ksum:1}]",
				new TypeToken<List<GiftData>>() {
				}.getType());
		adapter = new GiftListAdapter2(gifts, activity);
	}

	private GiftListAdapter2.GiftViewHolder bind(int position) {
		// View type 0 and a detached FrameLayout are all onCreateViewHolder gets here; the parent
		// is never attached to a window.
		GiftListAdapter2.GiftViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
		adapter.onBindViewHolder(holder, position);
		return holder;
	}

	/**
	 * Searches depth first, root included, and returns the first view of the given type, or null
	 * if there is none. It reaches the captcha's first EditText and Button, which the tests
	 * address by type only.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the captcha as a logged-in user with a bound phone and returns the shown dialog. */
	private GtDialog openCaptcha(GiftListAdapter2.GiftViewHolder holder) throws Exception {
		// uid 5 with bindPhone 1 in the phoneassist preferences gets past the login and phone
		// checks; the claim test shows what happens with each missing.
		activity.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 5).putInt("bindPhone", 1).commit();
		holder.playButton.performClick();
		LocalNetwork.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GtDialog);
		return (GtDialog) ShadowDialog.getLatestDialog();
	}

	/** The four-digit code the captcha shows. */
	private static String shownCode(Dialog dialog) {
		// Relies on GtDialog's layout: the code is the second child of the first view in the
		// dialog's content.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		return ((TextView) layout.getChildAt(1)).getText().toString();
	}

	@Test
	public void statusPicksTheButtonAndProportionFillsTheBar() {
		GiftListAdapter2.GiftViewHolder open = bind(0);
		assertEquals(View.VISIBLE, open.playButton.getVisibility());
		assertEquals(View.GONE, open.taoButton.getVisibility());
		assertEquals(45, open.progressBar.getProgress());
		assertEquals("查看更多礼包(3)", open.moreButton.getText().toString());

		// a recycled holder keeps the bar of its earlier row when the proportion is not a number
		adapter.onBindViewHolder(open, 1);
		assertEquals(View.GONE, open.playButton.getVisibility());
		assertEquals(View.VISIBLE, open.taoButton.getVisibility());
		assertEquals(45, open.progressBar.getProgress());

		open.moreButton.performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(LorvariaH5DetailActivity.class.getName(), more.getComponent().getClassName());
		// After the rebind to row 1, the aid extra carries that gift's did, 8, not its aid 22.
		assertEquals(8, more.getIntExtra("aid", 0));
		assertTrue(more.getBooleanExtra("formgift", false));
	}

	@Test
	public void taoShowsTheThreeNumbersOnlyWhenStatusIsOne() throws Exception {
		GiftListAdapter2.GiftViewHolder holder = bind(1);
		// A status 0 answer must end in the failure toast rather than a card dialog.
		net.answer("taohao?aid=22", "{status:0,data:[]}");
		holder.taoButton.performClick();
		LocalNetwork.idleUntil(() -> "淘号失败, 请检查是否短时间内连续淘号.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("淘号失败, 请检查是否短时间内连续淘号.", ShadowToast.getTextOfLatestToast());
		// net.urls.get(0) is that first, failed tao request, and it must carry the gamedogkey
		// parameter.
		assertTrue(net.urls.get(0).contains("&gamedogkey="));

		net.answer("taohao?aid=22", "{status:1,data:[{number:'A1'},{number:'A2'},{number:'A3'}]}");
		holder.taoButton.performClick();
		// The wait is for card3, not for any dialog, so it ends only when the three-number dialog
		// is up.
		LocalNetwork.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.card3) != null);
		Dialog cards = ShadowDialog.getLatestDialog();
		assertEquals("A1", ((TextView) cards.findViewById(R.id.card1)).getText().toString());
		assertEquals("A3", ((TextView) cards.findViewById(R.id.card3)).getText().toString());
	}

	@Test
	public void claimAsksForLoginThenPhoneThenTheCaptcha() throws Exception {
		GiftListAdapter2.GiftViewHolder holder = bind(0);
		// With no uid stored, the click starts UserLoginPage. With uid 5 but bindPhone 0, it
		// starts UserBindPhone.
		holder.playButton.performClick();
		assertEquals(UserLoginPage.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 5).putInt("bindPhone", 0).commit();
		holder.playButton.performClick();
		assertEquals(UserBindPhone.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Neither refused step may send a request.
		assertTrue(net.urls.isEmpty());
	}

	@Test
	public void solvedCaptchaClaimsTheCardAndShowsItsDecodedNumber() throws Exception {
		GiftListAdapter2.GiftViewHolder holder = bind(0);
		GtDialog captcha = openCaptcha(holder);
		// The answer is registered before the captcha is solved, so it is in place when the claim
		// request goes out.
		net.answer("linghao?", "{stater:'1',number:'Q0FSRC0xMjM='}");

		// Typing the shown code back solves the captcha.
		find(captcha.getWindow().getDecorView(), EditText.class).setText(shownCode(captcha));
		find(captcha.getWindow().getDecorView(), Button.class).performClick();
		LocalNetwork.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_code) != null);

		String url = net.urls.get(0);
		// The claim URL must carry aid 21, uid 5, the captcha's validation and a sign of 32
		// lowercase hex digits.
		assertTrue(url, url.contains("&aid=21") && url.contains("&uid=5") && url.contains("&geetest_validate="));
		assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}.*"));
		Dialog result = ShadowDialog.getLatestDialog();
		// The result dialog's txt_code must show the card text the test expects for the registered
		// number field.
		assertEquals("CARD-123", ((TextView) result.findViewById(R.id.txt_code)).getText().toString());
	}

	@Test
	public void wrongCaptchaAnswerClaimsNothing() throws Exception {
		GiftListAdapter2.GiftViewHolder holder = bind(0);
		GtDialog captcha = openCaptcha(holder);
		// Any code other than the shown one is wrong; 1111 is used only when the shown code
		// happens to be 0000.
		String wrong = shownCode(captcha).equals("0000") ? "1111" : "0000";

		find(captcha.getWindow().getDecorView(), EditText.class).setText(wrong);
		find(captcha.getWindow().getDecorView(), Button.class).performClick();
		// A single idle is enough because the wrong answer is checked locally: the captcha closes,
		// a toast appears and net.urls stays empty.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(captcha.isShowing());
		assertEquals("正在提取卡号失败...验证码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(net.urls.isEmpty());
	}
}
