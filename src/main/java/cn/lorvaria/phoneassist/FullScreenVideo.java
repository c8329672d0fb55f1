/*
 * Shows the page named by the "url" extra in a VideoEnabledWebView whose chrome client is a
 * FullscreenVideoHelper built over the normal layout, a video container and the WebView. When the
 * helper's listener reports a fullscreen change, the window's fullscreen and keep-screen-on flags
 * and the system UI visibility are switched to match. The WebView is paused and resumed along with
 * the activity, next to Umeng page and session tracking.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import cn.lorvaria.phoneassist.view.FullscreenVideoHelper;
import cn.lorvaria.phoneassist.view.VideoEnabledWebView;

import com.umeng.analytics.MobclickAgent;

public class FullScreenVideo extends Activity {
	private String url;
	private VideoEnabledWebView webView;

	private FullscreenVideoHelper customViewHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videowebview);

		// Null when the extra is missing; loading is then skipped at the end of onCreate and the
		// view stays empty.
		url	= getIntent().getStringExtra("url");
		webView = (VideoEnabledWebView) findViewById(R.id.webView);

		((Button) findViewById(R.id.btn_back)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FullScreenVideo.this.finish();
					}
				});

		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

		// The third argument is null; progress updates are overridden with an empty body, so page
		// progress is ignored.
		customViewHelper = new FullscreenVideoHelper(nonVideoLayout,
				videoLayout, null, webView)
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};
		customViewHelper
				.setFullscreenListener(new FullscreenVideoHelper.FullscreenListener() {
					@Override
					@SuppressLint("NewApi")
					public void onFullscreenChanged(boolean isFullscreen) {
						// OR sets the two flags without disturbing other window flags, and AND-NOT
						// in the else branch clears only those two, so entering and leaving
						// restore the same state.
						if (isFullscreen) {
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							getWindow().setAttributes(attrs);
							// setSystemUiVisibility exists only from API 14, hence the version
							// check and the NewApi suppression; older devices get only the window
							// flags.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								getWindow()
										.getDecorView()
										.setSystemUiVisibility(
												View.SYSTEM_UI_FLAG_LOW_PROFILE);
							}
						} else {
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							getWindow().setAttributes(attrs);
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								getWindow().getDecorView().setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_VISIBLE);
							}
						}

					}
				});
		// The chrome client is installed before loadUrl so it already receives callbacks from the
		// first load.
		webView.setWebChromeClient(customViewHelper);
		if (url != null)
			webView.loadUrl(url);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		// The page name here must match the onPageEnd call in onPause for Umeng to close the page
		// visit.
		MobclickAgent.onPageStart("FullScreenVideo");
		MobclickAgent.onResume(this);

	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
		MobclickAgent.onPageEnd("FullScreenVideo");
		MobclickAgent.onPause(this);
	}

}
