/*
 * Tests three custom view rules on a blank activity. CustomProgress builds its label during draw
 * from progress over max and a byte size in megabytes. MyStateListView raises shouldNotify for
 * certain touch moves and on lift, and clears it on a new press. ViewClickAnimator restores scale
 * and alpha before calling back once its animation has run.
 */
package cn.lorvaria.phoneassist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void downloadLabelShowsPercentOfMaxAndMegabytes() {
		CustomProgress progress = new CustomProgress(activity, null, android.R.attr.progressBarStyleHorizontal);
		progress.setMax(60);
		progress.setProgress(30);
		// 30 of 60 is 50%, and 1572864 bytes over 1048576 is exactly 1.5, giving "50%(1.5M)".
		progress.setCurrentSize(1572864);
		// The label is only set by draw, so the view is laid out to a size and drawn onto a bitmap
		// canvas first.
		progress.layout(0, 0, 300, 40);
		progress.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
		assertEquals("50%(1.5M)", progress.text);

		progress.setMax(3);
		progress.setProgress(2);
		progress.setCurrentSize(1234567);
		progress.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
		// 2 of 3 is 66.6%, shown as 66, so the percent is truncated. 1234567 / 1048576 ≈ 1.177 is
		// shown as 1.18, two decimals rounded.
		assertEquals("66%(1.18M)", progress.text);
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time and event time are the same, and meta state is 0; only action and position
		// matter here.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void stateListNotifiesOnMostlyVerticalRightwardMovesAndOnLift() {
		MyStateListView list = new MyStateListView(activity, null);
		list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
		assertFalse(list.shouldNotify());
		// A step to the right beyond the vertical scroll factor (64) that is still mostly vertical.
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 180, 200));
		assertTrue(list.shouldNotify());
		// Measured from the previous point, this step is 5 right and 100 down, and the flag is
		// off.
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 185, 300));
		assertFalse(list.shouldNotify());
		// A step of 115 right and 10 down is mostly horizontal, and the flag stays off.
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 310));
		assertFalse(list.shouldNotify());
		list.onTouchEvent(event(MotionEvent.ACTION_UP, 300, 310));
		assertTrue(list.shouldNotify());
		// A new press clears the flag the lift had set.
		list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		assertFalse(list.shouldNotify());
	}

	@Test
	public void clickAnimationRestoresTheViewThenCallsBack() {
		View button = new View(activity);
		activity.setContentView(button);
		View[] clicked = new View[1];
		// The array lets the lambda record the view it was given; the callback has not run when
		// animateClick returns.
		ViewClickAnimator.animateClick(button, v -> clicked[0] = v);
		assertEquals(null, clicked[0]);

		// Two seconds of main-looper time lets the animation finish and the callback run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(button, clicked[0]);
		assertEquals(1f, button.getScaleX(), 0f);
		assertEquals(1f, button.getScaleY(), 0f);
		assertEquals(1f, button.getAlpha(), 0f);
	}
}
