// Stand-in for the Geetest captcha SDK's GtDialog (com.geetest.sdk), which no registry here serves.
// Shows a random code that the user must type back. Only a matching answer reports success, with the
// challenge and a validate/seccode pair made from it; a wrong answer reports failure, closing reports closeGt.
package com.geetest.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class GtDialog extends Dialog {

	public interface GtListener {
		void gtResult(boolean success, String result);

		void closeGt();
	}

	private final SdkInit sdkInit;
	private final String code;
	private GtListener listener;
	private boolean answered;

	public static GtDialog newInstance(SdkInit sdkInit) {
		return new GtDialog(sdkInit);
	}

	private GtDialog(SdkInit sdkInit) {
		super(sdkInit.getContext());
		this.sdkInit = sdkInit;
		this.code = String.format("%04d", new SecureRandom().nextInt(10000));
		setTitle("安全验证");

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 30, 40, 30);
		TextView tip = new TextView(getContext());
		tip.setText("请输入下方的验证码");
		layout.addView(tip);
		TextView codeView = new TextView(getContext());
		codeView.setText(code);
		codeView.setTextSize(28);
		codeView.setTextColor(Color.BLACK);
		codeView.setGravity(Gravity.CENTER);
		layout.addView(codeView);
		final EditText input = new EditText(getContext());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(input);
		Button submit = new Button(getContext());
		submit.setText("验证");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(input.getText().toString().trim());
			}
		});
		layout.addView(submit);
		setContentView(layout);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!answered && listener != null) {
					listener.closeGt();
				}
			}
		});
	}

	public void setGtListener(GtListener listener) {
		this.listener = listener;
	}

	/** Checks the typed answer, reports the result once and closes the dialog. */
	private void submit(String answer) {
		answered = true;
		dismiss();
		if (listener == null) {
			return;
		}
		if (!code.equals(answer) || sdkInit.getChallenge_id() == null) {
			listener.gtResult(false, "验证码错误");
			return;
		}
		try {
			String validate = md5(sdkInit.getChallenge_id() + answer);
			JSONObject result = new JSONObject();
			result.put("geetest_challenge", sdkInit.getChallenge_id());
			result.put("geetest_validate", validate);
			result.put("geetest_seccode", validate + "|" + sdkInit.getCaptcha_id());
			listener.gtResult(true, result.toString());
		} catch (JSONException e) {
			listener.gtResult(false, e.toString());
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
