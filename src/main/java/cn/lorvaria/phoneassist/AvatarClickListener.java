package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.lorvaria.phoneassist.usermanager.UserInfoPage;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

/**
 * The user's avatar: opens the profile when someone is logged in, else the login page.
 */
class AvatarClickListener implements View.OnClickListener {

	private final Activity activity;

	AvatarClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean loggedIn = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).getInt("uid", -1) != -1;
		activity.startActivity(new Intent(activity, loggedIn ? UserInfoPage.class : UserLoginPage.class));
	}
}
