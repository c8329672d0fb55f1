/*
 * Exercises FindFragment, the find tab, with the LocalNetwork queue used for both data and image
 * requests. Login state lives in the "phoneassist" shared preferences, where a stored uid with
 * isAutoLogin false is cleared to -1 when the tab is created. The update badge combines three
 * sources: installed packages visible to the launcher, the server's checkupdate list, and the
 * ignored-update rows stored with xUtils DbUtils. The settings test shows that turning auto login
 * off in SettingActivity leads to a logout the next time the tab is made.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.SettingActivity;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "find" tab: the login row and the count of games that have an update.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
	private LocalNetwork net;
	private Context context;
	private AppCompatActivity host;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		// Image requests share the same local queue, so icons the tab loads do not go out to a
		// real network.
		MainApplication.imageQueue = net.queue;
	}

	private FindFragment show() {
		host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		FindFragment find = new FindFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
		return find;
	}

	/** A game installed with a launcher entry, as the update check lists them. */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	@Test
	public void withoutAutoLoginTheStoredUserIsLoggedOut() {
		SharedPreferences prefs = context.getSharedPreferences("phoneassist", 0);
		// commit writes synchronously, so the values are in place when the fragment reads them on
		// creation.
		prefs.edit().putInt("uid", 7).putBoolean("isAutoLogin", false).commit();
		FindFragment find = show();
		assertEquals(-1, prefs.getInt("uid", 0));
		assertEquals("点击登录", ((TextView) find.getView().findViewById(R.id.yidenglu)).getText().toString());
		assertEquals(View.GONE, find.getView().findViewById(R.id.tv_logout).getVisibility());

		// While logged out, the gift row sends the user to UserLoginPage.
		find.getView().findViewById(R.id.tv_my_gift).performClick();
		assertEquals(UserLoginPage.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUpdateBadgeCountsInstalledGamesWithANewerVersionThatAreNotIgnored() throws Exception {
		install("com.example.a", 1);
		install("com.example.b", 1);
		install("com.example.c", 1);
		DbUtils.create(context).save(new IgnoreUpdateData(2, "com.example.b"));
		// Worked case: a is installed at 1 and offered at 2, so it counts. b is also newer but was
		// ignored at version 2. d is not installed. The badge shows 1, updateList holds a and
		// ignoredUpdateList holds b.
		net.answer("m=android&a=checkupdate", "[{appkey:'com.example.a',versioncode:2,title:'A'},"
				+ "{appkey:'com.example.b',versioncode:2,title:'B'},{appkey:'com.example.d',versioncode:2,title:'D'}]");
		FindFragment find = show();
		TextView badge = (TextView) find.getView().findViewById(R.id.icon_find_update);
		LocalNetwork.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// Both lists are static on FindFragment, so they hold the results of the latest check.
		assertEquals(1, FindFragment.updateList.size());
		assertEquals(1, FindFragment.ignoredUpdateList.size());
	}

	@Test
	public void theSettingsTurnAutoLoginOff() {
		SharedPreferences prefs = context.getSharedPreferences("phoneassist", 0);
		prefs.edit().putInt("uid", 7).putBoolean("isAutoLogin", true).commit();
		FindFragment find = show();
		find.getView().findViewById(R.id.rl_find_setting).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		CheckBox autoLogin = (CheckBox) settings.findViewById(R.id.cb_setting_auto_login);
		// The checkbox starts checked from the stored isAutoLogin true, and the click writes false
		// straight to the same preferences.
		assertTrue(autoLogin.isChecked());
		autoLogin.performClick();
		assertFalse(prefs.getBoolean("isAutoLogin", true));
		// The next time the tab is made, the user is logged out.
		show();
		assertEquals(-1, prefs.getInt("uid", 0));
	}
}
