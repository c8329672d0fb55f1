/*
 * Shows a paged list of game gift packs fetched from the server, with a popup menu and an avatar
 * that leads either to login or to the user's card page. loadGifts requests the page named by
 * currentPage, and dataCallback builds the adapter and footers from it; scrollListener then asks
 * for further pages when the list end is reached, and loadMoreCallback appends them. Both
 * callbacks parse with Gson, then change gifts, currentPage and hasMorePages inside runOnUiThread.
 * The "uid" preference, -1 when absent, decides whether the user counts as logged in.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.GameForGiftAdapter;
import cn.lorvaria.phoneassist.common.DataTypeMap.NetHeadURL;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.GiftForGiftList;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.UiHandler;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包主界面
 *
 */
public class GiftMainPage extends Activity {

	// 控件定义
    private ImageView backButton;
    ListView giftList;
    ProgressBar progressBar;
    View footerView;
    View loginTipView;
    ImageView loginTipIcon;
    RelativeLayout contentLayout;
    RelativeLayout toolbarLayout;
    TextView statusText;
    /**
     * Static, so it is shared by every instance; onResume sets its image and onDestroy clears it
     * only when it still belongs to this activity.
     */
    public static ImageView userAvatar;
    PopupWindow popupWindow;

	private View popupView;

