/*
 * Shows the about screen: a version line built from a string resource and the installed
 * versionName, a back row that closes the activity, and a button that copies a fixed account text
 * to the clipboard and then shows a toast. onResume and onPause report page start and end and
 * session resume and pause to Umeng analytics under the same page name.
 */
package cn.lorvaria.phoneassist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 *
 */
public class AboutUsNewActivity extends Activity {
	private LinearLayout backLayout;
	private TextView aboutText;
	private Button prefButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initViews();
	}
	
	private void initViews() {
		backLayout=(LinearLayout) findViewById(R.id.lin_back);
		aboutText=(TextView) findViewById(R.id.about_us_dotaartifact_tv);
		prefButton=(Button) findViewById(R.id.btn_pref);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		// Stays null if the package lookup fails, and string concatenation then appends the text
		// "null" to the label.
		String versionName=null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// E.g. with versionName "2.1" the text is the phone_game_helper string followed by "2.1".
		aboutText.setText(getString(R.string.phone_game_helper)+versionName);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsNewActivity.this.finish();
			}
		});
		
		prefButton.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// 得到剪贴板管理器  
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// "cardNo" is the clip's label; "exampleaccount" is the text that gets pasted.
					ClipData clip = ClipData.newPlainText("cardNo","exampleaccount");
					cmb.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText("exampleaccount");
				}
				ToastUtils2.showToast(AboutUsNewActivity.this, "已复制到剪贴板");
			}
		});
	}
	

	
	
	
	/**
	 * 友盟统计页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause for the page to be paired
		// in the statistics.
		MobclickAgent.onPageStart("AboutNewsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutNewsActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}

}
