package cn.lorvaria.phoneassist.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's video full screen: when the page asks for it, the normal layout
 * is hidden and the video view is shown in the video layout, until the page or the user leaves full
 * screen again. The listener hears of each change.
 */
public class FullscreenVideoHelper extends WebChromeClient {
	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private final View loadingView;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private FullscreenListener listener;

	/**
	 * loadingView, shown while the video loads, may be null. The web view stays inside
	 * nonVideoLayout.
	 */
	public FullscreenVideoHelper(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
			VideoEnabledWebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	public void setFullscreenListener(FullscreenListener listener) {
		this.listener = listener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (videoView != null) {
			// Already full screen: the new view is refused.
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onFullscreenChanged(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		videoLayout.setVisibility(View.INVISIBLE);
		videoLayout.removeView(videoView);
		nonVideoLayout.setVisibility(View.VISIBLE);
		videoView = null;
		videoViewCallback.onCustomViewHidden();
		videoViewCallback = null;
		if (listener != null) {
			listener.onFullscreenChanged(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}

	public interface FullscreenListener {
		void onFullscreenChanged(boolean isFullscreen);
	}
}
