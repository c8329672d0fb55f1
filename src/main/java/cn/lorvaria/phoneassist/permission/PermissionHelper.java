package cn.lorvaria.phoneassist.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * Runtime permission requests of an activity through AndPermission, and the way to the app's
 * permission settings when the user has refused some for good.
 */
public class PermissionHelper {
	private final Activity activity;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Asks for the permissions; granted gets the list when all are given, denied the refused ones
	 * otherwise.
	 */
	public void request(Action<List<String>> granted, Action<List<String>> denied, String... permissions) {
		AndPermission.with(activity)
				.runtime()
				.permission(permissions)
				.onGranted(granted)
				.onDenied(denied)
				.start();
	}

	/**
	 * Names the refused permissions and offers to open the app's permission settings.
	 */
	public void showSetting(List<String> deniedPermissions) {
		List<String> names = Permission.transformText(activity, deniedPermissions);
		new AlertDialog.Builder(activity)
				.setTitle("权限申请")
				.setMessage("请在设置中允许以下权限：" + TextUtils.join("、", names))
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AndPermission.with(activity).runtime().setting().start();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
