/*
 * Shows one game's gift-pack list next to a button that drives the game's download, install, timed
 * play and coin claim. onCreate reads the GameForGiftData extra and starts two Volley requests:
 * one fills the header and picks the button label, the other loads page 1 of the gift list, and
 * later pages load when the list is scrolled to its end. Network callbacks hand their view work to
 * a main-looper Handler as MessageHandler.Task objects. The button handlers and refreshButtonState
 * share taskInfo, whose numeric state (set here to 3, 5 or 6) moves a task game through its steps.
 * DownloadCallback reports transfer events, and each one re-runs refreshButtonState.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.newadapter.GiftAdapter;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.GiftCustomProgress;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be started with a Serializable "gameForGiftData" extra, because onCreate, both loaders and
 * every button path read giftData without a null check.
 */
public class LorvaRiaGameForGiftListPage extends Activity{

	public Context context;
	private ImageView searchButton;
	private LinearLayout backLayout;
	private ListView listView;
	private ImageView iconView;
	private TextView nameView, typeView, sizeView, numberView;
	private RelativeLayout listLayout, detailLayout, noResultLayout;
	/**
	 * Shared download folder; apkPath appends the file name straight onto it with no separator of
	 * its own.
	 */
	public static String downloadDir = ImageLoadUtils.getDownloadDir();
	
