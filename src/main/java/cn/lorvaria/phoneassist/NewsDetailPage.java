/*
 * Shows one news article, chosen by the "id" intent extra, and then asks for a first page of five
 * related articles from the same app. loadDetail fetches the article with a Volley
 * JsonObjectRequest above API 13, or with GameDataServiceImpl on a new thread below that; both
 * paths end in detailCallback. detailCallback stores the article and its app id, then posts a Task
 * to the main looper. The Task fills the header, loads the article page into the WebView, reveals
 * the content and starts the related request, again split by API level, which ends in
 * relateCallback. relateCallback posts a Task that adds one tappable row per related article; each
 * row opens another NewsDetailPage.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 新闻详情
 *
 */
public class NewsDetailPage extends Activity {

    private ImageView backImage;
    private ImageView cancelImage;

    private TextView titleText;
    private TextView timeText;
    private TextView floatTitleText;
    private WebView contentWebView;

    private LinearLayout mainMsgLayout;
    private LinearLayout relateLayout;
    private ProgressBar loadingBar;

    private LinearLayout relateItemLayout;

    /**
     * Taken from the "id" extra, 0 when the extra is absent. It is sent as "aid" for the detail
     * request and the WebView page.
     */
    private int newsId;
    /**
     * Set from the loaded article and sent as "aid" in the related-list request.
     */
    private int appId;

    private Handler handler;

    private RequestQueue requestQueue;

