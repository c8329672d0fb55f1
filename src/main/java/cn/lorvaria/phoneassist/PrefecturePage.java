/*
 * Hosts a WebView that browses topic pages and downloads APK files that a page navigates to.
 * onCreate reads the id, name and urlshure extras, binds the views and wires the listeners.
 * loadWebPage then checks the network on a worker thread and sends either loadContent or the
 * error-page setup to handler. When a finished page URL ends in .apk, showDownloadDialog opens a
 * progress dialog and starts downloadTask on a new thread. That thread fills shared fields such as
 * progress, the size texts and apkPath, and signals progressHandler with what 1 for progress or
 * what 2 to install. The toolbar buttons act on the WebView and on pageTitle and currentUrl, which
 * onReceivedTitle keeps current.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.database.FavoriteStore;
import cn.lorvaria.phoneassist.gametools.AnimationUtil;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import com.lidroid.xutils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 专区页面(webView支持下载)
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class PrefecturePage extends Activity{

    /**
     * 专区导航默认地址
     */
    public static String defaultUrl = "http://m.starplay.example/sitemap/zq/";
    /**
     * 要下载的apk文件URL
     */
    public static String downloadUrl;
    /**
     * Assigned each time showDownloadDialog inflates the dialog layout; progressHandler writes
     * "downloaded/total" into it.
     */
    TextView progressText;
    private LinearLayout backLayout;
    private TextView titleView;
    private WebView webView;
    private ProgressBar loadingBar;
    private ImageView goBackButton;
    /**
     * Back and forward each use two images, and only one of each pair is visible at a time, chosen
     * in onReceivedTitle.
     */
    private ImageView goBackDisabled;//不能往回走
    private ImageView goForwardButton;
    private ImageView goForwardDisabled;//不能往前走
    private ImageView collectButton;
    private ImageView shareButton;
    private ImageView reloadButton;
    /**
     * Stays 0 when the intent has no extras or no id, and 0 makes loadContent use the address
     * extra instead of pageUrl.
     */
    private int pageId;
    private String pageUrl;
    private String pageTitle;
    /**
     * Null while the WebView cannot go back; the collect and share buttons replace null with
     * defaultUrl before using it.
     */
    private String currentUrl;
    private FavoriteStore collectManager;
    private Bundle extras;
    /**
     * Built on the main looper in onCreate; loadWebPage sends it a Message whose obj is a
     * TaskHandler.Task.
     */
    private Handler handler;
    private RelativeLayout webContainer;
    private View errorView;
    /**
     * Progress bar inside the download dialog, separate from loadingBar, which tracks page
     * loading.
     */
    private ProgressBar progressBar;
    private AlertDialog progressDialog;
    /** 处理下载进度和下载完成的消息 */
    private Handler progressHandler;
    /**
     * Written by the download thread and read by progressHandler on the main looper; e.g. 524288
     * of 2097152 bytes gives 25.
     */
    private int progress ;

    /**
     * Taken from the connection; the platform returns -1 when the server sends no length.
     */
    private int contentLength;

    /** 已下载的文件大小 */
    private int downloadedBytes;

    /** 文件总大小（文本） */
    private String totalSizeText;

    /** 已下载的文件大小（文本） */
    private String downloadedText;

    /** 下载目录, apk下载保存的路径, apk临时文件路径 */
    private String downloadDir, apkPath, tmpPath;
    /**
     * Points at the download folder on external storage, but at a file in getFilesDir when storage
     * is not mounted.
     */
    private File downloadFile;
    /** 刷新按钮 */
    private ImageView refreshButton;
    /** 是否取消下载 */
    private volatile boolean cancelled = false;

    /**
     * Size of the error view, set at the end of onCreate; e.g. a 1080x1920 screen gives 1080 by
     * 1440, because 1920*3/4 = 1440.
     */
    private int screenWidth, contentHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findmain_prefecture_gprs);
        // Created before findViews and loadWebPage, because the worker thread started there sends
        // its task to this handler.
        handler = new TaskHandler(Looper.getMainLooper());
        collectManager = FavoriteStore.getInstance(this);
        // Runs on the main looper so the download thread can change dialog views only by sending
        // messages here.
        progressHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Progress message: shows the bar and copies progress and both size texts
                    // written by the download thread.
                    case 1:
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                        progressText.setText(downloadedText+"/"+totalSizeText);
                        break;
                    // Done message: hides the bar, passes apkPath to PackageUtils.installNormal,
                    // then closes the dialog.
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        PackageUtils.installNormal(getApplicationContext(), apkPath);
                        // The dialog is dismissed inside try so that an exception here is only
                        // printed and does not leave this handler.
                        try {
                            progressDialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
        extras = this.getIntent().getExtras();
        if(extras != null){
            pageId = extras.getInt("id");
            pageTitle = extras.getString("name");
            pageUrl = extras.getString("urlshure");
        }
        // Order matters: setupListeners and loadWebPage use the views that findViews assigns.
        findViews();
        setupListeners();
        loadWebPage();
        // The screen size feeds screenWidth and contentHeight, which showErrorView uses for the
        // error view's layout.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        contentHeight = outMetrics.heightPixels * 3/4;


    }

    /**
     * Checks connectivity off the main thread and lets handler run the chosen task, so the WebView
     * and title are touched only from the main looper.
     */
    private void loadWebPage() {
        new Thread() {
            public void run() {

                Message msg = Message.obtain();
                if (HttpUtils.isNetworkAvailable(PrefecturePage.this)) {
                    msg.obj = new TaskHandler.Task() {
                        @Override
                        public void exec() {
                            loadContent();
                        }
                    };

                } else {
                    msg.obj = new TaskHandler.Task() {

                        @Override
                        public void exec() {
                            // Offline branch: sets a fixed title, stops the spinning refresh icon
                            // from a retry, and replaces the WebView with the error view.
                            titleView.setText("找不到相关网页");
                            if (refreshButton != null) {
                                refreshButton.clearAnimation();
                            }
                            showErrorView(webContainer);

                        }
                    };

                }
                // The same Message path is used on first load and on every refresh-button retry.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Hides the WebView and loading bar and shows the error view in the container, with the
     * screen-based size.
     */
    private void showErrorView(RelativeLayout ll_webView) {
        webView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        initErrorView(webContainer);
        // The parent check stops a second addView of the same view, which would throw because it
        // already has a parent.
        if (errorView.getParent() == null) {
            ll_webView.addView(errorView, new ViewGroup.LayoutParams(
                    screenWidth, contentHeight));
        }

    }

    /**
     * 获取错误页View
     */
    private void initErrorView(RelativeLayout webContainer) {
        // Inflates the error view only once; later calls reuse it and its refresh listener.
        if (errorView == null) {
            errorView = this.getLayoutInflater().inflate(
                    R.layout.broken_network_view, null);
            refreshButton = (ImageView) errorView
                    .findViewById(R.id.broken_net_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the WebView again, starts the rotate animation and reruns the
                    // network check; loadContent or the offline task then clears the animation.
                    webView.setVisibility(View.VISIBLE);
                    AnimationUtil.playAnimationFilled(
                            refreshButton, PrefecturePage.this,
                            R.anim.xuanzhuan);
                    loadWebPage();
                }
            });
        }
    }

    /**
     * Picks the start URL: pageUrl when pageId is nonzero; otherwise the address extra, or
     * defaultUrl when that extra is null or empty.
     */
    private void loadContent(){
        if(pageId == 0){//没有id时使用传入的网址
            String url = getIntent().getStringExtra("address");
            if(url != null && !url.equals("")){
                webView.loadUrl(url);
            }else{
                webView.loadUrl(defaultUrl);
            }
        }else{
            webView.loadUrl(pageUrl);
        }

        // refreshButton is non-null only after the error view was inflated, so this step clears
        // the retry animation and removes the error view after a successful retry.
        if (refreshButton != null) {
            refreshButton.clearAnimation();
            webContainer.removeView(errorView);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView and records it as currentUrl; returning
                // true tells the WebView that the load was handled here.
                webView.loadUrl(url);
                currentUrl = url;

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //如果要下载apk文件
                if(url != null && url.toString().endsWith(".apk")){
                    downloadUrl = url;
                    showDownloadDialog();//显示下载进度
                }

            }
        });

    }
    //显示下载进度
    private void showDownloadDialog(){
        // Builds a new dialog and progress views on each call, so progressBar and progressText
        // always point at the current dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在下载");
        // 设置进度条
        View view = LayoutInflater.from(PrefecturePage.this).inflate(R.layout.update_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        progressText = (TextView) view.findViewById(R.id.update_progress_text);
        builder.setView(view);
        // 取消下载
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 设置取消状态
                cancelled = true;
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // 设置取消状态
                cancelled = true;

            }
        });
        progressDialog = builder.create();
        // Touching outside does not close the dialog, but the back key still cancels it through
        // the cancel listener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        if (HttpUtils.isNetworkAvailable(PrefecturePage.this)) {
            // The flag is reset before each new download so that an earlier cancel does not stop
            // this one.
            cancelled = false;
            new Thread(downloadTask).start();

        } else {
            // Without a network no thread starts, and the dialog that was just shown is closed
            // again.
            Toast.makeText(this, "无法下载,请检查网络是否正常!", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }
    /**
     * 下载任务
     */
    private final Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            // Gives the worker thread its own Looper; the UI updates still go through
            // progressHandler.
            Looper.prepare();
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                // With external storage mounted, files go under the app's external Downloads
                // directory in phoneassist/download/, and the folder is created if it is absent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // SD卡存在, 设置下载路径为SD卡指定路径
                    String downloadPath =  ContextCompat.getExternalFilesDirs(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS)[0].getAbsolutePath();
                    downloadDir = downloadPath+"/phoneassist/download/";
                    downloadFile = new File(downloadDir);
                    // 文件夹不存在, 创建它
                    if (!downloadFile.exists()) {
                        downloadFile.mkdirs();
                    }
                } else {
                    // SD卡不存在, 设置下载路径为data路径
                    downloadFile = new File(getApplicationContext().getFilesDir(), "starplay_advertion.apk");
                    String cmd = "chmod 777 " + downloadFile;
                    try {
                        Runtime.getRuntime().exec(cmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloadDir = getCacheDir().getAbsolutePath() + File.separator;
                }

                // 下载apk, 保存的路径
                apkPath = downloadDir + "starplay_advertion" + Integer.toHexString(downloadUrl.hashCode()) + ".apk";
                // 下载apk的临时文件, 下载完毕后重命名为apkPath
                tmpPath = downloadDir + "starplay_advertion" + Integer.toHexString(downloadUrl.hashCode()) + ".tmp";

                // 下载的apk文件
                File apkFile = new File(apkPath);

                // 已存在, 直接安装
                if (apkFile.exists() && apkFile.length() != 0 && apkFile.getAbsolutePath().endsWith(".apk")) {
                    progressHandler.sendEmptyMessage(2);
                    return;
                }
                // 临时下载文件
                File tmpFile = new File(tmpPath);
                fos = new FileOutputStream(tmpFile);
                // 要下载的apk地址
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 文件总大小
                contentLength = conn.getContentLength();
                is = conn.getInputStream();

                // 普通方式
                byte[] buf = new byte[1024];
                int len = 0;
                // 已下载的进度
                DecimalFormat df = new DecimalFormat("0.00");
                // Total size in megabytes with two decimals; e.g. 2097152 bytes gives "2.00MB".
                totalSizeText = df.format(contentLength / 1024.0f / 1024.0f) + "MB";
                downloadedBytes = 0;

                // Reads up to 1024 bytes at a time and sends a progress message per chunk; read
                // returns -1 at end of stream, which ends the loop.
                do {
                    len = is.read(buf);
                    downloadedBytes += len;
                    downloadedText = df.format(downloadedBytes / 1024.0f / 1024.0f) + "MB";
                    progress = (int) ((float) downloadedBytes / (float) contentLength * 100);
                    progressHandler.sendEmptyMessage(1);
                    if (len <= 0) {
                        // 下载完毕安装
                        boolean success = tmpFile.renameTo(apkFile);
                        if(success){
                            progressHandler.sendEmptyMessage(2);
                        }

                        break;
                    }
                    fos.write(buf, 0, len);
                    // Cancel is checked after the write, so the chunk already read is written to
                    // the .tmp file before the loop stops.
                    if (cancelled) {
                        break;
                    }
                }while(true);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                showDownloadFailed();
            } catch (IOException e) {
                e.printStackTrace();
                showDownloadFailed();
            } finally {
                // 关闭流
                try {
                    // Each close has its own try so that a failure closing one stream does not
                    // skip the other close or the disconnect.
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }

        }
    };
    /**
     * Posted to progressHandler because dismissing the dialog and showing a Toast must happen on
     * the main looper.
     */
    private void showDownloadFailed() {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PrefecturePage.this, "下载失败,请检查网络是否正常!", Toast.LENGTH_LONG).show();
            }
        });
    }
    private void findViews(){
        backLayout = (LinearLayout) this.findViewById(R.id.lin_back);
        titleView = (TextView) this.findViewById(R.id.tv_prefecture_title);
        webView = (WebView) this.findViewById(R.id.prefecture_webView);
        loadingBar = (ProgressBar) this.findViewById(R.id.prefecture_loading);
        goBackButton = (ImageView) this.findViewById(R.id.iv_prefecture_goback);
        goBackDisabled = (ImageView) this.findViewById(R.id.iv_prefecture_goback_no);
        goForwardButton = (ImageView) this.findViewById(R.id.iv_prefecture_goforward);
        goForwardDisabled = (ImageView) this.findViewById(R.id.iv_prefecture_goforward_no);
        collectButton = (ImageView) this.findViewById(R.id.iv_prefecture_collect);
        shareButton = (ImageView) this.findViewById(R.id.iv_prefecture_shure);
        reloadButton = (ImageView) this.findViewById(R.id.iv_prefecture_reload);
        webContainer = (RelativeLayout) this.findViewById(R.id.ll_prefecture_webView);
    }

    /**
     * Sets up JavaScript, the user agent, title and progress callbacks, the external download
     * handoff and the toolbar buttons.
     */
    private void setupListeners(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);//A WebView that has JavaScript enabled.
        webView.getSettings()
                .setUserAgentString(
                        "starplay/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 "
                                + "Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko)"
                                + " Chrome/18.0.1025.166 Mobile Safari/535.19");

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Keeps the text before the first underscore; e.g. "Game_News" becomes "Game",
                // then the fixed suffix is added.
                String[] newTitle = title.split("_");
                titleView.setText(newTitle[0] + "专区-星游");
                // A page that can go back counts as a sub-page: its title and URL become what the
                // collect and share buttons use.
                if(webView.canGoBack()){
                    goBackButton.setVisibility(View.VISIBLE);
                    goBackDisabled.setVisibility(View.GONE);
                    titleView.setText(newTitle[0] + "专区-星游");
                    pageTitle = newTitle[0] + "专区-星游";
                    currentUrl = view.getUrl();
                }else{
                    // On the root page the fixed navigation title is used, and currentUrl is
                    // cleared so that collect and share fall back to defaultUrl.
                    goBackButton.setVisibility(View.GONE);
                    goBackDisabled.setVisibility(View.VISIBLE);
                    titleView.setText("星游专区导航");//不能返回时显示导航标题
                    pageTitle = "星游专区导航";
                    currentUrl = null;
                }
                if(webView.canGoForward()){//可能是前进过，所以也要显示
                    goForwardButton.setVisibility(View.VISIBLE);
                    goForwardDisabled.setVisibility(View.GONE);
                }else{
                    goForwardButton.setVisibility(View.GONE);
                    goForwardDisabled.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading bar is hidden only when progress reaches 100.
                if (newProgress == 100) {
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Downloads that the WebView itself detects are not fetched here; their URL goes to an
        // ACTION_VIEW intent for another app to handle.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();//返回上一个页面
            }
        });
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();//返回下一个页面
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the favorite with the current currentUrl, which may be null, and then
                // swaps in defaultUrl before saving with the value 1.
                if(collectManager.isNotFavorite(pageTitle,currentUrl)){
                    if(currentUrl == null){
                        currentUrl = defaultUrl;
                    }
                    collectManager.saveFavoriteByName(pageTitle,currentUrl,1);
                    Toast.makeText(PrefecturePage.this, "收藏成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PrefecturePage.this, "已收藏", Toast.LENGTH_SHORT).show();
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to defaultUrl for the root page, then sends the title and URL as
                // plain text through a chooser.
                if(currentUrl == null){
                    currentUrl = defaultUrl;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "我在星游手游助手（starplay.example）" + "发现了" + pageTitle + "，觉得很好，推荐一下！" + currentUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * Starts and stops MobclickAgent page timing in step with the activity's visible lifetime.
     */
    public void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart("PrefecturePage");
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PrefecturePage");
        MobclickAgent.onPause(this);
    }


}
