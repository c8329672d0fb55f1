/*
 * Checks MyDialogActivity's confirm button in its two modes. Without a data extra it opens the
 * usage-access settings screen, and with one it shows that text and only closes. Each test reads
 * the next started activity from the application's shadow.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDialogActivityTest {

	@Test
	public void confirmOpensUsageAccessSettings() {
		Application context = RuntimeEnvironment.getApplication();
		MyDialogActivity dialog = Robolectric.buildActivity(MyDialogActivity.class,
				new Intent(context, MyDialogActivity.class)).setup().get();

		// The dialog finishes after confirm in both modes, including when it also opens the
		// settings screen.
		dialog.findViewById(R.id.sure).performClick();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void givenMessageIsShownAndConfirmOnlyCloses() {
		Application context = RuntimeEnvironment.getApplication();
		MyDialogActivity dialog = Robolectric.buildActivity(MyDialogActivity.class,
				new Intent(context, MyDialogActivity.class).putExtra("data", "请先登录")).setup().get();

		assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.contain)).getText().toString());
		dialog.findViewById(R.id.sure).performClick();
		// Null means the confirm started no activity at all once a message was given.
		assertNull(shadowOf(context).getNextStartedActivity());
		assertTrue(dialog.isFinishing());
	}
}
