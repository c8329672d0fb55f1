/*
 * Launches the app named by packageName through ApkInstaller.launchApp, on a separate thread when
 * started with start().
 */
package cn.lorvaria.phoneassist;

import android.content.Context;

import cn.lorvaria.phoneassist.gametools.ApkInstaller;

/**
 * Starts the installed tool app.
 */
class ToolStartThread extends Thread {

	private final String packageName;

	ToolStartThread(FindPage page, Context context, String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void run() {
		ApkInstaller.launchApp(packageName);
	}
}