    // 变量定义
	List<GameForGiftData> gifts;
    GameForGiftAdapter giftAdapter;
	private LayoutInflater inflater;
	Handler handler;
	private SharedPreferences preferences;
	/**
	 * Refreshed from the "uid" preference on each checkLoginAndOpenCard call; -1 means no
	 * logged-in user.
	 */
	private int userId = -1;
	/**
	 * Recomputed from the page info of each parsed response; it starts true so the first page can
	 * load.
	 */
	boolean hasMorePages = true;
	/**
	 * Next page to request, starting at 1; it is advanced only after a response parses, so a
	 * failed request leaves it unchanged and the same page is asked for again.
	 */
	int currentPage = 1;
	/**
	 * Set when a load-more request starts and cleared by loadMoreCallback, so scroll events during
	 * a request do not send a second one.
	 */
	boolean loading = false;
    RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_gift_activity_main);
		
		inflater = getLayoutInflater();
		popupView = View.inflate(this.getApplicationContext(), R.layout.menu,
				null);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		//生成一个背景,点击身边才会消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		//设置点击窗口外边窗口消失  
		popupWindow.setOutsideTouchable(true);  
		//设置此参数获得焦点，否则无法点击  
		popupWindow.setFocusable(true);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        preferences = getSharedPreferences("phoneassist", MODE_PRIVATE);
		// Built on the main looper; postNetworkError and checkLoginAndOpenCard send it messages
		// whose obj is a Runnable that shows a toast.
		handler = new UiHandler(Looper.getMainLooper());
        requestQueue = MainApplication.requestQueue;

		// 初始化控件
		contentLayout = (RelativeLayout) findViewById(R.id.gift_content_container);
		// Inflated once and reused: dataCallback adds it only when more pages exist, and its text
		// switches between the see-more, loading and end strings.
		footerView = inflater.inflate(R.layout.download_list_footer, null);
		backButton = (ImageView) findViewById(R.id.gift_back_button);
		giftList = (ListView) findViewById(R.id.gift_list);
		progressBar = (ProgressBar) findViewById(R.id.gift_loader);
		toolbarLayout = (RelativeLayout) findViewById(R.id.top_bar);
		statusText = (TextView) findViewById(R.id.description_text);
		View giftListHeader = inflater.inflate(R.layout.gift_list_header, null);
		giftList.addHeaderView(giftListHeader);
		giftList.setFadingEdgeLength(0);//去掉顶部拉伸阴影
		//第一显示loading
		giftList.setVisibility(View.GONE);
		giftList.setOnScrollListener(scrollListener);
		
		// Requests page 1; the list stays hidden and the loader visible until dataCallback swaps
		// them.
		loadGifts();
		
		userAvatar = (ImageView) findViewById(R.id.user_avator);
		userAvatar.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        checkLoginAndOpenCard();
                    }
                }
		);
		
		//竖三点。用来弹出popupWindow
		((ImageView) findViewById(R.id.gift_menu_icon)).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
		                // The vertical offset is the difference between the content container's
		                // top and the menu icon's top.
		                popupWindow.showAsDropDown(v, 0, contentLayout.getTop() - v.getTop()); 
                    }
                }
		);
		
		//返回
		backButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                		finish();
                    }
                }
		);

		//popupWindow:返回我的下载
        popupView.findViewById(R.id.menu_download_list_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                		Intent downloadListIntent = new Intent(GiftMainPage.this, DownloadManagerActivity.class);
                		startActivity(downloadListIntent);
                		popupWindow.dismiss();
                    }
                }
        );

		//popupWindow:关闭
        popupView.findViewById(R.id.close_popup_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                }
        );
	}
	
	final void loadGifts () {
		// Volley is used above API level 13 (HONEYCOMB_MR2); older devices fetch on a plain thread
		// through fetchGiftPage. Both paths end in dataCallback.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = buildListUrl();
			
			StringRequest listRequest = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dataCallback.handleServerResponse(response);
				}}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dataCallback.noResponse();
					}
				});
			requestQueue.add(listRequest);
		} else {
            new Thread() {
                public void run() {
                	fetchGiftPage(dataCallback);
                }
            }.start();
        }
	}
	
	final String buildListUrl () {
		StringBuilder urlBuilder = new StringBuilder();
    	// For example, with currentPage 3 this gives the head URL followed by
    	// "m=Apizhushou&a=listsV1&page=3".
    	urlBuilder.append(NetHeadURL.NEW_HEAD_URL()).append("m=Apizhushou&a=listsV1&page=").append(currentPage);
    	return urlBuilder.toString();
	}
    
    /**
     * 如果当前未登录用户，跳登录界面；
     * 已登录时跳到我的卡券界面，无网络时提示
     */
    public final void checkLoginAndOpenCard () {
    	// The preference is reread each time, so a login finished on another screen is picked up
    	// here.
    	userId = preferences.getInt("uid", -1);
		if (userId == -1) {
			// 未登录，先登录
			Intent loginIntent = new Intent(this, UserLoginPage.class);
			//清除登录界面在栈中时，上面所有界面
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 100; onActivityResult acts on the result code 20 and does not look at
			// the request code.
			startActivityForResult(loginIntent, STATUS_CLEAR_ACTIVITY_STACK);
		} else {
			if (HttpUtils.isNetworkAvailable(GiftMainPage.this)) {
				Intent myGiftCardIntent = new Intent(GiftMainPage.this, MyCardPage.class);
		        startActivity(myGiftCardIntent);
			} else {
				// Offline with a logged-in user: the toast is sent through handler instead of
				// opening the card page.
				Message msg = Message.obtain();
                msg.obj = (Runnable) () -> {
                    Toast.makeText(GiftMainPage.this, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
                };
				handler.sendMessage(msg);
			}
		}
    }

    private final static int STATUS_CLEAR_ACTIVITY_STACK = 100;
    
    @Override
	protected void onActivityResult(int requestCodeOfOpen, int statusCode,
			Intent datas) {
		super.onActivityResult(requestCodeOfOpen, statusCode, datas);
		//登录页面返回状态码20时，再次检查登录并打开卡券界面
		if (20 == statusCode) {
			checkLoginAndOpenCard();
		}
	}
    
    @Override
    protected void onResume () {
    	super.onResume();

        // A logged-in user's face URL is built from the uid; otherwise the bundled default avatar
        // is decoded again, so the avatar also resets after a logout.
        if (preferences.getInt("uid", -1) != -1) {
            ImageViewLoader.loadUserFace(userAvatar, NetAddress.getUserInfoFace(preferences.getInt("uid", -1)));
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(userAvatar.getResources(), R.drawable.gift_main_page_avatar);
            userAvatar.setImageBitmap(bmp);
        }
		MobclickAgent.onResume(this);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a newer instance has already replaced the static avatar with its own view, that
		// view's context is not this activity, so it is kept.
		if (userAvatar != null && userAvatar.getContext() == this) {
			userAvatar = null;
		}
	}
	
	/**
	 * Handles only the first page: it replaces gifts, adds footers and creates the adapter.
	 */
	final ResponseCallback dataCallback = new ResponseCallback() {

        @Override
        public void handleServerResponse(String responseCallbackString) {
        	try {
        		// Malformed JSON throws JsonSyntaxException before the UI-thread step and ends in
        		// noResponse.
        		final GiftForGiftList giftForGiftList = new Gson().fromJson(responseCallbackString, GiftForGiftList.class);
        		runOnUiThread(
        				new Runnable () {
        					public void run() {
        						gifts = new ArrayList<GameForGiftData>(giftForGiftList.getLists());
        						currentPage++;
        						// For example, if the server reports page 2 of 3, then 3 <= 3 and
        						// more pages remain; for page 3 of 3, 4 <= 3 is false and no
        						// footer is added.
        						hasMorePages = giftForGiftList.getPage().getCurrentPage() + 1 <= giftForGiftList.getPage().getPageCount();
        						if (hasMorePages) {
        							TextView footerText = (TextView) footerView.findViewById(R.id.text_of_load_more);
        							footerText.setText(getString(R.string.click_to_see_more));
        							giftList.addFooterView(footerView);
        						}
        						// 未登录时在列表底部显示登录提示
        						if (preferences.getInt("uid", -1) == -1) {
        							// The login-tip footer is inflated once and lets the user
        							// start the login or card flow from the bottom of the list.
        							initLoginTipView();
        							giftList.addFooterView(loginTipView);
        						}
        						// Both footers are added before setAdapter, which Android versions
        						// before KitKat require.
        						giftAdapter = new GameForGiftAdapter(GiftMainPage.this, gifts, giftList);
        						giftList.setAdapter(giftAdapter);
        						progressBar.setVisibility(View.GONE);
        						giftList.setVisibility(View.VISIBLE);
        					}
        				}
        		);
        	} catch (JsonSyntaxException e) {
        		// On failure only a toast appears; the loader stays visible and the list stays
        		// hidden.
        		noResponse();
        	}
        }

        @Override
        public void noResponse() {
            postNetworkError();
        }
    };
    
	private final OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
	        // Continues only when the last visible row reaches the end. For example, first visible
	        // 8 with 5 visible and 13 in total gives 13 >= 13. It also needs a non-empty list,
	        // more pages and no request in flight.
	        if (!(firstVisibleItem + visibleItemCount >= totalItemCount
		                && totalItemCount != 0
		                && hasMorePages
		                && !loading)) {
				return;
			}
			if (HttpUtils.isNetworkAvailable(GiftMainPage.this)) {
				// 到底底部， 载入更多
				TextView footerText = (TextView) footerView.findViewById(R.id.text_of_load_more);
				footerText.setText(getString(R.string.app_list_loading_text));
				// Set before the request is sent, so end-of-list scroll events during the request
				// return early.
				loading = true;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					StringRequest moreRequest = new StringRequest(buildListUrl(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							loadMoreCallback.handleServerResponse(response);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadMoreCallback.noResponse();
						}
					});
					requestQueue.add(moreRequest);
				} else {
		            new Thread() {
		                public void run() {
		                	fetchGiftPage(loadMoreCallback);
		                }
		            }.start();
				}
			} else {
				// When offline, loading stays false, so reaching the end again retries the same
				// page.
				postNetworkError();
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	};

	final ResponseCallback loadMoreCallback = new ResponseCallback() {

        @Override
        public void handleServerResponse(String responseCallbackString) {
        	try {
        		final GiftForGiftList giftForGiftList = new Gson().fromJson(responseCallbackString, GiftForGiftList.class);
        		runOnUiThread(
        				new Runnable() {
        					@Override
        					public void run() {
        						// Appends to gifts, the list given to the adapter, then notifies
        						// the adapter; the footer stays attached and only its text changes
        						// below.
        						gifts.addAll(giftForGiftList.getLists());
        						currentPage++;
        						hasMorePages = giftForGiftList.getPage().getCurrentPage() + 1 <= giftForGiftList.getPage().getPageCount();
        						giftAdapter.notifyDataSetChanged();
        						TextView footerText = (TextView) footerView.findViewById(R.id.text_of_load_more);
        						// Shows the end tip once the server reports no further page.
        						footerText.setText(getString(hasMorePages ? R.string.click_to_see_more : R.string.gift_end_tip));
        						loading = false;
        					}
        				}
        		);
        	} catch (JsonSyntaxException e) {
        		noResponse();
        	}
        }

        @Override
        public void noResponse() {
        	// Clearing the flag with currentPage unchanged lets the next scroll to the end request
        	// the same page again.
        	loading = false;
            postNetworkError();
        }
    };

	// 请求当前页的礼包列表
	private void fetchGiftPage(ResponseCallback callback) {
		// Sends currentPage as a decimal string, for example 2 becomes "2", together with the
		// given callback and this activity.
		new DownloadStarter().requestGiftList(new StringBuilder(String.valueOf(currentPage)).toString(), callback, this);
	}

	// 通过主线程的handler提示网络错误
	private void postNetworkError() {
		Message msg = Message.obtain();
		// The Runnable travels as the message obj to the main-looper handler, so this can be
		// called from the fallback thread.
		msg.obj = new Runnable() {
			public void run() {
				Toast.makeText(GiftMainPage.this, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
			}
		};
		handler.sendMessage(msg);
	}

	private void initLoginTipView() {
		// Inflated only on the first call, so repeated calls reuse one view and one listener.
		if (loginTipView == null) {
			loginTipView = getLayoutInflater().inflate(R.layout.gift_login_tip, null);
			loginTipIcon = (ImageView) loginTipView.findViewById(R.id.login_tip_icon);
			loginTipIcon.setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							checkLoginAndOpenCard();
						}
					}
			);
		}
	}
}
