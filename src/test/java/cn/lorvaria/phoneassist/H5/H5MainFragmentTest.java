/*
 * Checks H5MainFragment's two tabs. The hot tab's list exists after start, and the gift tab's list
 * is created on its first click. Switching hides one child fragment and shows the other. The
 * chosen tab's text is white and the other's is 0xFF118FE3. Both queues are replaced, but no
 * answers are registered, so the lists' requests never leave the test.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5MainFragmentTest {

	@Test
	public void tabsBuildTheirListOnceAndShowOnlyTheChosenOne() {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		H5MainFragment main = new H5MainFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
		activity.getSupportFragmentManager().executePendingTransactions();
		TextView hot = (TextView) main.getView().findViewById(R.id.gamedogh5_hot);
		TextView gift = (TextView) main.getView().findViewById(R.id.gamedogh5_gift);

		assertTrue(main.hotFragment instanceof BannerListFragment2);
		assertEquals(Color.WHITE, hot.getCurrentTextColor());
		assertEquals(0xFF118FE3, gift.getCurrentTextColor());

		gift.performClick();
		// Show and hide go through the child fragment manager, so its pending transactions are run
		// before isHidden is read.
		main.getChildFragmentManager().executePendingTransactions();
		assertTrue(main.giftFragment instanceof GiftListFragment2);
		assertTrue(main.hotFragment.isHidden());
		assertFalse(main.giftFragment.isHidden());
		assertEquals(Color.WHITE, gift.getCurrentTextColor());
		assertEquals(0xFF118FE3, hot.getCurrentTextColor());

		// Returning to the hot tab must reuse the same instance rather than build a second list.
		Object firstHot = main.hotFragment;
		hot.performClick();
		main.getChildFragmentManager().executePendingTransactions();
		assertSame(firstHot, main.hotFragment);
		assertFalse(main.hotFragment.isHidden());
		assertTrue(main.giftFragment.isHidden());
	}
}
