/*
 * Shows a fixed web page with one confirm button. The confirm button and the back key both set
 * result code 200 and finish, so the caller gets the same result either way. onDestroy destroys
 * the WebView before the activity is torn down.
 */
package cn.lorvaria.phoneassist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import me.jessyan.autosize.internal.CancelAdapt;

public class PrivacyActivity extends AppCompatActivity implements CancelAdapt {

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView = findViewById(R.id.webView);
        // Settings allow JavaScript, scripts opening windows, multiple windows, file access and
        // UTF-8 as the default text encoding.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(
                WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.loadUrl("http://pass.starplay.example/zcxy.html");

        findViewById(R.id.button).setOnClickListener(this::onConfirmClick);
    }


    private void onConfirmClick(View view) {
        // Same result code as onBackPressed; the caller cannot tell the two exits apart by this
        // code.
        setResult(200);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(200);
        finish();
    }
    @Override
    protected void onDestroy() {
        try {
            // Any exception from destroy is swallowed, so super.onDestroy still runs.
            webView.destroy();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Declares agree and refuse callbacks; nothing in this activity calls them.
     */
    public interface ConsentCallback {
        void onAgree();

        void onRefuse();
    }
}
