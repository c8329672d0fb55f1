/*
 * Login is one round trip: login() checks both fields, builds the URL with URL-encoded values and
 * sends it while a progress dialog shows. The answer is read into a status array, and only status
 * 1 leads to onLoginSuccess, which stores the session, copies cookies, sets the comment account
 * and closes. Any other status, or a network error, shows a toast and leaves the page open for
 * another try.
 */
package cn.lorvaria.phoneassist.usermanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * Sign-in with account and password through the pass server's login request
 * (NetAddress.getUserLogin, read by NetAddress.getUserLoginData). On success the session goes into the
 * "phoneassist" prefs where LoginManager and the pages read it, the client's session cookies into
 * MainApplication.cookieStore and the user into the comment account; cn.lorvaria.LOGIN is broadcast and
 * the page finishes with result code 20, on which the callers that wait for it check the login again.
 */
public class UserLoginPage extends Activity {

	/**
	 * Passed to setResult on success; the callers that wait for the login test for this value, so
	 * both sides must stay in step.
	 */
	private static final int RESULT_LOGIN_OK = 20;

	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private LinearLayout backLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanage_login);

		usernameInput = (EditText) findViewById(R.id.usermanage_username);
		passwordInput = (EditText) findViewById(R.id.usermanage_passwd);
		loginButton = (Button) findViewById(R.id.usermanage_btn_login);
		backLayout = (LinearLayout) findViewById(R.id.lin_back);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String name = usernameInput.getText().toString().trim();
		// Unlike the name, the password is not trimmed, so spaces in it are kept.
		String password = passwordInput.getText().toString();
		if (name.equals("")) {
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.equals("")) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		String url;
		try {
			url = NetAddress.getUserLogin(new String[][] { { "username", URLEncoder.encode(name, "UTF-8") },
					{ "password", URLEncoder.encode(password, "UTF-8") } });
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this cannot occur in practice; it is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// The dialog is indeterminate and cancellable: back dismisses it, but the request still
		// runs and its listeners dismiss it again.
		progressDialog = ProgressDialog.show(this, null, "正在登录,请稍等...", true, true);
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				// { status, uid, message, secret }; status 1 is a successful login.
				Object[] result = NetAddress.getUserLoginData(response);
				if ((Integer) result[0] == 1) {
					// result[1] is the uid as a string, trimmed and then parsed, so it must hold
					// only digits; result[3] is stored as given.
					onLoginSuccess(name, Integer.valueOf(((String) result[1]).trim()), (String) result[3]);
				} else {
					Toast.makeText(UserLoginPage.this, (String) result[2], Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				Toast.makeText(UserLoginPage.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		// Each login must reach the server so that it sets fresh session cookies; a cached answer
		// would set none.
		request.setShouldCache(false);
		// queuecookie runs on MainApplication.httpClient, which keeps the session cookies the server sets.
		MainApplication.queuecookie.add(request);
	}

	private void onLoginSuccess(String name, int uid, String secret) {
		SharedPreferences.Editor editor = getSharedPreferences("phoneassist", MODE_PRIVATE).edit();
		editor.putInt("uid", uid);
		editor.putString("name", name);
		editor.putString("secret", secret);
		// 0 marks an account login; LoginManager writes 1 to 3 for the third-party ones.
		editor.putInt("from", 0);
		editor.putLong("logintime", System.currentTimeMillis());
		editor.putBoolean("isAutoLogin", true);
		// commit writes synchronously, so the session is stored before the broadcast below.
		editor.commit();

		// Cookies the login set on the requesting client are added to the app-wide store.
		for (Cookie cookie : MainApplication.httpClient.getCookieStore().getCookies()) {
			MainApplication.cookieStore.addCookie(cookie);
		}
		AccountInfo account = new AccountInfo();
		account.isv_refer_id = "" + uid;
		account.nickname = name;
		account.img_url = NetAddress.getUserInfoFace(uid);
		// The comment account is keyed by uid; both callbacks are empty, so the login neither
		// waits for this call nor checks it.
		CyanSdk.getInstance(this).setAccountInfo(account, new CallBack() {
			@Override
			public void success() {
			}

			@Override
			public void error(CyanException e) {
			}
		});

		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		sendBroadcast(new Intent().setAction("cn.lorvaria.LOGIN"));
		// The result must be set before finish() to reach the caller.
		setResult(RESULT_LOGIN_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause, so analytics count time on
		// this page.
		MobclickAgent.onPageStart("UserLoginPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserLoginPage");
		MobclickAgent.onPause(this);
	}
}