	// 相关属性
	private GameForGiftData giftData;
	/**
	 * Holds page 1 from detailCallback. moreCallback appends later pages to this same list object,
	 * and the adapter shows it, so notifyDataSetChanged is enough to display them.
	 */
	private List<AppGiftNoData> gifts;
	private Handler handler;
	/**
	 * Set from each page response; while false the scroll listener stops requesting pages, and the
	 * footer is removed.
	 */
	private boolean hasMore = true;
	private View footerView;
	/**
	 * One-based page number sent as "page". It is raised before each load-more request and lowered
	 * again when that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Guards against a second load-more request while one is still in flight.
	 */
	private boolean isLoadingMore = false;
	private GiftAdapter adapter;
    private GiftCustomProgress giftProgress;
	private Button downloadButton;
    private View placeholderView;
	// 下载对象
	private DownloadManager downloadManager;
	private DownloadInfo downloadInfo;
	private TextView noResultView;
	// 数据库操作
	private DbUtils dbUtils;
	/**
	 * Local record of this game's reward task; null for non-task games and until one is loaded or
	 * created. Its state picks the button path: 5 means timed play has begun, 6 means the claim is
	 * finished and the button only launches the game.
	 */
	private TaskDownloadInfo taskInfo = null;
	private float gameSize;
	/**
	 * Only the "uid" key is read; the default -1 is treated as not logged in.
	 */
	private SharedPreferences prefs;
	private ProgressBar progressBar;
	private UsageStatsHelper permissionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.lorvaria_game_for_gift_list);
		context = this;
		permissionHelper = UsageStatsHelper.getInstance(this);
		// 获取handler实例
		handler = new MessageHandler(Looper.getMainLooper());
		giftData = (GameForGiftData) getIntent().getSerializableExtra("gameForGiftData");
		// Task records are saved and updated through this instance, with updates matched on the
		// "taskid" column.
		dbUtils = DbUtils.create(this, ImageLoadUtils.dbName);
		downloadManager = DownloadService.getDownloadManager(this);
		prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);


		// Views must be bound before the loads start, because loadGameDetail and the response
		// callbacks write to them directly.
		bindViews();
		bindListeners();
		loadGameDetail();
		loadGiftList();
	}
	
    /**
     * Requests the first page of gifts. The parsed result goes to detailCallback, which builds the
     * adapter that later pages depend on.
     */
    private void loadGiftList() {
		 //此处请求礼包列表数据
		listView.setOnScrollListener(scrollListener);
		String url = buildListUrl();

		StringRequest giftListRequest = new StringRequest(url, 
						new Response.Listener<String>(){    
						    @Override    
						    public void onResponse(String response) {    
						       handleResponse(response);    
						    }   
						    public void handleResponse(String response) {

								try {
									// The parser passes an Object[] to detailCallback; a response
									// that is not JSON is only logged, so the list stays empty
									// with no message.
									NetAddress.getCardGiftListData(detailCallback,new JSONObject(response));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						},    
						new Response.ErrorListener(){    
						    @Override    
						    public void onErrorResponse(VolleyError error) {    
						        	// On a network error the list is hidden, but no-result text is
						        	// not shown.
						        	listView.setVisibility(View.GONE);
						    }    
						});
		giftListRequest.setShouldCache(true);
		MainApplication.requestQueue.add(giftListRequest);
	}
    
    /**
     * Reads pageIndex when called, so callers change pageIndex first. For example, did 123 on page
     * 2 sends did=123, page=2 and the fixed kstate=4.
     */
    private String buildListUrl() {
    	return NetAddress.getNewFullUrl("m=apizhushou&a=lists",
    			new String[][] { 
				new String[] { "did", "" + giftData.getDid() },
				new String[] { "page", "" + pageIndex },
				new String[] { "kstate", "4"} });
	}

	/**
	 * Builds the APK path from the title. String.valueOf turns a null title into "null", and
	 * slashes become underscores so a title cannot add folder levels: "A/B" gives downloadDir +
	 * "A_B.apk".
	 */
	private static String apkPath(String title) {
		String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
		return downloadDir + name + ".apk";
	}
	/**
	 * Fills the header from the intent data right away, then fetches type and size for the did.
	 * When those arrive it decides whether the button shows at all and sets its label.
	 */
	private void loadGameDetail() {
		// Skips the image load when there is no icon URL, leaving the layout's default image.
		if(!TextUtils.isEmpty(giftData.getIcon())){
			ImageLoadUtils.loadImage(iconView, giftData.getIcon(), this);
		}
		nameView.setText(giftData.getTitle());
		
		String giftUrl = DataTypeMap.NetHeadURL.NEW_HEAD_URL()+"m=apizhushou&a=getKaDowns&did="+giftData.getDid();

		StringRequest giftRequest = new StringRequest(giftUrl,
	    		 new Response.Listener<String>(){    
	 			    @Override    
	 			    public void onResponse(String response) {        
	 			       handleResponse(response);    
	 			    }    
	 			     public void handleResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// errorBackcall does nothing, so if parsing fails the detail layout
							// stays hidden and the button keeps its layout text.
							NetAddress.getGameGiftData(giftData, new DataCallback() {
								
								@Override
								public void errorBackcall(Object data) {
									
								}
								
								@Override
								public void backcall(Object data) {
									final GameForGiftData gift = (GameForGiftData) data;
									Message msg = new Message();
									// Every view change is wrapped in a Task and sent through the
									// main-looper handler instead of running in the parser
									// callback.
									msg.obj = new MessageHandler.Task() {
										
										@Override
										public void exec() {
											typeView.setText(gift.getTypename());
											sizeView.setText(gift.getSize()+"M");
											detailLayout.setVisibility(View.VISIBLE);
											gameSize = gift.getSize();
											// A size of 0 hides the button and skips the
											// task-record lookup and refreshButtonState
											// completely.
											if(gift.getSize() == 0){
												downloadButton.setVisibility(View.GONE);
											}else{
												// Task game: reuse the stored record for this
												// taskid, or create and save one so later lookups
												// find it. A failed save is only logged, and
												// taskInfo stays set in memory.
												if(giftData.getTask() != null){
							                        taskInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(giftData.getTask().getTaskid());
							                        if (taskInfo == null) {
							                            taskInfo = new TaskDownloadInfo(giftData.getId(), giftData.getTask().getTaskid(), "", 0, giftData.getAppkey(), giftData.getTitle(), -1, -1);
							                            try {
							                            	dbUtils.save(taskInfo);
							                            } catch (DbException e) {
							                                e.printStackTrace();
							                            }
							                        }
							            		}
												// Runs only after taskInfo is settled, because the
												// label depends on its state.
												refreshButtonState();
											}	
										}
									};
									handler.sendMessage(msg);
									
								}
							} , json);
						} catch (JSONException e) {
							e.printStackTrace();
						}

	 			     }
	 			},    
	 			    new Response.ErrorListener(){    
	 			        @Override    
	 			        public void onErrorResponse(VolleyError error) {    
	 			        	listView.setVisibility(View.GONE);
	 			        }    
	 			    }
	 			);
	        giftRequest .setShouldCache(true);
	        MainApplication. requestQueue.add(giftRequest);
	}

	private void bindViews() {
		iconView = (ImageView) findViewById(R.id.game_gift_game_icon);
		nameView = (TextView) findViewById(R.id.game_gift_name_tv);
		typeView = (TextView) findViewById(R.id.game_gift_type_tv);
		sizeView = (TextView) findViewById(R.id.game_gift_size_tv);
		numberView = (TextView) findViewById(R.id.gift_list_header_number_tv);
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		searchButton = (ImageView) findViewById(R.id.giftlist_search_btn);
		downloadButton = (Button) findViewById(R.id.game_gift_download_btn);
		giftProgress = (GiftCustomProgress) findViewById(R.id.progress);
	 	progressBar = (ProgressBar)findViewById(R.id.processBar);
		listView = (ListView) findViewById(R.id.game_gift_list_view);
		listLayout = (RelativeLayout) findViewById(R.id.game_gift_list_layout);
		detailLayout = (RelativeLayout) findViewById(R.id.game_gift_detail_layout);
		noResultLayout = (RelativeLayout) findViewById(R.id.none_result_layout);
		noResultView = (TextView) findViewById(R.id.tv_result_data);
		// Stays hidden until the detail request succeeds.
		detailLayout.setVisibility(View.GONE);
        // Inflated with no parent; it is added to the list only when detailCallback reports more
        // pages.
        footerView = LayoutInflater.from(this).inflate(R.layout.lorvaria_load_more, null);

	}
	 /**
	  * Starts the next page when scrolling settles with the last row visible. getCount includes
	  * the footer: with 20 gifts and the footer, the count is 21, so last visible position 20
	  * equals 21 - 1 and page 2 is requested.
	  */
	 private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore
	                    && view.getLastVisiblePosition() == (view.getCount() - 1) && hasMore) {
	                // The flag is set before the request so another idle event cannot start a
	                // second page load meanwhile.
	                isLoadingMore = true;
	                pageIndex ++;
	        		String url = buildListUrl();

	        		StringRequest giftListRequest = new StringRequest(url, 
	        						new Response.Listener<String>(){    
	        						    @Override    
	        						    public void onResponse(String response) {    
	        						       handleResponse(response);    
	        						    }   
	        						    public void handleResponse(String response) {
											
											try {
												// moreCallback appends the results and clears
												// isLoadingMore. If parsing fails, the catch below
												// clears the flag instead.
												NetAddress.getCardGiftListData(moreCallback,new JSONObject(response));
											} catch (JSONException e) {
												isLoadingMore = false;
												e.printStackTrace();
											}

										}
	        						},    
	        						new Response.ErrorListener(){    
	        						    @Override    
	        						    public void onErrorResponse(VolleyError error) {    
	        						        	// Undo the increment so the next scroll asks for the
	        						        	// same page again.
	        						        	pageIndex --;
	        						        	isLoadingMore = false;
	        						    }    
	        						});
	        		giftListRequest.setShouldCache(true);
	        		MainApplication.requestQueue.add(giftListRequest);
	            }
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        }
	    };
	    /**
	     * Receives page 1 as Object[]: [0] the gift list, [1] whether more pages exist, [2] a
	     * status code, [3] a message.
	     */
	    private final DataCallback detailCallback = new DataCallback() {
	        @Override
	        public void errorBackcall(Object data) {

	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        public void backcall(Object data) {
	            final Object[] backData = (Object[]) data;
	            // Stored before the Task is posted because the scroll listener also reads hasMore
	            // and gifts.
	            hasMore = (Boolean) backData[1];
	            gifts = (List<AppGiftNoData>) backData[0];
	            final int status = (Integer) backData[2];
	            final String msg = (String) backData[3];
	            Message message = Message.obtain();
	            message.obj = new MessageHandler.Task(){
					@Override
					public void exec() {
						 // Status -1 and -2 each show their own explanation in the no-result area
						 // and leave the list untouched.
						 if(status == -1){
				        	 noResultLayout.setVisibility(View.VISIBLE);
				        	 noResultView.setText(R.string.different_time);
				         	}else if(status == -2){
				         		noResultLayout.setVisibility(View.VISIBLE);
				         		noResultView.setText(R.string.invalid_key);
				         	}else{
				         		// For the one classid compared here, the header count is the
				         		// number of gifts loaded; otherwise it is the number the game data
				         		// carries.
				         		if("10086".equals(giftData.getClassid()) && gifts != null){
					        		numberView.setText(gifts.size()+"");
				         		}else{
					        		numberView.setText(giftData.getGiftNumber() + "");
				         		}
				        		
				        		 if(hasMore){
				        	            // The footer is added before setAdapter. On older platform
				        	            // versions, adding a footer after the adapter is set
				        	            // throws.
				        	            listView.addFooterView(footerView);
				        	        }
				        		// A null or empty first page hides the list and shows the
				        		// no-result area.
				        		if(gifts!=null && gifts.size()!=0){
				                    adapter = new GiftAdapter(LorvaRiaGameForGiftListPage.this, gifts,listView);
				                    listView.setAdapter(adapter);
				        		}else{
				        			listView.setVisibility(View.GONE);
				        			noResultLayout.setVisibility(View.VISIBLE);
				        		}
				        	
				         	}
					}};
	            handler.sendMessage(message);
	        }
	    };
	
	/**
	 * All views share clickListener, which dispatches on view id.
	 */
	private void bindListeners() {
		detailLayout.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		giftProgress.setOnClickListener(clickListener);
	}
	/**
	 * Both the download button and the progress view go to onDownloadClick. When the network is
	 * unavailable the click is dropped silently.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle extras = null;
			Intent intent = null;
			switch (v.getId()) {
			case R.id.game_gift_download_btn:
				if(!NetworkChecker.isAvailable())
				{
					return;
				}
				onDownloadClick();
				break;
			case R.id.giftlist_search_btn:
				intent = new Intent(LorvaRiaGameForGiftListPage.this,
						LorvaRiaSearchHelperActivity.class);
				extras = new Bundle();
				// The search page receives pageType 10.
				extras.putInt("pageType", 10);
				intent.putExtras(extras);
				startActivity(intent);
				break;
			case R.id.progress:
				if(!NetworkChecker.isAvailable())
				{
					return;
				}
				onDownloadClick();
				break;
			case R.id.lin_back:
				finish();
				break;
			}
		}
	};
	/**
	 * Handles the button click. Task games with state 6 launch, or clear their records if the game
	 * is gone; state 5 continues play or claims coins. Everything else installs, updates,
	 * launches, or starts timed play according to the installed version.
	 */
	private void onDownloadClick() {
		if(giftData.getTask() != null){
			// State 6: the task is finished, so only launch the game. If it was uninstalled, drop
			// both stored records so the game can be downloaded and tracked again.
			if(taskInfo != null && taskInfo.getState() == 6){//容错
				if (PackageUtils.checkApkExist(context, giftData.getAppkey())) {
					PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
				} else {
					//删除数据
					if (TaskDownloadDao.getInstance(context).getTaskDownloadInfo(giftData.getAppkey()) != null) {
						TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(giftData.getAppkey());
					}
					if (TaskStatusStore.getInstance(context).getByAppkey(giftData.getAppkey()) != null) {
						TaskStatusStore.getInstance(context).deleteByAppkey(giftData.getAppkey());
					}
					ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
					downloadButton.setText("下载");
					// With taskInfo cleared, the next click or refresh treats the game as having
					// no task record.
					taskInfo = null;
				}
				return;//若游戏已经领取过，或者不需要领取就直接打开软件
			}
			// State 5: timed play has started. The playtime is clamped to at least 1 before the
			// check, so a stored 0 or -1 becomes 1.
			if(taskInfo != null && taskInfo.getState() == 5){//领取
				int time = taskInfo.getPlaytime();
				if(time<=0){
					time = 1;
				}
				boolean flag = TaskDownloadDao.getInstance(context).isRunOneMin(giftData.getAppkey(),time);
				// Time not yet reached: relaunch the game and stop here without contacting the
				// server.
				if(!flag){
					downloadButton.setText("继续体验");
					if (PackageUtils.checkApkExist(context, giftData.getAppkey())) {
						PackageInfo appInfoFromPackage = PackageUtils.getInstalledAppInfoByPackageName(context, giftData.getAppkey());
						if (appInfoFromPackage != null) {
							//判断系统版本大于5.0才进入app弹出，低于5.0直接进入app
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								if (!permissionHelper.isUsageAccessSettingAvailable()) {
									PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
								} else {
									if (!permissionHelper.hasUsageStatsPermission(context)) {
										//弹出手游助手框
										Intent intent = new Intent(context,MyDialogActivity.class);
										context.startActivity(intent);
									} else {//直接启动app
										PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
									}
								}
							}else{//低于5.0，直接打开
								PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
							}
						}
					}
					return;//体验时间未到
				}else{
					downloadButton.setText("领取");
				}
				// Claiming needs a logged-in user; without a "uid" the login page opens and the
				// click ends.
				if(prefs.getInt("uid",-1) == -1){
					context.startActivity(new Intent(context,UserLoginPage.class));
					return;
				}
				// The spinner replaces the button until the claim answers; both response callbacks
				// restore the button.
				progressBar.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);
    			// 游戏打开已记录时，向服务器领取金币
    			if(TaskStatusStore.getInstance(this).getByTaskId(giftData.getTask().getTaskid()) != null && TaskStatusStore.getInstance(this).isOpened(giftData.getTask().getTaskid())){
        			String url = NetAddress.setGold(new String[][] { 
        					new String[] { "mac" ,  DeviceInfo2.getMacAddress(context)},
        					new String[] { "imei" , DeviceInfo2.getDeviceId(context)}, 
        					new String[] { "taskid", "" + giftData.getTask().getTaskid() }, 
        					new String[] { "taskkey", "" }
        					});
    				
    				StringRequest setGoldRequest = new StringRequest(url, 
    						new Response.Listener<String>() {
    				    @Override
    				    public void onResponse(String response) {    
    				       handleResponse(response);    
    				    }    
    				     public void handleResponse(String response) {
									// setGoldData returns [completed, status code, message].
									Object[] setGold = NetAddress.setGoldData(response);
									progressBar.setVisibility(View.GONE);
									downloadButton.setVisibility(View.VISIBLE);
    				    		    boolean isComplete = (Boolean) setGold[0];
    				    	    	int status = (Integer) setGold[1];
    				    	    	String msg = (String) setGold[2];
    				    	    	
    				    	    	if(isComplete)
    				    	    	{
    				    	    		ToastUtils.show(context, "任务完成，获取" + giftData.getTask().getBonus() + "金币");
    				    	    		downloadButton.setText("打开");
    				    				try {
    				    					// The task record moves to state 6 whether the claim
    				    					// succeeded or the server refused it (except for an
    				    					// expired login, -2), so the next
    				    					// click takes the launch path instead of claiming
    				    					// again.
    				    					taskInfo.setState(6);
    				    					// Writes only the "state" column of the row whose
    				    					// taskid matches.
    				    					dbUtils.update(taskInfo,WhereBuilder.b("taskid", "=" ,giftData.getTask().getTaskid()),"state");
    				    				} catch (DbException e) {
    				    					e.printStackTrace();
    				    				}
    				    				Intent refreshIntent = new Intent();
    				    				// The moneyrefresh extra on the cn.lorvaria.LOGIN broadcast
    				    				// asks listeners to reload the coin balance.
    				    				refreshIntent.setAction("cn.lorvaria.LOGIN");
    				    				refreshIntent.putExtra("moneyrefresh", true);
    				    				context.sendBroadcast(refreshIntent);
    				    	    		return;
    				    	    	}
    				    	    	else
    				    	    	{
        				    	    	switch (status) {
        				    			case -1:
        				    				ToastUtils.show(context, "手机机器码验证错误，领取失败！");
        				    				break;
        				    			// An expired login returns before the state changes, so
        				    			// the record stays at 5 and the next click after logging
        				    			// in tries the claim again.
        				    			case -2:
        				    				ToastUtils.show(context, "登录过期，请退出后重新登录");
        				    				return;
        				    			 
        				    			case -3:
        				    				ToastUtils.show(context, "任务秘钥错误，领取失败！");
        				    				break;
        				    			case -4:
        				    				ToastUtils.show(context, "任务id无效，领取失败！");
        				    				break;
        				    			case -5:
        				    				ToastUtils.show(context, "对不起，该任务次数已经用完，无法继续参与！");
        				    				break;
        				    			case -6:
        				    				ToastUtils.show(context, "不符合领取条件！");
        				    				break;
        				    			case -10:
        				    				ToastUtils.show(context, "任务执行失败，领取失败！");
        				    				break;
        				    			case -11:
        				    				ToastUtils.show(context, "对不起，任务过期！");
        				    				break;
        				    			case -12:
        				    				ToastUtils.show(context, "任务未开始！");
        				    				break;
        				    			case -13:
        				    				ToastUtils.show(context, "对不起，您已经参加过该任务 ！");
        				    				break;
        				    			case -20:
        				    				ToastUtils.show(context, "参数错误，领取失败！");
        				    				break;
        				    			default:
        				    				ToastUtils.show(context, msg);
        				    				break;
        				    			}
        				    	    	
        				    	    	// Every other failure code also finishes the task: the
        				    	    	// label becomes "打开" and the record moves to state 6.
        				    	    	downloadButton.setText("打开");
        				    			try {
        				    				taskInfo.setState(6);
        				    				dbUtils.update(taskInfo,WhereBuilder.b("taskid", "=" ,giftData.getTask().getTaskid()),"state");
        				    			} catch (DbException e) {
        				    				e.printStackTrace();
        				    			}
    				    	    	}
    				     	}
    				},    
    				    new Response.ErrorListener(){    
    				        @Override    
    				        public void onErrorResponse(VolleyError error) {    
    				        	progressBar.setVisibility(View.GONE);
    				        	downloadButton.setVisibility(View.VISIBLE);
    				        }    
    				    });
    				// Volley starts with a 2-second timeout and allows 2 retries. A backoff
    				// multiplier of 1 doubles the timeout on each retry, giving attempts of 2, 4
    				// and 8 seconds.
    				setGoldRequest.setRetryPolicy(new DefaultRetryPolicy(2000,2,1.0f));
    				MainApplication.imageQueue.add(setGoldRequest);
    			}
    			else
    			{
    				TaskStatusUtils.postNorOpenStatus(this,dbUtils,taskInfo,progressBar,downloadButton,giftData.getTask());
    			}
				return;
			}
		}
		// This part is reached by non-task games and by task games whose record state is not 5 or
		// 6.
		if (PackageUtils.checkApkExist(context, giftData.getAppkey())) {
			PackageInfo appInfoFromPackage = PackageUtils.getInstalledAppInfoByPackageName(context, giftData.getAppkey());
			if (appInfoFromPackage != null) {
				// An installed versionCode lower than the offered one sends the click into the
				// download flow as an update.
				if (appInfoFromPackage.versionCode < giftData.getVersioncode()) {// 更新
					handleDownloadState(downloadInfo, giftData,
							downloadButton, giftProgress);
				} else {// 打开
					if(giftData.getTask() == null){
						PackageUtils.startAPPFromPackageName(context,giftData.getAppkey());
						return;//非任务
					}
					// 游戏不是从手游助手下载不能领取奖励
					if(taskInfo == null || taskInfo.getState() == 0){
						PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());			
						ToastUtils.show(context,"游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
					}else{ 
						//进行游戏计时
						try {
							// Re-reads the record by taskid and moves it to state 5, which starts
							// timed play; later clicks and refreshes then take the state-5 branch.
							TaskDownloadInfo info = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(giftData.getTask().getTaskid());
							info.setState(5);
							dbUtils.update(info,WhereBuilder.b("taskid", "=",giftData.getTask().getTaskid()),"state");
							taskInfo = info;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//高于5.0
								if (!permissionHelper.isUsageAccessSettingAvailable()) {
									PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
								} else {
									if (!permissionHelper.hasUsageStatsPermission(context)) {
										//弹出手游助手框
										Intent intent = new Intent(context,MyDialogActivity.class);
										context.startActivity(intent);
									} else {//直接启动app
										PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
									}
								}
							}else{//低于5.0，直接打开
								PackageUtils.startAPPFromPackageName(context, giftData.getAppkey());
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						
						// 向服务器提交游戏已打开（状态2）
						if(TaskStatusStore.getInstance(this).getByTaskId(giftData.getTask().getTaskid()) != null){
			    			String url = NetAddress.setMytask(new String[][] { 
			    					new String[] { "mac" ,  DeviceInfo2.getMacAddress(context)},
			    					new String[] { "imei" , DeviceInfo2.getDeviceId(context)}, 
			    					new String[] { "taskid", "" + giftData.getTask().getTaskid() }, 
			    					new String[] { "taskkey", "" },
			    					new String[] { "status", "" + 2 },
			    					});
			    			
			    			StringRequest setMyTaskRequest = new StringRequest(url, 
			    					new Response.Listener<String>() {
			    			    @Override
			    			    public void onResponse(String response) {    
			    			       handleResponse(response);    
			    			    }    
			    			     public void handleResponse(String response) {
			         		    		TaskStatusStore.getInstance(LorvaRiaGameForGiftListPage.this).markOpened(giftData.getTask().getTaskid());
			    			     }
			    			},    
			    			    new Response.ErrorListener(){    
			    			        @Override    
			    			        public void onErrorResponse(VolleyError error) {    
			    			        }    
			    			    }
			    			);
			    			setMyTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000,2,1.0f));
			    			setMyTaskRequest.setShouldCache(true);
			    			MainApplication.imageQueue.add(setMyTaskRequest);
						}else{
							TaskStatusUtils.postDownloadedStatus(this,giftData.getTask().getTaskid(),"");
						}
					}
				}
			}
		} else {
			handleDownloadState(downloadInfo, giftData, downloadButton, giftProgress);
		}
	}

	/**
	 * Only sets the button label and progress view, following the same branches as
	 * onDownloadClick. It runs after the details load, on every onResume, and on every
	 * DownloadCallback event.
	 */
	public void refreshButtonState() {
		 // With no usable download link ("-1" or empty) the method returns before any label
		 // change.
		 if(giftData.getWlink().equals("-1") || giftData.getWlink().equals("")){
			return;
			}
		 // The record is re-read by did on every refresh and kept in the field that
		 // onDownloadClick passes on.
		 downloadInfo =  downloadManager.getDownloadInfoByid(giftData.getDid());
			if(giftData.getTask() != null){
				if(taskInfo != null && taskInfo.getState() == 6){
					downloadButton.setText("打开");
					return;
				}
				// State 5 shows "继续体验" until isRunOneMin passes with the clamped playtime, then
				// "领取".
				if(taskInfo != null && taskInfo.getState() == 5){
					int time = taskInfo.getPlaytime();
					if(time <= 0){
						time = 1;
					}
					boolean flag = TaskDownloadDao.getInstance(context).isRunOneMin(giftData.getAppkey(),time);
					if(!flag){
						downloadButton.setText("继续体验");
					}else{
						downloadButton.setText("领取");
					}
					return;
				}
			}
		if (PackageUtils.checkApkExist(context, giftData.getAppkey())) {
			PackageInfo appInfoFromPackage = PackageUtils
					.getInstalledAppInfoByPackageName(context, giftData.getAppkey());
			if (appInfoFromPackage != null) {
				if (appInfoFromPackage.versionCode < giftData
						.getVersioncode()) {// 更新
					downloadButton.setText("更新");
					updateButtons(downloadButton, downloadInfo,
							giftData, "更新", downloadButton, giftProgress);
				} else {// 打开
					if(giftData.getTask() == null){
						downloadButton.setText("打开");
					}else{
						// An installed task game with no record or state 0 shows "打开"; any other
						// state not handled above shows "体验".
						if(taskInfo == null || taskInfo.getState() == 0){
							downloadButton.setText("打开");
						}else{
							downloadButton.setText("体验");
						}
					}
				}
			}
		} else {
			// Not installed: the label follows the download record, and "下载" is the fallback text.
			updateButtons(downloadButton, downloadInfo, giftData, "下载", downloadButton, giftProgress);
		}
	}

	/**
	 * 按当前下载状态处理下载按钮的点击：开始、暂停、继续或安装，任务游戏开始下载时记录任务
	 */
	private void handleDownloadState(DownloadInfo info, AppItemData data,
			Button button, GiftCustomProgress progressView) {
		// The current state is fetched again by did here, not taken from the info argument.
		DownloadInfo downloadInfoByid = downloadManager.getDownloadInfoByid(data.getDid());

		if(downloadInfoByid!= null){
			if(data.getTask() != null){
				// A task game with a download record but no active task record gets a fresh one,
				// and the server is told the task was picked up; that response is ignored.
				if(taskInfo == null || taskInfo.getState() == 0){
		        	taskInfo = new TaskDownloadInfo(data.getId(), data.getTask().getTaskid(), "", 1, data.getAppkey(), data.getTitle(), 0, data.getTask().getPlaytime());
		            try {
		            	dbUtils.save(taskInfo);
		    			String url = NetAddress.getMyTask(new String[][] { 
		    					new String[] { "mac" ,  DeviceInfo2.getMacAddress(getApplicationContext())},
		    					new String[] { "imei" , DeviceInfo2.getDeviceId(getApplicationContext())}, 
		    					new String[] { "taskid", "" + data.getTask().getTaskid() }, 
		    					new String[] { "taskkey", "" },
		    					new String[] { "model", StringUtils.getDeviceModel()},
		    					new String[] { "version", StringUtils.getDeviceVersion()}
		    					});
		    			
		    			StringRequest getMyTaskRequest = new StringRequest(url, 
		    					new Response.Listener<String>() {
		    			    @Override
		    			    public void onResponse(String response) {    
		    			       handleResponse(response);    
		    			    }    
		    			     public void handleResponse(String response) {
		    			     }
		    			},    
		    			    new Response.ErrorListener(){    
		    			        @Override    
		    			        public void onErrorResponse(VolleyError error) {    
		    			        }    
		    			    }
		    			);
		    			getMyTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000,2,1.0f));
		    			getMyTaskRequest.setShouldCache(true);
		    			MainApplication.imageQueue.add(getMyTaskRequest);
		            } catch (DbException e) {
		                e.printStackTrace();
		            }
		        }
			}
			// Each click acts on the current transfer state: it pauses a running transfer and
			// resumes, restarts or installs the others.
			HttpHandler.State state = downloadInfoByid.getState();
			String label = null;
			switch (state) {
			// A queued download is stopped.
			case WAITING:
				try {
					downloadManager.stopDownload(downloadInfoByid);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case STARTED:
				label = "准备";
				button.setText(label);
				File downloadFile = new File(apkPath(data.getTitle()));
				// A partial file means the transfer resumes. Without one, the record is removed
				// and the download is added again from the start.
				if(downloadFile.exists()){//文件存在，就继续上次下载
					try {
						downloadManager.resumeDownload(downloadInfoByid,
								new DownloadCallback(downloadInfoByid, data));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{//否则重新下载
					try {
						downloadManager.removeDownload(downloadInfoByid);
						downloadManager.addNewDownload(data.getWlink(), data.getTitle(), apkPath(data.getTitle()),
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new DownloadCallback(downloadInfoByid, data),data.getDid(),data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Pause: logs an analytics event, labels the button "暂停" and stops the transfer.
			case LOADING:
				 MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_pause");
				label = "暂停";
				button.setText(label);
				progressView.setVisibility(View.VISIBLE);
				button.setClickable( true);
				try {
					downloadManager.stopDownload(downloadInfoByid);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			// Cancelled transfers resume from the partial file if it exists, otherwise restart.
			case CANCELLED:
				File cancelledFile = new File(apkPath(data.getTitle()));//将文件的名字与地址一一对应起来。
				if(cancelledFile.exists()){//文件存在，就继续上次下载
					try {
						downloadManager.resumeDownload(downloadInfoByid,
								new DownloadCallback(downloadInfoByid, data));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{//否则重新下载
					try {
						downloadManager.removeDownload(downloadInfoByid);
						downloadManager.addNewDownload(data.getWlink(), data.getTitle(), apkPath(data.getTitle()),
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new DownloadCallback(downloadInfoByid, data),data.getDid(),data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Failed transfers follow the same resume-or-restart rule. Only DbException is caught
			// here.
			case FAILURE:
				try {
					File failedFile = new File(apkPath(data.getTitle()));//将文件的名字与地址一一对应起来。
					if(failedFile.exists()){//文件存在，就继续上次下载
						downloadManager.resumeDownload(downloadInfoByid,
								new DownloadCallback(downloadInfoByid, data));
					}else{//否则重新下载
						downloadManager.removeDownload(downloadInfoByid);
						downloadManager.addNewDownload(data.getWlink(), data.getTitle(), apkPath(data.getTitle()),
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new DownloadCallback(downloadInfoByid, data),data.getDid(),data);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			// The download finished but its file is missing: the record is dropped and the
			// download begins again.
			case SUCCESS:
				 File successFile = new File(apkPath(data.getTitle()));//将文件的名字与地址一一对应起来。
				if(!successFile.exists()){
					label = "下载";
					button.setText(label);
					try {
						downloadManager.removeDownload(downloadInfoByid);
					} catch (DbException e1) {
						e1.printStackTrace();
					}

					try {
						downloadManager.addNewDownload(data.getWlink(), data.getTitle(), apkPath(data.getTitle()),
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new DownloadCallback(downloadInfoByid, data),data.getDid(),data);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}else{
					label = "安装";
					button.setText(label);
					if(downloadInfoByid != null){
						try {
							// The SUCCESS state is saved again before the system installer is
							// opened for the file.
							downloadInfoByid.setState(HttpHandler.State.SUCCESS);
							dbUtils.saveOrUpdate(downloadInfoByid);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					PackageUtils.installNormal(context,successFile.getAbsolutePath());//调起系统自带的安装界面
				}
				break;
			default:
				break;
			}
		}else{
			// No download record: any leftover file with the same name is deleted first, so the
			// new download starts from zero even though resume is allowed.
			try {
				File downloadFile = new File(apkPath(data.getTitle()));
				if(downloadFile.exists()){
					downloadFile.delete();
				}
				downloadManager.addNewDownload(data.getWlink(), data.getTitle(), apkPath(data.getTitle()),
						true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
						false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
						new DownloadCallback(downloadInfoByid, data),data.getDid(),data);
				 MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_start");
				// Non-task games stop after the analytics event; task games also get a record and
				// a server report.
				if(data.getTask() == null){
					return;
				}
				taskInfo = new TaskDownloadInfo(data.getId(), data.getTask().getTaskid(), "", 1, data.getAppkey(), data.getTitle(), 0, data.getTask().getPlaytime());
				dbUtils.save(taskInfo);
    			String url = NetAddress.getMyTask(new String[][] { 
    					new String[] { "mac" ,  DeviceInfo2.getMacAddress(context)},
    					new String[] { "imei" , DeviceInfo2.getDeviceId(context)}, 
    					new String[] { "taskid", "" + data.getTask().getTaskid()}, 
    					new String[] { "taskkey", ""},
    					new String[] { "model", StringUtils.getDeviceModel()},
    					new String[] { "version", StringUtils.getDeviceVersion()}
    					});
    			
    			StringRequest getMyTaskRequest = new StringRequest(url, 
    					new Response.Listener<String>() {
    			    @Override
    			    public void onResponse(String response) {    
    			       handleResponse(response);    
    			    }    
    			     public void handleResponse(String response) {
    			     }
    			},    
    			    new Response.ErrorListener(){    
    			        @Override    
    			        public void onErrorResponse(VolleyError error) {    
    			        }    
    			    }
    			);
    			getMyTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000,2,1.0f));
    			getMyTaskRequest.setShouldCache(true);
    			MainApplication.imageQueue.add(getMyTaskRequest);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * 更新按钮状态
	 * 
	 * @param button
	 * @param info
	 * @param data
	 * @param label
	 * @param leftbutton
	 * @param progressView
	 */
	private void updateButtons(Button button, DownloadInfo info, AppItemData data,
			String label, Button leftbutton, GiftCustomProgress progressView) {
		// Progress is a percentage, multiplied before dividing so integer math keeps precision:
		// 2,500,000 of 10,000,000 bytes gives 25. A zero or negative length shows 0 and avoids
		// dividing by zero.
		if (info != null) {
			if(info.getFileLength() > 0){
				progressView.setProgress((int) (info.getProgress() * 100 / info
					.getFileLength()));//设置进度条的值，一定要乘以100
			}else{
				progressView.setProgress(0);
			}
			progressView.setsize(data.getSize());//设置游戏大小
			HttpHandler.State state = info.getState();
			switch (state) {
			// An attached handler means a transfer is actually live; without one, the plain label
			// is shown.
			case WAITING:
				if (info.getHandler() != null) {
					button.setText("等待");
					leftbutton.setText("等待");
					progressView.setVisibility(View.GONE);
				} else {
					button.setText(label);
					progressView.setVisibility(View.GONE);
					leftbutton.setText(label);
					leftbutton.setVisibility(View.VISIBLE);
				}
				break;
			case STARTED:
				if (info.getHandler() != null) {
					button.setText("准备");
					progressView.setVisibility(View.VISIBLE);
					leftbutton.setVisibility(View.GONE);
				} else {
					button.setText(label);
					progressView.setVisibility(View.GONE);
					leftbutton.setText(label);
					leftbutton.setVisibility(View.VISIBLE);
				}
				break;
			case LOADING:
				if (info.getHandler() != null) {
					button.setText("暂停");
					progressView.setVisibility(View.VISIBLE);
					leftbutton.setVisibility(View.GONE);
				} else {
					button.setText(label);
					progressView.setVisibility(View.GONE);
					leftbutton.setText(label);
					leftbutton.setVisibility(View.VISIBLE);
				}
				break;
			// A cancelled transfer shows "继续" only if its partial file is still on disk.
			case CANCELLED:
				File cancelledFile = new File(apkPath(data.getTitle()));//将文件的名字与地址一一对应起来。
				if(cancelledFile.exists()){
					button.setText("继续");
					progressView.setVisibility(View.GONE);
					leftbutton.setVisibility(View.VISIBLE);
					leftbutton.setText("继续");
				}else{
					button.setText(label);
					progressView.setVisibility(View.GONE);
					leftbutton.setVisibility(View.VISIBLE);
					leftbutton.setText(label);
				}
				break;
			case FAILURE:
				button.setText("继续");
				progressView.setVisibility(View.GONE);
				leftbutton.setVisibility(View.VISIBLE);
				leftbutton.setText("继续");
				break;
			// Finished with its file present: show "安装". If the file is gone, the stale record is
			// removed, so the next click falls into handleDownloadState's new-download branch.
			case SUCCESS:
				File file = new File(apkPath(data.getTitle()));// 将文件的名字与地址一一对应起来。
				if (file.exists()) {
					button.setText("安装");
					progressView.setVisibility(View.GONE);
					leftbutton.setVisibility(View.VISIBLE);
					leftbutton.setText("安装");
				} else {
					try {
						downloadManager.removeDownload(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
					button.setText(label);
					progressView.setVisibility(View.GONE);
					leftbutton.setVisibility(View.VISIBLE);
					leftbutton.setText(label);
					break;
				}

				break;
			default:
				break;
			}

		} else {// 还未开始下载
			// With no download record, the given label is shown and the progress view is hidden.
			button.setText(label);
			progressView.setVisibility(View.GONE);
			leftbutton.setVisibility(View.VISIBLE);
			leftbutton.setText(label);
		}
	}
	
	/**
	 * Receives download events; every one re-runs refreshButtonState so the button follows the
	 * transfer.
	 */
	private class DownloadCallback extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private AppItemData appData;
		public DownloadCallback(DownloadInfo downloadInfo, AppItemData appData) {
			this.downloadInfo = downloadInfo;
			this.appData = appData;
		}

		private void refreshView() {
			refreshButtonState();
		}

		@Override
		public void onStart() {
			refreshView();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			refreshView();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshView();
			// Non-task games go straight to the installer.
			if(appData.getTask() == null){
				PackageUtils.installNormal(context,apkPath(appData.getTitle()));
				return;
			}
			// The record is looked up by appkey but updated by taskid; state 3 marks the download
			// as finished.
			final TaskDownloadInfo download = TaskDownloadDao.getInstance(context).getTaskDownloadInfo(appData.getAppkey());
            if (download != null) {
            	download.setState(3);
                try {
                	dbUtils.update(download,WhereBuilder.b("taskid", "=", appData.getTask().getTaskid()),"state");
                } catch (DbException e) {
                	e.printStackTrace();
                }
                // Same usage-access check as for launching: without the permission,
                // MyDialogActivity opens instead of the installer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//高于5.0
                	if (!permissionHelper.isUsageAccessSettingAvailable()) {
                		PackageUtils.installNormal(context,apkPath(appData.getTitle()));
					} else {
						if (!permissionHelper.hasUsageStatsPermission(context)) {
							//弹出手游助手框
							Intent intent = new Intent(context,MyDialogActivity.class);
							context.startActivity(intent);
						} else {
							PackageUtils.installNormal(context,apkPath(appData.getTitle()));
						}
					}
                }else{//低于5.0，直接安装
                	PackageUtils.installNormal(context,apkPath(appData.getTitle()));
				}
            }
			// 向服务器提交下载完成（状态1）
			String url = NetAddress.setMytask(new String[][] { 
					new String[] { "mac" ,  DeviceInfo2.getMacAddress(context)},
					new String[] { "imei" , DeviceInfo2.getDeviceId(context)}, 
					new String[] { "taskid", "" + appData.getTask().getTaskid() }, 
					new String[] { "taskkey", "" },
					new String[] { "status", "" + 1 },
					});
			
			StringRequest setMyTaskRequest = new StringRequest(url, 
					new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {    
			       handleResponse(response);    
			    }    
			     public void handleResponse(String response) {
					TaskStatusRecord taskStatusRecord = new TaskStatusRecord(appData.getTask().getTaskid(), appData.getAppkey(), 0, 1, 0);
					TaskStatusStore.getInstance(LorvaRiaGameForGiftListPage.this).save(taskStatusRecord);
			     }
			},    
			    new Response.ErrorListener(){    
			        @Override    
			        public void onErrorResponse(VolleyError error) {    
			        }    
			    }
			);
			setMyTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000,2,1.0f));
			setMyTaskRequest.setShouldCache(true);
			MainApplication.imageQueue.add(setMyTaskRequest);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The toast is chosen by matching text in the failure message.
			if(msg.contains("SocketTimeout")){//服务器连接超时
				ToastUtils.show(context, "网络连接超时，请重新下载");
			}else if(msg.contains("Unable to resolve host ")){
				ToastUtils.show(context, "网络连接慢，请检查网络后重试");
			}else{
				ToastUtils.show(context, "下载失败请重新尝试");
			}
			refreshView();
		}

		@Override
		public void onCancelled() {
			refreshView();
		}
	}
	
	/**
	 * Appends later pages; the callback array has the same layout as in detailCallback.
	 */
	private final DataCallback moreCallback = new DataCallback() {
        @Override
        public void errorBackcall(Object data) {
            // Clearing the flag lets the next idle scroll try again.
            isLoadingMore = false;

        }

        @SuppressWarnings("unchecked")
        @Override
        public void backcall(Object data) {
            final Object[] backData = (Object[]) data;
            hasMore = (Boolean) backData[1];
        final int status = (Integer) backData[2];
        final String msg = (String) backData[3];
            Message message = Message.obtain();
            message.obj = new MessageHandler.Task(){
				@Override
				public void exec() {
					// The flag is cleared inside the Task, so it drops on the UI thread at the
					// same time as the append.
					isLoadingMore = false;
		        	 if(status == -1){
			        	 noResultLayout.setVisibility(View.VISIBLE);
			        	 noResultView.setText(R.string.different_time);
			         	}else if(status == -2){
			         		noResultLayout.setVisibility(View.VISIBLE);
			         		noResultView.setText(R.string.invalid_key);
			         	}else{  
			        		 // After the last page the footer is removed, and hasMore stops
			        		 // further scroll loads.
			        		 if(!hasMore){
			        	            listView.removeFooterView(footerView);//滑动到最下面就移除
			        	        }
			        		 // Appends to the list the adapter already holds and tells it to
			        		 // redraw.
			        		 gifts.addAll((List<AppGiftNoData>) ((Object[])data)[0]);
			        	     adapter.notifyDataSetChanged();
			         	}
				}
            	
            };
            
            handler.sendMessage(message);
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the installer or a launched game re-reads the installed version and task
		// state. Any exception is swallowed so the analytics calls below still run.
		try{
			refreshButtonState();
		}catch(Exception e){
			
		}
		
		// Page tracking is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("LorvaRiaGameForGiftListPage"); //统计页面
		MobclickAgent.onResume(this);	
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LorvaRiaGameForGiftListPage"); //统计页面
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
