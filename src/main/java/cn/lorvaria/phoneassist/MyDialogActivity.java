/*
 * Shows a confirm/cancel dialog whose message comes from the "data" intent extra; without that
 * extra, the layout's own text stays. Confirming with no extra opens the system usage-access
 * settings through UsageStatsHelper, and otherwise both buttons just close the activity.
 * Implementing CancelAdapt excludes this activity from AndroidAutoSize screen adaptation.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;

import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

public class MyDialogActivity extends Activity implements CancelAdapt{
	private UsageStatsHelper manager;
	private TextView cancelButton;
	private TextView confirmButton;
	private String data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialogactivity);
		data = getIntent().getStringExtra("data");
		manager=UsageStatsHelper.getInstance(getApplicationContext());
		initView();
		initListener();
	}

	private void initListener() {
		confirmButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//跳转到默认系统界面
				if (data==null){
				  manager.openUsageAccessSettings(getApplicationContext());
				}
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		TextView messageText = (TextView) findViewById(R.id.contain);
		confirmButton = (TextView) findViewById(R.id.sure);
		cancelButton = (TextView) findViewById(R.id.cancle);
		if (data!=null){
			messageText.setText(data);
		}
	}
	@Override
  protected void onResume() {
	  super.onResume();
	  MobclickAgent.onPageStart("MyDialogActivity");
	  MobclickAgent.onResume(this);
  }
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyDialogActivity");
		MobclickAgent.onPause(this);
	}
}
