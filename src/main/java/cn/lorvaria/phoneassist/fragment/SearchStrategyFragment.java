/*
 * Shows article search results for a keyword, with paging and a broken-network view. setKeyword
 * and onResume reset page to 1 and pass buildSearchUrl's URL to requestData. onDataLoaded parses
 * the response and hands it to NetAddress.getSearchNewsListData with searchCallback. Callbacks
 * receive an Object[] with the item list at index 0 and the has-more flag at index 1, and post
 * view changes to uiHandler on the main looper. Later pages come from the scroll listener's own
 * Volley request and are appended through loadMoreCallback, sharing page, hasMore, loadingMore and
 * newsList.
 */
package cn.lorvaria.phoneassist.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.NewsListAdapter3;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.fragment2.BaseFragment;
import cn.lorvaria.phoneassist.gametools.AnimationUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchStrategyFragment extends BaseFragment
{
    private Context context;
    private Handler uiHandler;
    private RelativeLayout rootLayout;
    private ListView listView;
    private NewsListAdapter3 adapter;
    private View brokenNetView;
    private ImageView refreshImage;
    private TextView noResultView;
    private View loadMoreView;
    /**
     * Set from index 1 of each result; it gates both the footer and further page loads.
     */
    private boolean hasMore;
    /**
     * True while a load-more request is pending. The scroll listener sets it, and loadMoreCallback
     * or that request's error listener clears it.
     */
    private boolean loadingMore = false;
    private List<AppNewsListData> newsList;
    private RequestQueue requestQueue;
    private String keyword, encodedKeyword, cachedQuery;
    /**
     * Page number sent to the server. It is reset to 1 for each new search and incremented before
     * each load-more request.
     */
    private int page = 1;
    private int listHeight;
    private int screenWidth;
    private boolean brokenNetShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.search_result_layout, null);
        loadMoreView = inflater.inflate(R.layout.load_more, null);
        uiHandler = new TaskHandler(Looper.getMainLooper());
        requestQueue = MainApplication.requestQueue;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // For a 1080x1920 screen, screenWidth is 1080 and listHeight is 1920 * 3 / 4 = 1440, with
        // integer division truncating.
        listHeight = dm.heightPixels * 3 / 4;
        setupViews();

        Bundle bundle = getArguments();
        if (null != bundle)
        {
            keyword = bundle.getString("keyword");
            // encodedKeyword is set here only when pageType is 9. Otherwise it keeps what an
            // earlier setKeyword gave it, or null.
            if (9 == bundle.getInt("pageType")) encodeKeyword(keyword);
        }
        return rootLayout;
    }

    @Override
    public void setupViews()
    {
        listView = (ListView)rootLayout.findViewById(R.id.search_result_strategy_list);
        noResultView = (TextView)rootLayout.findViewById(R.id.tv_search_none_result);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * fromCache is not used, so cached and fresh responses are handled alike. Text that is not
     * valid JSON is dropped and the screen is left as it was.
     */
    @Override
    public void onDataLoaded(String responseData, boolean fromCache) {
        try {
            JSONObject jsonObject =new JSONObject(responseData);
            NetAddress.getSearchNewsListData(searchCallback, jsonObject);
        } catch (JSONException e) {
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onRequestError(VolleyError error) {
        showNetworkError();
    }

    /**
     * Handles a first-page result. hasMore and newsList are assigned on the calling thread, and
     * the views are touched only inside the posted task.
     */
    private DataCallback searchCallback = new DataCallback()
	{
		@Override
		public void backcall(Object data)
		{
            Object[] objects = (Object[]) data;
            hasMore = (Boolean)objects[1];
            newsList = (List<AppNewsListData>)objects[0];
            uiHandler.sendMessage(uiHandler.obtainMessage(0,
                    new TaskHandler.Task()
                    {
                        @Override
                        public void exec()
                        {
                            try
                            {
                                noResultView.setVisibility(View.GONE);
                                // A null or empty list hides the list and shows the no-result
                                // text. It returns before any adapter is built, so the previous
                                // adapter stays on the hidden list.
                                if (newsList == null || newsList.size() == 0)
                                {
                                    listView.setVisibility(View.GONE);
                                    noResultView.setVisibility(View.VISIBLE);
                                    return;
                                }
                                adapter = new NewsListAdapter3(getActivity(), 0, newsList, listView);
                                // The footer goes in before setAdapter, which ListView requires
                                // before API 19. It is added only when more pages exist and no
                                // footer is present yet, so repeated searches do not stack
                                // footers.
                                if (hasMore && listView.getFooterViewsCount() == 0 && null != loadMoreView)
                                {
                                    listView.addFooterView(loadMoreView);
                                }
                                listView.setAdapter(adapter);
                                listView.setVisibility(View.VISIBLE);
                                // A non-null refreshImage means the broken-network view was
                                // inflated earlier. It is removed and its spin stopped, so a
                                // successful retry clears the error screen.
                                if (null != refreshImage)
                                {
                                    refreshImage.clearAnimation();
                                    rootLayout.removeView(brokenNetView);
                                    brokenNetShown = false;
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }));
		}

		@Override
		public void errorBackcall(Object data)
		{
            // Errors reported by NetAddress show the no-result text, not the broken-network view.
            uiHandler.sendMessage(uiHandler.obtainMessage(0,
                    new TaskHandler.Task()
                    {
                        @Override
                        public void exec()
                        {
                            listView.setVisibility(View.GONE);
                            noResultView.setVisibility(View.VISIBLE);
                        }
                    }));
		}
	};

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Runs on any scroll state change while the last row is visible, hasMore is set and
            // no load-more request is pending.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && hasMore && !loadingMore) {
                // Set before the request is queued, so further scroll state changes while it is in
                // flight do not queue the same page again.
                loadingMore = true;
                // Incremented first so buildSearchUrl asks for the next page; after the first
                // page, 1 becomes 2.
                page++;
                String url = buildSearchUrl();
                requestQueue.add(new JsonObjectRequest(url, null,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                // The response goes straight to NetAddress with loadMoreCallback
                                // rather than through onDataLoaded, so later pages never replace
                                // the adapter.
                                NetAddress.getSearchNewsListData(loadMoreCallback, response);
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        loadingMore = false;
                        Toast.makeText(getActivity(), "\u6570\u636e\u8bbf\u95ee\u6709\u5f02\u5e38, \u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
                    }
                }){
                    // One policy instance per request, so Volley's retry count and growing
                    // timeout, which DefaultRetryPolicy stores in itself, carry across this
                    // request's attempts.
                    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                    //设置超时时间
                    @Override
                    public RetryPolicy getRetryPolicy() {
                        // 2500 ms timeout and one retry. The backoff multiplier is 1.0, so the
                        // retry waits 5000 ms.
                        return retryPolicy;
                    }
                });
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
        {
        }
    };

    private DataCallback loadMoreCallback = new DataCallback()
    {
        @Override
        public void backcall(final Object data)
        {
            hasMore = (Boolean) ((Object[]) data)[1];
            uiHandler.sendMessage(uiHandler.obtainMessage(0,
                    new TaskHandler.Task()
                    {
                        @Override
                        public void exec()
                        {
                            // On the main thread, this clears loadingMore and appends any returned
                            // items to newsList, the list the adapter was built from. It removes
                            // the footer once hasMore is false, then redraws.
                            loadingMore = false;
                            if (((Object[]) data)[0] != null)
                            {
                                newsList.addAll((List<AppNewsListData>)((Object[]) data)[0]);
                            }
                            if (!hasMore) listView.removeFooterView(loadMoreView);
                            adapter.notifyDataSetChanged();
                        }
                    }));
        }

        @Override
        public void errorBackcall(Object data)
        {
            uiHandler.sendMessage(uiHandler.obtainMessage(0,
                    new TaskHandler.Task()
                    {
                        @Override
                        public void exec()
                        {
                            loadingMore = false;
                        }
                    }));
        }
    };

    /**
     * URL-encodes the keyword as UTF-8, so "a b" becomes "a+b". Every Java platform must support
     * UTF-8, so the empty catch is not reached.
     */
    private void encodeKeyword(String keyword)
    {
        try
        {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        { }
    }

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = activity;
	}

    private void showNetworkError()
    {
        // Hides the list and lays the broken-network view over rootLayout at rootLayout's current
        // width and height. It also stops the refresh spin so a failed retry leaves a still icon.
        uiHandler.sendMessage(uiHandler.obtainMessage(0,
                new TaskHandler.Task()
                {
                    @Override
                    public void exec()
                    {
                        try
                        {
                            listView.setVisibility(View.GONE);
                            showBrokenNetView();
                            refreshImage.clearAnimation();
                            // brokenNetShown stops the same view from being added to rootLayout
                            // twice. A successful search that removes the view resets it.
                            if (!brokenNetShown)
                            {
                                rootLayout.addView(brokenNetView,
                                        new ViewGroup.LayoutParams(rootLayout.getWidth(), rootLayout.getHeight()));
                                brokenNetShown = true;
                            }
                            Toast.makeText(getActivity(), "\u7f51\u7edc\u72b6\u6001\u4e0d\u597d\u54e6,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38",
                                    Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    private void showBrokenNetView()
    {
        if (brokenNetView == null)
        {
            brokenNetView = getActivity().getLayoutInflater().inflate(R.layout.broken_network_view, null);
            refreshImage = (ImageView)brokenNetView.findViewById(R.id.broken_net_refresh);
            refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A refresh tap spins the icon, shows the list again and re-requests the
                    // current page URL. The spin stops when searchCallback shows results or
                    // showNetworkError runs again.
                    AnimationUtil.playAnimationFilled(refreshImage, getActivity(),
                            R.anim.xuanzhuan);
                    listView.setVisibility(View.VISIBLE);
                    requestData(buildSearchUrl(), false);
                }
            });
        }
    }

    private String buildSearchUrl()
    {
        return NetAddress.getSearchFullUrl("m=Article&a=lists", new String[][]{
                {"type", "gonglue"}, {"page", page + ""}, {"pageSize", "20"}, {"keyword", encodedKeyword}});
    }

    /**
     * Starts a new search and uses listView, so it may only be called after onCreateView. The
     * footer is removed first so searchCallback can add it back when the new result has more
     * pages.
     */
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
        page = 1;
        if (listView.getFooterViewsCount() != 0 && null != loadMoreView)
        {
            listView.removeFooterView(loadMoreView);
        }
        encodeKeyword(keyword);
        requestData(buildSearchUrl(), false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads from the first page on resume, but only while the fragment is visible to the user.
        if (getUserVisibleHint())
        {
            page = 1;
            requestData(buildSearchUrl(), false);
        }
        // onPause ends the page under the same name, pairing the two MobclickAgent calls.
        MobclickAgent.onPageStart("SearchStrategyFragment"); //统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("SearchStrategyFragment");
    }
}
