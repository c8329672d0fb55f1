/*
 * Wraps the system usage-stats service: it checks whether the usage-access settings screen exists
 * and whether access has been granted, opens that screen, and names the package used most
 * recently. The package and usage-stats managers are static and set only by the first getInstance
 * call, so getInstance must first be called with a non-null context before
 * isUsageAccessSettingAvailable or getForegroundPackageName.
 */
package cn.lorvaria.phoneassist.gametools;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class UsageStatsHelper {
	private static UsageStatsHelper instance;
	private static PackageManager packageManager;
	private static UsageStatsManager usageStatsManager;
	public static UsageStatsHelper getInstance(Context context) {

		// Later calls ignore their context. A first call with null leaves both managers null for
		// as long as the class stays loaded, and below SDK 21 usageStatsManager stays null as
		// well.
		if (instance == null) {
			instance = new UsageStatsHelper();
			if (context == null)
				return  instance;
			packageManager = context.getApplicationContext().getPackageManager();
			/*
			 * UsageStatsManager only exists as of SDK 21.
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(
						Context.USAGE_STATS_SERVICE);
		}
		return instance;
	}
	public boolean isUsageAccessSettingAvailable() {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity resolves the usage-access settings action.
		return list.size() > 0;
	}
	
	@SuppressWarnings("ResourceType")
	public boolean hasUsageStatsPermission(Context context) {
		long now = System.currentTimeMillis();
		// "usagestats" is the value of Context.USAGE_STATS_SERVICE; the annotation silences the
		// lint check on the bare string.
		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(
				"usagestats");
		
		List<UsageStats> statsList = usageStatsManager.queryUsageStats(
				UsageStatsManager.INTERVAL_BEST, 0L, now);
		// Queries all history from the epoch; the service returns an empty list to an app without
		// usage access, so a non-empty list is taken as proof that access is granted.
		return statsList != null && !statsList.isEmpty();
	}
	public void openUsageAccessSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// Starting an activity from a context that is not an Activity requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public String getForegroundPackageName(Context context) {
		String currentTopPackage = "";
		// We need to query the stats for a certain range, go 10 minutes into
		// the past.
		long now = System.currentTimeMillis();
		final List<UsageStats> stats = usageStatsManager.queryUsageStats(
				UsageStatsManager.INTERVAL_BEST, now - 10 * 60 * 1000 /* 10 minutes ago */, now);

		if (stats == null || stats.isEmpty())
			return null;

		// The lastTimeUsed of the UsageStat object reflects the last time it
		// was in the foreground.
		SortedMap<Long, UsageStats> runningTask = new TreeMap<>();

		for (final UsageStats usageStats : stats) {
			// Keyed by last-use time, so lastKey is the most recent: A used at 1000 and B at 2000
			// yields B. Entries with equal times overwrite each other, and the later one in
			// iteration order wins.
			runningTask.put(usageStats.getLastTimeUsed(), usageStats);
		}

		if (!runningTask.isEmpty())
			currentTopPackage = ((runningTask.get(runningTask.lastKey()))
					.getPackageName());

		return currentTopPackage;
	}
}
