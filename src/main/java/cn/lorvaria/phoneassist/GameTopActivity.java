/*
 * Shows a game list ordered by downloads ("order" = "down"), fetched eight items per page through
 * Volley. The first three items of page 1 fill a grid in the list header and the rest go to the
 * main list. Later pages are requested when the user scrolls to the bottom and are appended whole
 * behind a load-more footer. The fields page, hasNext and loading tie the scroll listener,
 * requestPage and the response handlers together. Without a network the list is swapped for an
 * error view, and tapping it restarts from page 1.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.phoneassist.newadapter.GameTopHeadAdapter;
import cn.lorvaria.phoneassist.view.LoadingDialog2;
import cn.lorvaria.phoneassist.view.MyGridview;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.statusbar.tint.StatusBarTinter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTopActivity extends AppCompatActivity {
    /**
     * Backing list for the main ListView; it leaves out the three header items of page 1.
     */
    private List<AppItemData> appList = new ArrayList<>();
    private LorvaRiaTyGameListAdapter listAdapter;
    private GameTopHeadAdapter headAdapter;
    private DownloadManager downManager;
    /**
     * Taken from the "next" field of each response; once it is false, scrolling requests no
     * further page.
     */
    private boolean hasNext = true;
    /**
     * True means a new load-more may start. The scroll listener clears it before a request, and
     * the response and error handlers set it back.
     */
    private boolean loading = true;
    /**
     * Number of the last page requested. The scroll listener raises it before a request and the
     * failure paths lower it again.
     */
    private int page = 1;
    private View loadMoreView;
    private ListView listView;
    private View headView;
    private View errorView;
    public LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // Held so onDestroy can back up the download info list.
        downManager = DownloadService.getDownloadManager(this);
        setContentView(R.layout.activity_game_top);
        loadMoreView = View.inflate(this, R.layout.lorvaria_load_more, null);
        initHeadView();
        initListAdapter();
        // The dialog is not cancelable and is closed by handleResponse or onRequestError.
        showLoading("",false);
        requestPage(false);
    }

    private void initHeadView(){
        headView = View.inflate(this,R.layout.activity_lorvaria_tophead,null);
        headView.findViewById(R.id.lin_back).setOnClickListener(this::onBackClick);
        headView.findViewById(R.id.base_search).setOnClickListener(this::onSearchClick);
        headView.findViewById(R.id.base_down).setOnClickListener(this::onDownloadClick);
        listView = (ListView) findViewById(R.id.lorvaria_ty_list_ty);
        // This guard keeps a second header from being added if initHeadView runs again for the
        // same list.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headView);
        }
        StatusBarTinter.with(this).transparentStatusBar()
                .titleBar(findViewById(R.id.tar))
                .init();
        errorView = findViewById(R.id.public_baseactivity_error_include);
    }

    private void onBackClick(View view){
        finish();
    }

    private void onSearchClick(View view){
        Intent intent = new Intent(this,LorvaRiaSearchHelperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageType",3);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void onDownloadClick(View view){
        startActivity(new Intent(this,DownloadManagerActivity.class));
    }

    private void initListAdapter() {
        listAdapter = new LorvaRiaTyGameListAdapter(this,appList,false,true,listView,0);
        listAdapter.setInsertFlag(3);
        // The adapter is registered in the shared DataTypeMap.adapterlist and taken out again in
        // onDestroy.
        DataTypeMap.adapterlist.add(listAdapter);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(this,LorvaRiaAppDetailActivity.class);
        Bundle bundle = new Bundle();
        // ListView positions count the header row, so position 1 maps to appList index 0. The
        // header (index -1) and the load-more footer (index equal to appList.size()) fall outside
        // the range and are ignored.
        int index = position - listView.getHeaderViewsCount();
        if(index < 0 || index >= appList.size()){
            return;
        }
        bundle.putSerializable("data",appList.get(index));
        bundle.putBoolean("issoft",false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void requestPage(boolean loadMore){
        if(HttpUtils.isNetworkAvailable(this)){
            if(loadMore){
                // The footer shows while a later page loads and is removed when that page arrives
                // or fails.
                listView.addFooterView(loadMoreView);
            }
            // The first load sends page "1" with a page size of 8.
            requestUrl(NetAddress.getListGame(new String[][]{
                    {"channel","online"},
                    {"order", "down"},
                    {"page", page+""},
                    {"pagesize", "8"}
            }),loadMore);
        }else{
            dismissLoading();
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            // Tapping the error view resets page to 1 and repeats the first load, which clears
            // appList once it succeeds.
            errorView.setOnClickListener(this::onErrorRetry);
        }
    }

    private void onErrorRetry(View view){
        page = 1;
        requestPage(false);
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastItem = view.getLastVisiblePosition();
            // page is raised before the request, so the deepest page ever asked for is 10: at page
            // 9 the check passes and page 10 is requested, after which page<10 fails.
            if(lastItem == view.getCount()-1 && hasNext&&page<10 && loading) {
                loading = false;
                page++;
                requestPage(true);
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
    };

    public void requestUrl(String url, final boolean flag) {
        StringRequest request = new StringRequest(url, response->{
            handleResponse(flag,response);
        },error->{
            // A failed load-more undoes the page increment and drops the footer, so the next
            // scroll asks for the same page again.
            if(flag){
                page--;
                listView.removeFooterView(loadMoreView);
            }
            onRequestError(error);
        }){
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500,1,1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                // Timeout is 2500 ms with one retry. The backoff multiplier of 1.0 doubles the
                // retry's timeout to 5000 ms.
                return retryPolicy;
            }
        };
        // Lets Volley store this response in its cache and serve it from there.
        request.setShouldCache(true);
        MainApplication.requestQueue.add(request);
    }

    private void handleResponse(boolean flag,String response){
        // Dismissed before parsing, so the dialog closes even when the body does not parse.
        dismissLoading();
        try {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            JSONObject object = new JSONObject(response);
            String data = object.getJSONArray("data").toString();
            Gson gson = new Gson();
            // A missing "data" or "next" field throws JSONException and skips the list update. An
            // errcode response still updates hasNext because it is read before the errcode check.
            hasNext = object.getBoolean("next");
            // A response carrying errcode leaves the list untouched.
            if(!object.has("errcode")){
                // A first-page load (flag false) clears the list and resets page to 1, so a retry
                // replaces the list instead of appending to it.
                if(!flag){
                    appList.clear();
                    page=1;
                }
                List<AppItemData> list = gson.fromJson(data,new TypeToken<List<AppItemData>>(){}.getType());
                if(!flag){
                    // the first three items go to the header grid
                    List<AppItemData> headList = list.subList(0,Math.min(3,list.size()));
                    // The header adapter is rebuilt on each first-page load. The click lambda
                    // captures headList, so grid positions index it directly.
                    headAdapter = new GameTopHeadAdapter(this,headList);
                    MyGridview headListView = (MyGridview) headView.findViewById(R.id.horizeon_list);
                    headListView.setAdapter(headAdapter);
                    headListView.setOnItemClickListener((parent, view, position, id)->{
                        onHeadItemClick(headList,parent,view,position,id);
                    });
                }
                if(null!=list && list.size()>0){
                    if(!flag){
                        // Example: a first page of 8 items puts items 0 to 2 in the header and
                        // items 3 to 7 (five) into appList. A first page of 2 items puts both in
                        // the header and adds nothing here.
                        appList.addAll(list.subList(Math.min(3,list.size()),list.size()));
                    }else{
                        // Later pages give nothing to the header and are appended in full.
                        appList.addAll(list);
                    }
                    listAdapter.notifyDataSetChanged();
                }
                try {
                    // Removing the footer here on success leaves nothing for the finally block to
                    // remove, so page keeps its value.
                    listView.removeFooterView(loadMoreView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }finally {
            // A footer still there means the page did not load (errcode or a body that does not
            // parse), so it is removed and the page goes back.
            if(flag && listView.removeFooterView(loadMoreView)){
                page--;
            }
            // Runs on every parsed or unparsed response and reopens scroll-triggered loading.
            loading = true;
        }
    }

    private void onHeadItemClick(List<AppItemData> headList,AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(this, LorvaRiaAppDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", headList.get(position));
        bundle.putBoolean("issoft", false);
        intent.putExtras(bundle);
        // The icon view in the tapped grid cell is the shared element, named by the item's icon
        // value, so the detail screen can animate from it.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                view.findViewById(R.id.lorvaria_tyadapter_icon),
                headList.get(position).getIcon()
        );
        ContextCompat.startActivity(this, intent, options.toBundle());
    }

    private void onRequestError(VolleyError error){
        dismissLoading();
        Toast.makeText(getApplicationContext(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
        // Resetting loading lets the next scroll try again.
        loading = true;
    }

    /**
     * flag sets touch-outside cancelling only when the dialog is first created; cancelability
     * follows flag on every show. Any exception while showing is swallowed.
     */
    public void showLoading(String msg,boolean flag) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog2(this);
                loadingDialog.setCancelable(flag);
                loadingDialog.setCanceledOnTouchOutside(flag);
                loadingDialog.setMessage(msg);
            } else {
                loadingDialog.setMessage(msg);
            }
            loadingDialog.show();
            loadingDialog.setCancelable(flag);
        } catch (Exception e) {
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return so they show data changed while another screen was in front.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.dismiss();
        try {
            // Unregistering and the backup run only when both the adapter and the manager exist.
            // An exception from the removal is printed and the backup still runs.
            if(listAdapter != null && downManager != null){
                try{
                    DataTypeMap.adapterlist.remove(listAdapter);
                }catch (Exception e){
                    e.printStackTrace();
                }
                downManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            // A DbException from the backup is logged, not rethrown.
            LogUtils.e(e.getMessage(), e);
        }
    }
}
