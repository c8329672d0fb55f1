/*
 * Shows one game category as a paged list fetched from the network, with a grid of sibling
 * categories chosen by the PageType extra, and keeps each list item's download state in line with
 * the download database. onCreate reads the category name, id and page type from the intent
 * extras, seeds the download counters, builds the views through initViews and starts the first
 * load through loadPage. loadPage either posts a no-network message or calls requestList, which
 * uses a Volley request on API levels above 13 and a plain thread below that. Scrolling to the
 * list's end starts another page load. syncDownloadStates compares the database with the list and
 * posts a refresh through handler when something differs.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.adapter.ClassifyAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.common.IBasePage;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassifyViewSubpage extends Activity implements AbsListView.OnScrollListener,IBasePage
{
    GridView typeGrid, otherGrid;
    private TextView titleView;
    private ImageView backButton;
    private View headerView;
    /**
     * 2 shows the tag grid of game types, 3 shows the type grid, and any other value shows only a
     * fixed title; see initViews.
     */
    private int pageType = 0;
    List<AppListItemData> appItems;
    int categoryId;
    String categoryName;
    ProgressBar progressBar;
    RelativeLayout loadingLayout;
    View footerView;
    /**
     * Sent as the page parameter of list requests; it starts at 1, and onScrollStateChanged starts
     * no further loads once it reaches 11.
     */
    int pageNumber = 1;
    /**
     * Both this and canLoad must be true for a scroll to the list's end to start LoadMoreThread.
     */
    boolean hasMore = true;
    boolean canLoad = true;
    /**
     * Static, so every instance of this activity shares one adapter; onDestroy sets it to null, so
     * code reaching it from outside must allow for null.
     */
    public static AppListAdapter adapter;
    /**
     * Static like adapter, but onDestroy leaves it set.
     */
    static ListView listView;
    Handler handler;
    public static boolean isVisible = false;
    /**
     * Built on the main looper when the class loads, so messages sent to it are handled on the UI
     * thread whichever thread sends them.
     */
    public static Handler uiHandler = new PageHandler(Looper.getMainLooper());
    ImageView nextButton,prevButton;
    /**
     * Names offered in the type grid when pageType is 3; initViews drops the one equal to
     * categoryName.
     */
    private final String[] typeNames = new String[] { "回合", "策略", "休闲", "角色", "即时", "模拟", "养成" };
    /**
     * Names for the tag grid when pageType is 2; the trailing empty string is dropped only if
     * categoryName is itself empty, otherwise it reaches the grid.
     */
    private final String[] gameTypeNames = new String[] { "角色扮演", "动作游戏", "冒险游戏", "体育运动", "益智休闲", "棋牌游戏", "模拟经营", "策略战棋", "养成游戏", "射击游戏", "格斗游戏", "飞行游戏", "竞速游戏", "其他游戏", "" };
    RequestQueue requestQueue;

    // 根据分类名设置标题和分类 id
    static int selectCategory(ClassifyViewSubpage subpage, String name) {
        if (name.equals("回合")) {
            subpage.categoryName = "回合";
            subpage.categoryId = 521;
        } else if (name.equals("策略")) {
            subpage.categoryName = "策略";
            subpage.categoryId = 522;
        } else if (name.equals("休闲")) {
            subpage.categoryName = "休闲";
            subpage.categoryId = 523;
        } else if (name.equals("角色")) {
            subpage.categoryName = "角色";
            subpage.categoryId = 571;
        } else if (name.equals("即时")) {
            subpage.categoryName = "即时";
            subpage.categoryId = 520;
        } else if (name.equals("模拟")) {
            subpage.categoryName = "模拟";
            subpage.categoryId = 576;
        } else if (name.equals("养成")) {
            subpage.categoryName = "养成";
            subpage.categoryId = 525;
        } else if (name.equals("角色扮演")) {
            subpage.categoryName = "角色扮演";
            subpage.categoryId = 161;
        } else if (name.equals("动作游戏")) {
            subpage.categoryName = "动作游戏";
            subpage.categoryId = 162;
        } else if (name.equals("冒险游戏")) {
            subpage.categoryName = "冒险游戏";
            subpage.categoryId = 163;
        } else if (name.equals("体育运动")) {
            subpage.categoryName = "体育运动";
            subpage.categoryId = 164;
        } else if (name.equals("益智休闲")) {
            subpage.categoryName = "益智游戏";
            subpage.categoryId = 165;
        } else if (name.equals("棋牌游戏")) {
            subpage.categoryName = "棋牌游戏";
            subpage.categoryId = 166;
        } else if (name.equals("模拟经营")) {
            subpage.categoryName = "模拟游戏";
            subpage.categoryId = 167;
        } else if (name.equals("策略战棋")) {
            subpage.categoryName = "策略游戏";
            subpage.categoryId = 168;
        } else if (name.equals("养成游戏")) {
            subpage.categoryName = "养成游戏";
            subpage.categoryId = 169;
        } else if (name.equals("射击游戏")) {
            subpage.categoryName = "射击游戏";
            subpage.categoryId = 266;
        } else if (name.equals("格斗游戏")) {
            subpage.categoryName = "格斗游戏";
            subpage.categoryId = 267;
        } else if (name.equals("飞行游戏")) {
            subpage.categoryName = "飞行游戏";
            subpage.categoryId = 268;
        } else if (name.equals("其他游戏")) {
            subpage.categoryName = "其他游戏";
            subpage.categoryId = 271;
        } else if (name.equals("竞速游戏")) {
            subpage.categoryName = "竞速游戏";
            subpage.categoryId = 269;
        }
        return subpage.categoryId;
    }

    final void loadPage(RelativeLayout layout, final boolean isFlow) {
    	 
        // Connectivity is checked first: without a network no request is made, and a
        // NoNetworkRunnable for layout is posted to handler instead. isFlow is passed to
        // requestList unchanged.
        if (!HttpUtils.isNetworkAvailable(this)) {
            Message message = Message.obtain();
            message.obj = new NoNetworkRunnable(this, layout);
            handler.sendMessage(message);
        } else {
           requestList(isFlow);
        }
    }

    static void createRetryView(ClassifyViewSubpage subpage, RelativeLayout layout) {
        // The broken-network view is inflated only once per activity; later calls keep the first
        // view and the RetryClickListener built with the first layout.
        if (subpage.footerView == null) {
            subpage.footerView = subpage.getLayoutInflater().inflate(R.layout.broken_network_view, null);
            subpage.footerView.findViewById(R.id.broken_net_refresh).setOnClickListener(new RetryClickListener(subpage, layout));
        }
    }

    // 将下载任务的状态同步到列表项，状态或任务数有变化时刷新列表
    static void syncDownloadStates(ClassifyViewSubpage subpage, List<AppListItemData> appList, ArrayAdapter listAdapter) {
        // Any exception while reading the database or updating the list is caught, and a
        // SyncFailedRunnable is posted in place of a refresh.
        try {
            // Empty lists, or lists whose first item has no name, are skipped
            // entirely. pendingCount and downloadedCount are then not updated either.
            if (appList != null && appList.size() > 0 && appList.get(0).getName() != null) {
                // Set by any state write below and by a change in either count; at most one
                // refresh message is posted per call.
                boolean changed = false;
                // Items with no download entry show as not downloaded; the passes below set the
                // others.
                for (int j = 0; j < appList.size(); j++) {
                    if (appList.get(j).getState() != 0) {
                        appList.get(j).setState(0);
                        changed = true;
                    }
                }
                List<DownMissonData> pendingList = new ArrayList<DownMissonData>();
                DownloadDb.getInstance(subpage);
                pendingList = DownloadDb.getDownloadList();
                // Stored before the loop, so the count comparison near the end sees this call's
                // size.
                subpage.pendingCount = pendingList.size();
                // Pending tasks are matched to items by id. Task state 0 maps to item state 0, 1
                // maps to 4 and 3 maps to 7; any other task state leaves the item at the 0 set by
                // the reset.
                for (int i = 0; i < pendingList.size(); i++) {
                    LogUtil.logDebugAt("name of mList1:" + pendingList.get(i).getName());
                    for (int j = 0; j < appList.size(); j++) {
                        if (pendingList.get(i).getId() == appList.get(j).getId()) {
                            LogUtil.logDebugAt("name of appItemList1:" + appList.get(j).getName());
                            if (pendingList.get(i).getState() == 0) {
                                if (appList.get(j).getState() != 0) {
                                    appList.get(j).setState(0);
                                    changed = true;
                                }
                            } else if (pendingList.get(i).getState() == 1) {
                                if (appList.get(j).getState() != 4) {
                                    appList.get(j).setState(4);
                                    changed = true;
                                }
                            } else if (pendingList.get(i).getState() == 3
                                    && appList.get(j).getState() != 7) {
                                appList.get(j).setState(7);
                                changed = true;
                            }
                        }
                    }
                }
                // Mission entries overwrite whatever the pending pass set and copy their state
                // verbatim, so an id found in both lists ends with the mission state. Example:
                // pending state 1 first gives 4, then a mission entry with state 5 for the same id
                // leaves 5.
                List<DownMissonData> downloadedList = new ArrayList<DownMissonData>();
                DownloadDb.getInstance(subpage);
                downloadedList = DownloadDb.getMissionList();
                int size = appList.size();
                int downloadedSize = subpage.downloadedCount = downloadedList.size();
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < downloadedSize; j++) {
                        LogUtil.logDebugAt("name of mList2:" + downloadedList.get(j).getName());
                        if (downloadedList.get(j).getId() == appList.get(i).getId()) {
                            LogUtil.logDebugAt("name of appItemList2:" + appList.get(i).getName());
                            if (appList.get(i).getState() != downloadedList.get(j).getState()) {
                                changed = true;
                            }
                            appList.get(i).setState(downloadedList.get(j).getState());
                        }
                    }
                }
                // A change in either list's size forces a refresh even when no item on this page
                // changed. The last* fields are updated so the same size does not trigger a
                // refresh again.
                if (subpage.downloadedCount != subpage.lastDownloadedCount) {
                    subpage.lastDownloadedCount = subpage.downloadedCount;
                    changed = true;
                }
                if (subpage.pendingCount != subpage.lastPendingCount) {
                    subpage.lastPendingCount = subpage.pendingCount;
                    changed = true;
                }
                // Because the reset pass counts as a change, a list holding any item with a
                // nonzero state always reaches this point with changed true.
                if (changed) {
                    Message message = Message.obtain();
                    // Posting to handler, whose looper is the main one, keeps the adapter refresh
                    // off the calling thread.
                    message.obj = new RefreshListRunnable(subpage, listAdapter);
                    subpage.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            Message message = Message.obtain();
            message.obj = new SyncFailedRunnable(subpage, listAdapter);
            subpage.handler.sendMessage(message);
        }
    }

    /**
     * On API levels above 13 this builds the list URL from categoryId and pageNumber and queues a
     * cached ListRequest on the shared application queue. On older levels a ListFetchThread is
     * started instead. Both paths read categoryId and pageNumber at call time, so set them before
     * calling.
     */
    final void requestList(final boolean isFlow) {
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
    	String url = NetAddress.getListGame(new String[][]{new String[] { "type", String.valueOf(categoryId) },new String[] { "page", pageNumber+""}});
    	 com.android.volley.toolbox.StringRequest request = new ListRequest(this,url,new MyListIntListener(ClassifyViewSubpage.this, isFlow), new listErrorListener(this));
    	 // Lets Volley answer a repeated request for the same URL, meaning the same category and
    	 // page, from its cache.
    	 request.setShouldCache(true);
   	 requestQueue.add(request);
    	}else{
        new Thread(new ListFetchThread(this, isFlow)).start();
    	}
    }

    /**
     * Requires listView, adapter, titleView, both grids and the page buttons to be assigned first,
     * as onCreate does before calling it. The list starts hidden, and each grid is filled with
     * every name except the current one.
     */
    final void initViews() {
        View.inflate(getApplicationContext(), R.layout.factory, null);
        View.inflate(getApplicationContext(), R.layout.factory, null);
        listView.setFadingEdgeLength(0);
        listView.setVisibility(View.GONE);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        backButton = (ImageView)findViewById(R.id.back_button);
        
        switch(pageType) {
            case 2:
                titleView.setText(categoryName);
                // Example: with categoryName 冒险游戏 the grid gets the other 13 named entries plus
                // the trailing empty one.
                List<String> otherTypeNames = new ArrayList<String>();
                for(int i = 0; i < gameTypeNames.length; i++) {
                    if(!gameTypeNames[i].equals(categoryName)) {
                        otherTypeNames.add(gameTypeNames[i]);
                    }
                }
                
                titleView.setOnClickListener(new TagTitleClickListener(this));
                nextButton.setOnClickListener(new NextPageClickListener(this));
                prevButton.setOnClickListener(new PrevPageClickListener(this));
                otherGrid.setAdapter(new ClassifyAdapter(otherTypeNames, getApplicationContext()));
                otherGrid.setOnItemClickListener(new TagItemClickListener(this));
                break;
            case 3:
                List<String> names = new ArrayList<String>();
                for(int i = 0; i < typeNames.length; i++) {
                    if(!typeNames[i].equals(categoryName)) {
                        names.add(typeNames[i]);
                    }
                }
                titleView.setOnClickListener(new TypeTitleClickListener(this));
                titleView.setText(categoryName);
                typeGrid.setAdapter(new ClassifyAdapter(names, getApplicationContext()));
                typeGrid.setOnItemClickListener(new TypeItemClickListener(this));
                break;
            // Any pageType other than 2 or 3 takes this branch, including 0 when the extra is
            // missing. It sets the fixed title and attaches no grid or title listeners.
            default:
                titleView.setText("单机游戏");
                break;
        }
        backButton.setOnClickListener(new BackClickListener(this));
    }

    static void reloadList(ClassifyViewSubpage subpage) {
        // Always requests with isFlow false, at whatever pageNumber is current.
        subpage.requestList(false);
    }

    @Override
    public int getPageType() {
        return pageType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.collect_activity);
        // The counters and their last* copies are seeded with equal values, so the first
        // syncDownloadStates call does not treat the starting sizes as a change.
        List<DownMissonData> missions = new ArrayList<DownMissonData>();
        DownloadDb.getInstance(this);
        missions = DownloadDb.getMissionList();
        downloadedCount = missions.size();
        lastDownloadedCount = downloadedCount;
        List<DownMissonData> downloads = new ArrayList<DownMissonData>();
        DownloadDb.getInstance(this);
        downloads = DownloadDb.getDownloadList();
        pendingCount = downloads.size();
        lastPendingCount = pendingCount;
        handler = new TaskHandler(Looper.getMainLooper());
        requestQueue = MainApplication.requestQueue;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        // Three quarters of the screen height in integer pixels; a 1920-pixel display gives 1440.
        panelHeight = metric.heightPixels*3/4;
        // The intent must carry extras, otherwise getExtras returns null and the next line throws.
        // A missing name key gives null, and a missing id or PageType gives 0.
        Bundle bundle = getIntent().getExtras();
        categoryName = bundle.getString("name");
        categoryId = bundle.getInt("id");
        NetAddress.getListGame(new String[][]{new String[] { "type", String.valueOf(categoryId) },new String[] { "page", pageNumber+""},new String[] { "order", "weight" }});
        pageType = bundle.getInt("PageType");
        headerView = getLayoutInflater().inflate(R.layout.fragment_f2_2, null);
        titleView = (TextView)findViewById(R.id.title_text);
        findViewById(R.id.button_left).setOnClickListener(new LeftButtonClickListener(this));
        typeGrid = (GridView)findViewById(R.id.type_grid);
        otherGrid = (GridView)findViewById(R.id.gametag_grid);
        otherGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView = (ListView)findViewById(R.id.gametag_list);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        prevButton = (ImageView) findViewById(R.id.assist_prev);
        nextButton = (ImageView) findViewById(R.id.assist_next);
        appItems = new ArrayList<AppListItemData>();
        // Created before initViews, which attaches it to listView; each new instance replaces the
        // static field.
        adapter = new AppListAdapter(ClassifyViewSubpage.this, appItems, listView);
        initViews();
        loadPage(loadingLayout, false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClassifyViewSubpage");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.currentPage="ClassifyViewSubpage";
        isVisible = true;
        // isVisible is set before a new DownloadStateWatcher thread starts on every resume; onStop
        // clears it again.
        new Thread(new DownloadStateWatcher(this)).start();

        MobclickAgent.onPageStart("ClassifyViewSubpage");
        MobclickAgent.onResume(this);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * downloadedCount holds the mission-list size and pendingCount the download-list size from the
	 * latest sync, and the last* fields hold the values already acted on. onCreate overwrites all
	 * four, so the initial 1 matters only before onCreate runs.
	 */
	int downloadedCount = 0;
    int lastDownloadedCount = 0;
    int pendingCount = 0;
    int lastPendingCount = 1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Fires when the final row is visible as the scroll state changes, and only while canLoad
	    // and hasMore are both true.
	    if(view.getLastVisiblePosition() == view.getCount() - 1 && canLoad && hasMore) {
	        // Once pageNumber reaches 11, no further load starts, whatever hasMore says.
	        if(pageNumber >= 11){
	        	return;
	        }
	        LogUtil.logDebugAt("GameListPage 滑到底部了,准备加载中........");
	        new LoadMoreThread(this).start();
	    }
	}
    int screenWidth;
    int panelHeight;
    @Override
    protected void onStop() {
		super.onStop();
  	   // Cancels requests in the shared queue tagged with this activity, then clears isVisible.
  	   requestQueue.cancelAll(this);
    	isVisible = false;
    }
}
