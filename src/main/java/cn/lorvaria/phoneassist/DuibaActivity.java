/*
 * A web page for the points store. The back control finishes the activity, and the WebView loads
 * the URL passed as "weburl" with JavaScript on. Page start and end are reported to Umeng
 * analytics in onResume and onPause.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

/**
 * 积分商城：在页面内打开 intent 中 "weburl" 指向的商城网页。
 */
public class DuibaActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duiba);
		findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.duiba_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 商城内的链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so each visible stretch of the page is
		// counted once.
		MobclickAgent.onPageStart("DuibaActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DuibaActivity");
		MobclickAgent.onPause(this);
	}
}
