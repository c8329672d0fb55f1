package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for pages with HTML5 video: JavaScript, which the players need, is on from the start.
 * Full screen playback is handled by a FullscreenVideoHelper set as its chrome client.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableVideo();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void enableVideo() {
		getSettings().setJavaScriptEnabled(true);
	}
}
