/*
 * Both buttons go through send: the send-code button asks for an SMS code to the typed number, and
 * the submit button sends the stored uid and token with the number and code. Both answers are
 * judged the same way, and only a successful bind writes to the preferences and closes the page.
 */
package cn.lorvaria.phoneassist.usermanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

/**
 * Binds a mobile number to the logged-in account: the user asks for an SMS code, enters it and
 * binds. On success bindPhone is stored as 1 in the "phoneassist" preferences, which the coin
 * claims check, and the page closes.
 */
public class UserBindPhone extends Activity {
	private EditText phoneEdit;
	private EditText codeEdit;
	/**
	 * The same preferences the login writes: uid and token are read from them on each submit, and
	 * bindPhone is written into them.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bind_phone);
		preferences = getSharedPreferences("phoneassist", MODE_PRIVATE);
		phoneEdit = (EditText) findViewById(R.id.bind_phone_number);
		codeEdit = (EditText) findViewById(R.id.bind_phone_code);
		findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.bind_phone_send_code)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				// Only the trimmed length is checked: exactly 11 characters passes, while 10 or 12
				// stop here with a toast.
				if (phone.length() != 11) {
					ToastUtils2.showToast(UserBindPhone.this, "请输入正确的手机号");
					return;
				}
				send(NetAddress.getCodeRegiset(new String[][] { { "mobile", phone } }), false);
			}
		});
		((Button) findViewById(R.id.bind_phone_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				if (phone.length() != 11 || TextUtils.isEmpty(code)) {
					ToastUtils2.showToast(UserBindPhone.this, "请输入手机号和验证码");
					return;
				}
				// Values are appended to the bind URL as they are; with no stored login, uid goes
				// as -1.
				send(DataTypeMap.NetHeadURL.BindPhone + "&uid=" + preferences.getInt("uid", -1)
						+ "&token=" + preferences.getString("token", "") + "&mobile=" + phone
						+ "&code=" + code, true);
			}
		});
	}

	/**
	 * The server answers with "errcode" and "msg" on failure, and "result" true on success.
	 */
	private void send(String url, final boolean bind) {
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Success needs no errcode key and result true; an answer without result
					// fails, since optBoolean then gives false.
					if (!json.has("errcode") && json.optBoolean("result")) {
						if (bind) {
							// commit writes synchronously, so bindPhone is stored before finish()
							// closes the page.
							preferences.edit().putInt("bindPhone", 1).commit();
							ToastUtils2.showToast(UserBindPhone.this, "绑定成功");
							finish();
						} else {
							ToastUtils2.showToast(UserBindPhone.this, "验证码已发送");
						}
					} else {
						ToastUtils2.showToast(UserBindPhone.this, json.optString("msg", "操作失败，请重试"));
					}
				} catch (JSONException e) {
					// A body that is not JSON ends here with the generic failure toast.
					ToastUtils2.showToast(UserBindPhone.this, "操作失败，请重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley network or HTTP error for either request lands here.
				ToastUtils2.showToast(UserBindPhone.this, "网络连接失败，请检查网络");
			}
		});
		MainApplication.imageQueue.add(request);
	}
}
