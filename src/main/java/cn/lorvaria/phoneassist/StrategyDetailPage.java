/*
 * Shows one strategy article in a web view, followed by a list of related articles for the same
 * app. onCreate reads the article and app ids, then loadDetail fetches the article's metadata,
 * with a Volley JSON request above API 13 or otherwise with a blocking call on a new thread; both
 * paths report to detailCallback. detailCallback fills in the header, loads the article into the
 * web view and starts a second fetch for five related articles, and listCallback turns those
 * results into clickable rows. Both callbacks post a TaskHandler.Task to uiHandler on the main
 * looper, and the view changes happen only inside those tasks.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.view.FloatViewManager;
import cn.lorvaria.phoneassist.view.VideoEnabledWebView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class StrategyDetailPage extends Activity {
	/**
	 * Copied straight from layout params, so these can hold the MATCH_PARENT or WRAP_CONTENT
	 * constants rather than pixel sizes.
	 */
	public int layoutWidth;
	public int layoutHeight;
	/**
	 * Both default to 0 when the extras are missing; appId is later replaced by the value in the
	 * detail response.
	 */
	private int articleId,appId;
	private ImageView backButton,cancelButton;
	private TextView timeView,nameView,titleView;
	private VideoEnabledWebView contentView;
	private ProgressBar loadingBar;
	private AppNewsListData newsData;
	private DataCallback detailCallback = new DataCallback() {
		@Override
		public void backcall(Object args) {
			// Expects an array whose first element is the article's AppNewsListData.
			Object[] objs = (Object[]) args;
			newsData=(AppNewsListData) objs[0];
			// The related-articles query below uses the app id from the response, not the one from
			// the intent.
			appId=newsData.getAppID();
			Message msg = Message.obtain();
			msg.obj = new TaskHandler.Task() {
				@Override
				public void exec() {
					
					nameView.setText(newsData.getTitle());
					timeView.setText(newsData.getPubdate());
					contentView.loadUrl("http://articles.example/index.php?m=Article&a=show&aid="+articleId);
					loadingBar.setVisibility(View.GONE);
					mainMsgLayout.setVisibility(View.VISIBLE);
					relatedLayout.setVisibility(View.VISIBLE);
					// related articles of the same app
					if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2){
						String url = NetAddress.getNewFullUrl1("m=Article&a=lists",new String[][] {{"aid",appId+""},
								{"type", "gonglue"}, {"page", "0"},{"pageSize", "5"}});
						Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								NetAddress.getNewsListData(listCallback,response);
							}
						};
						// No error listener is given, so a failed related fetch adds no rows.
						requestQueue.add(new JsonObjectRequest(url,null,listener,null));
					}else{
						new Thread(){
							public void run() {
								new GameDataServiceImpl().getArticleList(
										new String[][] {{"aid",appId+""},
												{"type", "gonglue"}, {"page", "0"},{"pageSize", "5"}}, listCallback,
										StrategyDetailPage.this);
							};
						}.start();
					}
				}
			};
			// Sent to the main-looper handler, because this callback can run on a network or
			// background thread.
			uiHandler.sendMessage(msg);
		}
		
		@Override
		public void errorBackcall(Object args) {
			// Only the spinner is hidden on failure; the article and related sections stay hidden.
			Message msg = Message.obtain();
			msg.obj = new TaskHandler.Task() {
				@Override
				public void exec() {
					loadingBar.setVisibility(View.GONE);
					Toast.makeText(StrategyDetailPage.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			};
			uiHandler.sendMessage(msg);
		}
	};
	private DataCallback listCallback = new DataCallback() {
		
		@Override
		public void errorBackcall(Object args) {
			
		}
		
		@Override
		public void backcall(Object args) {
			Object[] objs = (Object[]) args;
			// The list's element type is not checked at runtime; a wrong element type fails only
			// in the loop below.
			final List<AppNewsListData> list = (List<AppNewsListData>) objs[0];
			Message msg = Message.obtain();
			msg.obj = new TaskHandler.Task() {
				
				@Override
				public void exec() {
					// Rows are appended in the order received, after any rows already in the
					// container.
					for(AppNewsListData news:list){
						StrategyDetailPage.this.addRelatedItem(news);
					}
				}
			};
			uiHandler.sendMessage(msg);
		}
	};
	private Handler uiHandler;
	private FloatViewManager loadingDialog;
	private LinearLayout mainMsgLayout,relatedLayout;
	private LinearLayout relatedContainer;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_detail);
		articleId = getIntent().getIntExtra("aid", 0);
		appId= getIntent().getIntExtra("appId", 0);
		loadingDialog = FloatViewManager.getInstance(this);
		// Bound to the main looper, so tasks posted here from background callbacks run on the UI
		// thread.
		uiHandler = new TaskHandler(Looper.getMainLooper());
		requestQueue=MainApplication.requestQueue;
		layoutWidth = findViewById(R.id.float_layer_strategy_detail_layout)
				.getLayoutParams().width;
		layoutHeight = findViewById(R.id.float_layer_strategy_detail_layout)
				.getLayoutParams().height;
		initViews();
		bindListeners();
		// Must follow initViews, because the callbacks write into the views it looks up.
		loadDetail();
	}

	private void initViews() {
		backButton=(ImageView) findViewById(R.id.float_layer_strategy_detail_back_img);
		cancelButton=(ImageView) findViewById(R.id.float_layer_strategy_detail_cancel_img);
		titleView=(TextView) findViewById(R.id.float_layer_strategy_detail_name_tv);
		nameView = (TextView) findViewById(R.id.strategy_detail_name_tv);
		timeView = (TextView) findViewById(R.id.strategy_detail_time_tv);
		contentView = (VideoEnabledWebView) findViewById(R.id.strategy_detail_content_wv);
		relatedContainer=(LinearLayout) findViewById(R.id.strategy_detail_relate_item);
		loadingBar = (ProgressBar) findViewById(R.id.strategy_detail_loading);
		mainMsgLayout=(LinearLayout) findViewById(R.id.strategy_detail_main_msg);
		relatedLayout=(LinearLayout) findViewById(R.id.strategy_detail_relate_layout);
		// Kept hidden until the detail response arrives and shows them.
		mainMsgLayout.setVisibility(View.GONE);
		relatedLayout.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		titleView.setText("攻略");
		// Turns on JavaScript, plugins and script-opened windows for the article page, and turns
		// off file access.
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.getSettings().setPluginState(WebSettings.PluginState.ON);
        contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentView.getSettings().setAllowFileAccess(false);
        contentView.getSettings().setDefaultTextEncodingName("UTF-8");
        contentView.getSettings().setSupportMultipleWindows(true);
        contentView.getSettings().setLoadWithOverviewMode(true);
        contentView.getSettings().setUseWideViewPort(false);
        // A fixed user agent that the web view sends with its page requests.
        String ua = "assistclient/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
        contentView.getSettings().setUserAgentString(ua);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
					StrategyDetailPage.this.finish();
			}

		});
	}

	private void loadDetail() {
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2){
			String url = NetAddress.getFullUrl("m=android&a=articleView",new String[][] {{"aid",String.valueOf(articleId)}});
			Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					NetAddress.getNewsDetailData(detailCallback,response);
				}
			};
			Response.ErrorListener errorListener=new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					detailCallback.errorBackcall(error);
				}
			};
			JsonObjectRequest request = new JsonObjectRequest(url,
					null,listener,errorListener){
				// 2500 ms initial timeout and at most one retry; with multiplier 1.0, Volley
				// raises the retry's timeout to 5000 ms.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500,
				            1,
				            1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
				};
			requestQueue.add(request);
		}else{
			new Thread() {
				public void run() {
					new GameDataServiceImpl().getArticleView(
							new String[][] {{"aid",String.valueOf(articleId)}}, detailCallback,
							StrategyDetailPage.this);
				};
			}.start();
		}
	}
	/**
	 * Inflates one row with the article title; tapping it opens a new instance of this activity
	 * for that article, stacked on top of the current one.
	 */
	private void addRelatedItem(final AppNewsListData news){
		LayoutInflater inflater=LayoutInflater.from(StrategyDetailPage.this);
    	View view=inflater.inflate(R.layout.float_layer_strategy_detail_item, null);
    	TextView nameText=(TextView) view.findViewById(R.id.relative_strategy_detail_name_tv);
    	nameText.setText(news.getTitle());
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(StrategyDetailPage.this,StrategyDetailPage.class);
				intent.putExtra("aid", news.getId());
				intent.putExtra("appId", news.getAppID());
				startActivity(intent);
			}
		});
    	relatedContainer.addView(view);
	}

	@Override
	public void onResume() 
    {
		super.onResume();
		// Page tracking started here is ended in onPause.
		MobclickAgent.onPageStart("StrategyDetailpage");
		MobclickAgent.onResume(this);
		
    }
	
	@Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPageEnd("StrategyDetailpage");
    	MobclickAgent.onPause(this);
    }

}
