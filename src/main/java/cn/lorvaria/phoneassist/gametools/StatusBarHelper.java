package cn.lorvaria.phoneassist.gametools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import cn.lorvaria.phoneassist.R;

/**
 * Tints the status bar and the navigation bar of an activity's window with the app's dark primary
 * colour. Windows before Lollipop draw no bar backgrounds and stay as they are.
 */
public class StatusBarHelper {
	private final Window window;
	private final int tintColor;

	public StatusBarHelper(Activity activity) {
		window = activity.getWindow();
		tintColor = activity.getResources().getColor(R.color.colorPrimaryDark);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		drawBarBackgrounds();
		window.setStatusBarColor(enabled ? tintColor : Color.BLACK);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		drawBarBackgrounds();
		window.setNavigationBarColor(enabled ? tintColor : Color.BLACK);
	}

	private void drawBarBackgrounds() {
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}
}
