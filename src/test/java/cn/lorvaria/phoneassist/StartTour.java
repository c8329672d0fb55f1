package cn.lorvaria.phoneassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import server.AppServer;

/**
 * The start (mvn -B test -Dtest=StartTour): runs the app from WelcomePage as the launcher opens
 * it, lets the splash pass to MainPage_New and opens its five tabs; each screen reached is printed
 * with the texts it shows and saved as target/screens/NAME.png. The app's servers are answered by
 * the stand-in on this machine (stubs/server). With -Dscreen=NAME it starts only that activity, as
 * `am start -n` would: from its manifest declaration, with an explicit intent and no extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {
	private static final int[] TABS = { R.id.rl_home, R.id.rl_game, R.id.rl_welfare, R.id.rl_gift, R.id.rl_find };
	private static final String[] TAB_NAMES = { "home", "games", "welfare", "gifts", "find" };

	@Test
	public void tour() throws Exception {
		AppServer.start();
		// Frames, and with them the splash's animation, run as the clock is moved on below.
		ShadowChoreographer.setPaused(true);
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty()) {
			screen(screen);
			return;
		}
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class, launcher).setup().get();
		run(300);
		show("1-WelcomePage", welcome);

		run(WelcomePage.MAX_WATTING_TIME);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainPage_New main = Robolectric.buildActivity(MainPage_New.class, next).setup().get();
		// The tab bar, looked up before the tabs' pages add views of the same ids.
		View[] tabs = new View[TABS.length];
		for (int i = 0; i < TABS.length; i++) {
			tabs[i] = main.findViewById(TABS[i]);
		}
		for (int i = 0; i < TABS.length; i++) {
			tabs[i].performClick();
			run(3000);
			show((i + 2) + "-MainPage_New-" + TAB_NAMES[i], main);
		}
	}

	/** Starts the activity that the manifest declares under this full or short class name. */
	private static void screen(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : declared) {
			if (info.name.equals(name) || info.name.endsWith("." + name)) {
				Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), info.name));
				Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
				run(3000);
				show(name.substring(name.lastIndexOf('.') + 1), activity);
				return;
			}
		}
		Assert.fail("The manifest declares no activity named " + name);
	}

	/** Runs the app's clock on, in steps, while the stand-in's answers come in on their threads. */
	private static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void show(String name, Activity activity) throws IOException {
		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(decor, texts);
		System.out.println("[screen " + name + "] " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
