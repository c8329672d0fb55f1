package cn.lorvaria.phoneassist;

import android.content.pm.IPackageDataObserver;
import android.util.Log;

/**
 * Told when the system has freed the app caches that requestFreeSpace asked for.
 */
class FreeStorageObserver extends IPackageDataObserver.Stub {

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {
		Log.d("CleanPage", "freeStorageAndNotify done: " + succeeded);
	}
}
