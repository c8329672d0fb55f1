/*
 * Reads "name" and "icon" from the intent for the title bar and loads "weburl" in a WebView with
 * JavaScript and DOM storage on. The title bar's back button skips the page history and goes
 * straight to DialogHelper's exit dialog.
 */
package cn.lorvaria.phoneassist.H5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.R;

/**
 * Plays an H5 game: the page under "weburl" in a WebView, with the game's "name" and "icon" in the
 * title bar. Back goes back in the page's history first, then asks before leaving.
 */
public class XYXActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xyx);
        ((TextView) findViewById(R.id.xyx_title)).setText(getIntent().getStringExtra("name"));
        ImageLoadUtils.loadImage((ImageView) findViewById(R.id.xyx_icon), getIntent().getStringExtra("icon"), this);
        findViewById(R.id.xyx_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getInstance().showExitDialog(XYXActivity.this);
            }
        });

        webView = (WebView) findViewById(R.id.xyx_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets a game keep its localStorage state while it runs.
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps the links a page opens inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("weburl"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            DialogHelper.getInstance().showExitDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity goes, releasing what the page still holds.
        webView.destroy();
        super.onDestroy();
    }
}