    private AppNewsListData newsItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.layer_news_detail);

        newsId = getIntent().getIntExtra("id", 0);
        // Callbacks can arrive on a worker thread on the legacy path, so their UI changes are
        // posted as Tasks to this main-looper handler.
        handler = new TaskHandler(Looper.getMainLooper());
        requestQueue = MainApplication.requestQueue;

        initViews();
        setListeners();
        loadDetail();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.float_layer_strategy_detail_back_img);
        cancelImage = (ImageView) findViewById(R.id.float_layer_strategy_detail_cancel_img);

        floatTitleText = (TextView) findViewById(R.id.float_layer_strategy_detail_name_tv);
        titleText = (TextView) findViewById(R.id.strategy_detail_name_tv);
        timeText = (TextView) findViewById(R.id.strategy_detail_time_tv);
        contentWebView = (WebView) findViewById(R.id.strategy_detail_content_wv);
        relateItemLayout = (LinearLayout) findViewById(R.id.strategy_detail_relate_item);
        loadingBar = (ProgressBar) findViewById(R.id.strategy_detail_loading);
        mainMsgLayout = (LinearLayout) findViewById(R.id.strategy_detail_main_msg);
        relateLayout = (LinearLayout) findViewById(R.id.strategy_detail_relate_layout);

        // Content sections stay hidden, with the loading bar in view, until detailCallback's Task
        // reveals them.
        mainMsgLayout.setVisibility(View.GONE);
        relateLayout.setVisibility(View.GONE);
        cancelImage.setVisibility(View.GONE);
        floatTitleText.setText("新闻详情");

        // Settings for the article page the WebView loads in detailCallback: JavaScript on, file
        // access off, and a wide viewport scaled to fit.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.getSettings().setAllowFileAccess(false);
        contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        contentWebView.getSettings().setUseWideViewPort(true);
        contentWebView.setWebChromeClient(new WebChromeClient());
    }

    private void setListeners() {
        backImage.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void loadDetail() {
        // API levels above HONEYCOMB_MR2 (13) use the shared Volley queue. Older devices call the
        // blocking service on a new thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            String url = NetAddress.getFullUrl("m=android&a=articleView", new String[][]{{"aid", String.valueOf(newsId)}});
            // The error listener is null. A failed request calls nothing, and the loading bar
            // stays in view.
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    parseNewsDetail(response);
                }

                public void parseNewsDetail(JSONObject jsonObject) {
                    NetAddress.getNewsDetailData(detailCallback, jsonObject);
                }
            }, null) {
                // The timeout is 2500 ms with one retry. Volley adds timeout × multiplier before
                // the retry, so the second attempt waits 2500 + 2500 = 5000 ms. Each request
                // builds its own policy, so retry state is not shared between requests.
                private final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            requestQueue.add(request);
        } else {
            new Thread() {
                public void run() {
                    loadDetailLegacy();
                }
            }.start();
        }
    }

    /**
     * Runs on the thread started in loadDetail and hands the result to detailCallback.
     */
    private void loadDetailLegacy() {
        GameDataServiceImpl gameDataService = new GameDataServiceImpl();
        String[][] param = new String[][]{
                {"aid", String.valueOf(newsId)}
        };//参数
        gameDataService.getArticleView(param, detailCallback, NewsDetailPage.this);
    }

    /**
     * Receives an Object[] whose element 0 is the article. Both fields are set before the Task is
     * posted so that the Task can read them.
     */
    private DataCallback detailCallback = new DataCallback() {
        @Override
        public void backcall(Object responseData) {
            newsItem = (AppNewsListData) ((Object[]) responseData)[0];
            appId = newsItem.getAppID();
            final Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {

                @Override
                public void exec() {
                    titleText.setText(newsItem.getTitle());
                    timeText.setText(newsItem.getPubdate());

                    // The body comes from the server page for newsId rather than from the parsed
                    // JSON. Only the title and date come from newsItem.
                    contentWebView.loadUrl("http://api.example/index.php?m=Article&a=show&aid=" + newsId);
                    loadingBar.setVisibility(View.GONE);
                    mainMsgLayout.setVisibility(View.VISIBLE);
                    relateLayout.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                        // Here "aid" carries the app id, not the article id. The request asks for
                        // page 1 with pageSize 5.
                        String url = NetAddress.getNewFullUrl1("m=Article&a=lists"
                                , new String[][]{
                                        {"aid", "" + appId},
                                        {"type", "news"},
                                        {"page", "1"},
                                        {"pageSize", "5"}
                                });
                        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                parseNewsList(response);
                            }
                        }, null);
                        requestQueue.add(request);
                    } else {
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                GameDataServiceImpl gameDataService = new GameDataServiceImpl();
                                String[][] parameters = new String[][]{
                                        {"aid", "" + appId},
                                        {"type", "news"},
                                        {"page", "1"},
                                        {"pageSize", "5"}
                                };
                                gameDataService.getArticleList(parameters, relateCallback, NewsDetailPage.this);
                            }
                        };
                        thread.start();
                    }
                }

                private void parseNewsList(JSONObject jsonObject) {
                    NetAddress.getNewsListData(relateCallback, jsonObject);
                }
            };
            handler.sendMessage(message);
        }

        // Failures are ignored, so the loading bar remains and no related list is requested.
        @Override
        public void errorBackcall(Object responseData) {
        }
    };

    /**
     * Receives an Object[] whose element 0 is the related-article list. The rows are built in a
     * posted Task because this may run on a worker thread.
     */
    private DataCallback relateCallback = new DataCallback() {
        @Override
        public void backcall(Object responseData) {
            final List<AppNewsListData> newsList = (List<AppNewsListData>) ((Object[]) responseData)[0];
            final Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {

                @Override
                public void exec() {
                    // Rows are appended to relateItemLayout and never cleared, so each callback
                    // adds to what is already there.
                    for (AppNewsListData news : newsList) {
                        addRelateItem(news);
                    }
                }
            };
            handler.sendMessage(message);
        }

        @Override
        public void errorBackcall(Object responseData) {
        }
    };

    /**
     * Inflating with a null parent means the item root's layout_ attributes are not applied when
     * it is added to relateItemLayout.
     */
    private void addRelateItem(final AppNewsListData article) {
        View rootView = LayoutInflater.from(NewsDetailPage.this).inflate(R.layout.float_layer_strategy_detail_item, null);

        TextView content = (TextView) rootView.findViewById(R.id.relative_strategy_detail_name_tv);
        content.setText(article.getTitle());
        rootView.setOnClickListener(v -> openRelateNews(article, v));
        relateItemLayout.addView(rootView);
    }

    /**
     * Starts a new instance on top of this one, so Back returns to the previous article.
     */
    private void openRelateNews(AppNewsListData article, View v) {
        Intent intent = new Intent(NewsDetailPage.this, NewsDetailPage.class);
        intent.putExtra("id", article.getId());
        startActivity(intent);
    }

    /**
     * Reports this page's start and timing; onPause closes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewsDetailPage"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsDetailPage"); //统计页面
        MobclickAgent.onPause(this);
    }

}
