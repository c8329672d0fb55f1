/*
 * Checks that UnstallActivity lists installed packages without the system flag, starts the system
 * uninstall for a chosen row, and drops that row once a package-removed broadcast arrives. app
 * builds the fake PackageInfo entries that ShadowPackageManager installs. labels reads each row's
 * name. idleUntilListed waits, sleeping between looper idles, until the list has an adapter.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnstallActivityTest {

	/**
	 * The label comes from nonLocalizedLabel, so no string resource is needed. flags decides
	 * between a system and a user app. The source paths point under /data/app.
	 */
	private static PackageInfo app(String packageName, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		return info;
	}

	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row on every call, so each label is
			// read from a freshly bound view.
			View row = adapter.getView(i, null, list);
			labels.add(((TextView) row.findViewById(R.id.app_name_text)).getText().toString());
		}
		return labels;
	}

	private static void idleUntilListed(ListView list) throws InterruptedException {
		// At most 2000 rounds of 10 ms, about 20 s, and then it returns without failing; a list
		// still without an adapter then fails in labels when getCount is called on null.
		for (int i = 0; i < 2000 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsUserAppsAndUninstallsOne() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.installPackage(app("com.example.alpha", "Alpha Game", 0));
		pm.installPackage(app("com.example.beta", "Beta Tool", 0));
		pm.installPackage(app("com.android.sysapp", "System App", ApplicationInfo.FLAG_SYSTEM));

		UnstallActivity activity = Robolectric.buildActivity(UnstallActivity.class,
				new Intent(context, UnstallActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.installed_app_list_view);
		idleUntilListed(list);

		assertEquals("应用卸载", ((TextView) activity.findViewById(R.id.title_img_view)).getText().toString());
		List<String> labels = labels(list);
		assertTrue(labels.contains("Alpha Game"));
		assertTrue(labels.contains("Beta Tool"));
		assertFalse(labels.contains("System App"));

		int alpha = labels.indexOf("Alpha Game");
		// The row's uninstall button must start ACTION_DELETE with a package: URI naming that
		// row's package.
		list.getAdapter().getView(alpha, null, list).findViewById(R.id.uninstall_app_btn).performClick();
		Intent uninstall = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.alpha"), uninstall.getData());

		// The system removes the package and says so.
		pm.deletePackage("com.example.alpha");
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
		// Idling delivers the broadcast on the main looper; only after that is the list read
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		labels = labels(list);
		assertFalse(labels.contains("Alpha Game"));
		assertTrue(labels.contains("Beta Tool"));
	}
}
