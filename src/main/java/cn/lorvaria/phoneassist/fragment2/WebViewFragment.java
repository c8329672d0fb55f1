/*
 * Shows the page named by the "url" argument in a WebView that has JavaScript, plugins, file
 * access and multiple windows enabled and sends a fixed user agent. The progress bar is hidden
 * when a page finishes loading and is not shown again here.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.R;

public class WebViewFragment extends Fragment {

    private View rootView;
    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle holding "url"; without the bundle
        // this line throws.
        url=getArguments().getString("url");
        rootView = View.inflate(getActivity(), R.layout.fragment_webview,null);
        initWebView();
        return rootView;
    }

    private void initWebView(){
        webView=(WebView) rootView.findViewById(R.id.webview);
        //开启JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportMultipleWindows(true);              //支持多窗口
        webView.getSettings().setLoadWithOverviewMode(true);                //网站自适应手机大小
        webView.getSettings().setUseWideViewPort(false);

        // Replaces the default user agent, so servers see this fixed string instead.
        webView.getSettings().setUserAgentString("helper/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

        webView.loadUrl(url);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
    }

}
