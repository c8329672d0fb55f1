/*
 * Activity showing a forum post in a WebView. The static instance lets other code reload the open
 * page through refresh(). Umeng analytics records page start and end as the activity resumes and
 * pauses.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 论坛帖子详情：标题取自 intent 的 "title"，正文是论坛中帖子 "tid" 的网页。
 */
public class BbsDetailPage extends Activity {
	/** The page while it is open; a new post reloads it. */
	public static BbsDetailPage instance;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail_page);
		findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_bbs_title)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.bbs_detail_webview);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// If the intent has no "tid", thread 0 is loaded.
		webView.loadUrl("http://bbs.appstore.example/forum.php?mod=viewthread&tid="
				+ getIntent().getIntExtra("tid", 0));
		// Set only after webView is ready, so refresh() through instance never finds it null.
		instance = this;
	}

	public void refresh() {
		webView.reload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while instance still points here, so destroying an older page doesn't clear
		// a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsDetailPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsDetailPage");
		MobclickAgent.onPause(this);
	}
}
