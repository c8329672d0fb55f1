/*
 * Walks the first-run guide to its last page and into the main page, then checks the about page
 * and the sign-up terms page, all in one Robolectric test. The guide records in the "phoneassist"
 * preferences that it has been seen.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.lorvaria.phoneassist.usermanager.UserRegistAgreePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide's pages to the main page, the about page, and the sign-up terms. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void guideEndsOnTheMainPageAboutAndTermsShow() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages; the looper is idled so that page settles before
		// its start button is clicked.
		pager.setCurrentItem(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		guide.findViewById(R.id.iv_start_weibo).performClick();
		// The default true makes this assertion fail if the flag was never written.
		assertFalse(guide.getSharedPreferences("phoneassist", 0).getBoolean("isFirstIn", true));
		assertEquals(MainPage_New.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		AboutUsNewActivity about = Robolectric.buildActivity(AboutUsNewActivity.class).setup().get();
		assertEquals("手机助手3.3.1", ((TextView) about.findViewById(R.id.about_us_dotaartifact_tv)).getText().toString());
		// The button copies the account name to the clipboard, which is read back through the
		// application's clipboard service.
		about.findViewById(R.id.btn_pref).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("exampleaccount", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		UserRegistAgreePage terms = Robolectric.buildActivity(UserRegistAgreePage.class).setup().get();
		// Only the opening clause of the terms is checked, two leading tabs included.
		assertTrue(((TextView) terms.findViewById(R.id.tv_login_regagreen)).getText().toString().startsWith("\t\t1.服务条款的确认和接纳"));
		// The continue button only has to finish the terms page.
		terms.findViewById(R.id.btn_reg_contic).performClick();
		assertTrue(terms.isFinishing());
	}
}
