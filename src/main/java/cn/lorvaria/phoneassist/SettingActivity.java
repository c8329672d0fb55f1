/*
 * Builds the settings screen: a back control, a checkbox stored as "isAutoLogin" in the private
 * "phoneassist" preferences, and a version label. Analytics page tracking starts in onResume and
 * ends in onPause.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lorvaria.phoneassist.gametools.VersionInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * 设置：自动登录开关（"isAutoLogin"，关闭后下次打开“发现”页时退出登录）与当前版本。
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		final SharedPreferences prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
		// Back only finishes the activity, because each toggle has already been saved.
		findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CheckBox autoLogin = (CheckBox) findViewById(R.id.cb_setting_auto_login);
		// Defaults to false, so the box is unchecked until the user turns it on.
		autoLogin.setChecked(prefs.getBoolean("isAutoLogin", false));
		// The listener is attached after setChecked, so loading the initial state is not written
		// back as a change.
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is on disk before the handler returns.
				prefs.edit().putBoolean("isAutoLogin", isChecked).commit();
			}
		});
		((TextView) findViewById(R.id.tv_setting_version)).setText("当前版本 " + VersionInfo.getVersionName(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the visit to pair
		// up.
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}
}
