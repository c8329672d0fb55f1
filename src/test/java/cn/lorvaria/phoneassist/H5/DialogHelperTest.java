/*
 * Exercises the DialogHelper singleton's gift-code dialog and privacy dialog on a bare activity,
 * reading each shown dialog back through ShadowDialog.getLatestDialog. The gift dialog depends on
 * the result code. "1" shows the card with a copy button. "-4" and "-7" show fixed messages with
 * the button hidden. An unhandled code shows the card without the button. The privacy dialog
 * reports a refusal only on the second press of its refuse button.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
	private AppCompatActivity activity;

	@Before
	public void setUp() {
		// the helper is a process-wide singleton and keeps its refusal count
		DialogHelper.instance = null;
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/**
	 * Shows the dialog for a result code with a fixed card value and returns the dialog just
	 * shown.
	 */
	private Dialog giftDialog(String code) {
		DialogHelper.getInstance().showGiftDialog(activity, code, "KA-2020");
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void giftDialogShowsTheCardOrTheReasonByCode() {
		Dialog claimed = giftDialog("1");
		assertEquals("KA-2020", ((TextView) claimed.findViewById(R.id.txt_code)).getText().toString());
		// The sure button copies the card to the clipboard and confirms with a toast.
		claimed.findViewById(R.id.sure).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("KA-2020", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		Dialog ipLimit = giftDialog("-4");
		assertEquals("同ip一天只能领取3次", ((TextView) ipLimit.findViewById(R.id.txt_code)).getText().toString());
		assertEquals(View.GONE, ipLimit.findViewById(R.id.sure).getVisibility());

		Dialog soldOut = giftDialog("-7");
		assertTrue(((TextView) soldOut.findViewById(R.id.txt_code)).getText().toString()
				.matches("本时段号已经发完了,请在([1-9]|[1-5][0-9]|60)分钟后再领取!"));

		// "5" is none of the handled codes: the card is shown, but there is no copy button.
		Dialog unknown = giftDialog("5");
		assertEquals("KA-2020", ((TextView) unknown.findViewById(R.id.txt_code)).getText().toString());
		assertEquals(View.GONE, unknown.findViewById(R.id.sure).getVisibility());
	}

	@Test
	public void refusingThePrivacyTermsTakesTwoPresses() {
		final List<String> calls = new ArrayList<String>();
		DialogHelper.PrivacyCallback callback = new DialogHelper.PrivacyCallback() {
			@Override
			public void onAgree() {
				calls.add("agree");
			}

			@Override
			public void onRefuse() {
				calls.add("refuse");
			}
		};
		DialogHelper.getInstance().showPrivacyDialog(activity, callback);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// The first press of button7 only warns by toast; the callback is not called and the
		// dialog stays open.
		dialog.findViewById(R.id.button7).performClick();
		assertTrue(calls.isEmpty());
		assertTrue(dialog.isShowing());
		assertEquals("不同意将无法继续使用，如果再次点击将退出应用", ShadowToast.getTextOfLatestToast());
		// The second press calls onRefuse exactly once and dismisses the dialog.
		dialog.findViewById(R.id.button7).performClick();
		assertEquals(1, calls.size());
		assertEquals("refuse", calls.get(0));
		assertFalse(dialog.isShowing());

		DialogHelper.getInstance().showPrivacyDialog(activity, callback);
		// button8 on a newly shown dialog calls onAgree.
		ShadowDialog.getLatestDialog().findViewById(R.id.button8).performClick();
		assertEquals("agree", calls.get(1));
	}
}
