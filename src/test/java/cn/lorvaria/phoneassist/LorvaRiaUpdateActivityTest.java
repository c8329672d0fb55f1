/*
 * Makes one installed package, at versionCode 1, visible to the app's package manager and launcher
 * queries. The checkupdate answer offers versioncode 2 under the same appkey. The first test
 * expects the update screen to list that package with its old version, new version, button text
 * and total size. The second test first saves the package into the ignore table and expects an
 * empty list.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An installed game (version 1.0) for which the server offers version 2.0.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvaRiaUpdateActivityTest {
	private LocalNetwork net;

	@Before
	public void setUp() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.xinghe";
		installed.versionCode = 1;
		installed.versionName = "1.0";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.nonLocalizedLabel = "星河传说";
		// installPackage makes the PackageInfo visible to queries made through the application's
		// PackageManager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = installed.packageName;
		launcher.activityInfo.name = installed.packageName + ".Main";
		// Also resolves the package as a launcher activity, for code that looks up apps through
		// ACTION_MAIN and CATEGORY_LAUNCHER.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

		// The appkey equals the installed packageName, so the server entry and the installed app
		// share one key.
		net = new LocalNetwork().answer("m=android&a=checkupdate", "[{\"appkey\":\"com.example.xinghe\","
				+ "\"title\":\"星河传说\",\"versions\":\"2.0\",\"versioncode\":2,\"size\":12.5,\"did\":7,\"zq\":\"\"}]");
		MainApplication.requestQueue = net.queue;
	}

	@Test
	public void anInstalledAppWithANewerVersionIsListed() throws Exception {
		LorvaRiaUpdateActivity page = Robolectric.buildActivity(LorvaRiaUpdateActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.update_list_view);
		// Pumps until the adapter holds the one row built from the answer.
		LocalNetwork.idleUntil(() -> list.getAdapter().getCount() == 1);

		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("星河传说", ((TextView) row.findViewById(R.id.app_name_text)).getText().toString());
		// The installed version is shown with a tab after the colon and a trailing dash, for
		// example "版本：\tV 1.0-".
		assertEquals("版本：\tV 1.0-", ((TextView) row.findViewById(R.id.app_version_text)).getText().toString());
		assertEquals("V2.0", ((TextView) row.findViewById(R.id.app_new_version)).getText().toString());
		assertEquals("更新", ((TextView) row.findViewById(R.id.update_app_btn)).getText().toString());
		// The size 12.5 from the answer is shown with two decimals, 12.50.
		assertEquals("12.50", ((TextView) page.findViewById(R.id.total_size)).getText().toString());
	}

	@Test
	public void anIgnoredAppIsNotListed() throws Exception {
		// The ignore entry goes into the same database, named by ImageLoadUtils.dbName, before the
		// page is built.
		DbUtils.create(RuntimeEnvironment.getApplication(), ImageLoadUtils.dbName)
				.saveBindingId(new IgnoreUpdateData(1, "com.example.xinghe"));

		// Starts from an empty list, so the wait below can tell when the page has received the
		// server's answer.
		MainApplication.appList = new ArrayList<AppItemData>();
		LorvaRiaUpdateActivity page = Robolectric.buildActivity(LorvaRiaUpdateActivity.class).setup().get();
		// the server's answer has been handed to the page once appList holds it
		LocalNetwork.idleUntil(() -> !MainApplication.appList.isEmpty());
		// One more idle runs the work posted after appList was filled, before the row count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, ((ListView) page.findViewById(R.id.update_list_view)).getAdapter().getCount());
	}
}
