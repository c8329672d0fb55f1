/*
 * Shows a paged news list below a header of auto-scrolling banner images. onCreateView builds the
 * view tree once, starts the banner and first-page requests, and reuses the cached tree on later
 * calls. Network replies arrive through DataCallback objects, which post TaskHandler.Task messages
 * to a main-looper handler so that view changes run on the UI thread. Refresh, load-more and the
 * failure paths share page and hasMore: load-more raises page before each request and its failure
 * paths lower it again, while refresh resets it to 1. Request errors lay a broken-network view
 * over the list, and a later non-empty first page removes it.
 */
package cn.lorvaria.phoneassist.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.NewsRecyclerAdapter;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.fragment2.BaseFragment;
import cn.lorvaria.phoneassist.gametools.AnimationUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.newadapter.ImagePagerAdapter;
import cn.lorvaria.phoneassist.newview.AutoScrollViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表，顶部带轮播图
 */
public class AppNewsFragment extends BaseFragment {

    private RelativeLayout rootLayout;
    private View bannerHeadView;
    private Context attachedContext;

    private XRecyclerView recyclerView;
    /**
     * Replaced whole by each banner reply; setupBanner and its page listener read it, and its size
     * drives the indicator mapping.
     */
    private List<AppNewsListData> bannerList = new ArrayList<AppNewsListData>();
    private AutoScrollViewPager bannerPager;
    private NewsRecyclerAdapter newsAdapter;

    private RadioGroup bannerRadioGroup;
    /**
     * The 1-based page number put into every list URL; it is raised before a load-more request and
     * lowered if that request fails, so the failed page is requested again next time.
     */
    private int page = 1;
    private TextView emptyView;
    private View loadMoreView;
    /**
     * Taken from element 1 of each list callback result; load-more sends a request only while this
     * is true.
     */
    private boolean hasMore;
    private String keyword;

    private Handler uiHandler;
    private RequestQueue requestQueue;
    private int screenWidth;
    private int bannerHeight;

    private View brokenNetView;
    private ImageView brokenNetRefresh;
    /**
     * Set to true when the broken-network view is added, and false when its refresh button is
     * clicked.
     */
    private boolean networkErrorShown = false;



    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Views are built and the first requests sent only on the first call; later calls reuse
        // rootLayout, so the list and its loaded pages survive a recreated fragment view.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_search_result_strategy, null);
            bannerHeadView = inflater.inflate(R.layout.listview_head_banner, null);
            loadMoreView = inflater.inflate(R.layout.load_more, null);

            // Every callback below posts its UI work to this handler as a TaskHandler.Task in
            // msg.obj.
            uiHandler = new TaskHandler(Looper.getMainLooper());
            requestQueue = MainApplication.requestQueue;

            //获取屏幕宽高
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            // Three quarters of the screen height, e.g. 1920 px gives 1440.
            bannerHeight = metrics.heightPixels*3/4 ;
            setupViews();

            // Both requests start together; the list reply hides the loading indicator, while the
            // banner reply only builds the pager.
            showLoading("", false);
            requestBanner();
            requestData(buildNewsUrl(), false);
        }

        ViewGroup parent = (ViewGroup) rootLayout.getParent();

        // A reused rootLayout may still be attached to an earlier parent, and ViewGroup refuses a
        // child that already has one, so it is detached first.
        if (parent != null) {
            parent.removeView(rootLayout);
        }

        return rootLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedContext = activity;
    }

    @Override
    public void setupViews() {

        //头部Banner广告图
        bannerPager = (AutoScrollViewPager) bannerHeadView.findViewById(R.id.tuijian_pager);
        bannerRadioGroup = (RadioGroup) bannerHeadView.findViewById(R.id.radioGroup1);
        recyclerView = (XRecyclerView) rootLayout.findViewById(R.id.search_result_strategy_list);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        emptyView = (TextView) rootLayout.findViewById(R.id.tv_search_none_result);
        // The banner is the list's first header row, so it scrolls away with the news items.
        recyclerView.addHeaderView(bannerHeadView);

        recyclerView.setEmptyView((View) rootLayout.findViewById(R.id.tv_search_none_result));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 on the first-page path, which replaces the
                // adapter data instead of appending to it.
                page = 1;
                requestData(buildNewsUrl(), false);
            }

            @Override
            public void onLoadMore() {
                if (hasMore) {

                    // Raised before the URL is built so the request asks for the next page; both
                    // failure paths lower it again.
                    page++;
                    String url = buildNewsUrl();

                    requestQueue.add(new JsonObjectRequest(url, null, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject result = (JSONObject) response;

                            parseResponse(result);

                        }

                        private void parseResponse(JSONObject result) {
                            // Parsed pages go to newsCallback, which appends to the adapter.
                            NetAddress.getNewsList(newsCallback, result);
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Takes back the increment so the same page is requested on the next
                            // load-more, and ends the list's loading state.
                            page--;
                            recyclerView.loadMoreComplete();
                            Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        // Volley's default timeout, retry count and backoff multiplier, returned
                        // by getRetryPolicy.
                        private final RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    });

                } else {
                    // With no further pages the loading state is still ended, so the list does not
                    // stay in it.
                    recyclerView.loadMoreComplete();
                }
            }
        });

        // The adapter is attached to the list only by firstPageCallback, once a non-empty first
        // page arrives.
        newsAdapter = new NewsRecyclerAdapter(recyclerView, R.layout.news_list_item, 0);
    }

    @Override
    public void onDataLoaded(String result, boolean isGZIP) {
        // The reply text is parsed here and handed to NetAddress, which reports to
        // firstPageCallback; malformed JSON goes to errorBackcall(null), so the empty view
        // replaces the loading indicator.
        try {
            JSONObject jsObject = new JSONObject(result);
            NetAddress.getNewsList(firstPageCallback, jsObject);

        } catch (JSONException e) {
            firstPageCallback.errorBackcall(null);
        }
    }

    private List<AppNewsListData> newsList = new ArrayList<AppNewsListData>();

    private DataCallback firstPageCallback = new DataCallback() {

        @Override
        public void backcall(Object result) {
            // The result is an array: element 0 holds the page's item list and element 1 a Boolean
            // saying whether more pages exist.
            Object[] objs = (Object[]) result;
            hasMore = (Boolean) objs[1];
            newsList = (List<AppNewsListData>) objs[0];

            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {
                @Override
                public void exec() {

                    try {
                        // The empty view is hidden first and shown again only when the page has no
                        // items.
                        emptyView.setVisibility(View.GONE);
                        hideLoading();
                        recyclerView.refreshComplete();
                        if (newsList == null || newsList.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setAdapter(newsAdapter);
                            newsAdapter.setData(newsList);
                            recyclerView.setVisibility(View.VISIBLE);
                            // brokenNetRefresh stays null until the broken-network view has been
                            // created, and in that case there is nothing to remove.
                            if (brokenNetRefresh ==null){
                                return;
                            }
                            brokenNetRefresh.clearAnimation();
                            rootLayout.removeView(brokenNetView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            uiHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object result) {

            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {
                @Override
                public void exec() {

                    showLoadFailure();
                }
            };
            uiHandler.sendMessage(msg);

        }

        // A failure leaves the same screen as an empty result: list hidden, empty view shown and
        // both loading indicators stopped.
        private void showLoadFailure() {
            hideLoading();
            recyclerView.refreshComplete();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    };


    @Override
    public void onRequestError(VolleyError error) {
        showNetworkError();
    }

    /**
     * Runs on the UI thread through uiHandler; the broken-network view takes rootLayout's width
     * and height at that moment.
     */
    private void showNetworkError() {
        Message msg = Message.obtain();
        msg.obj = new TaskHandler.Task() {
            @Override
            public void exec() {
                try {
                    recyclerView.setVisibility(View.GONE);
                    hideLoading();
                    recyclerView.refreshComplete();
                    //添加断网视图
                    showBrokenNetworkView();
                    // Added only when it is not attached, so repeated errors do not add it twice.
                    if (brokenNetView.getParent() == null) {
                        rootLayout.addView(brokenNetView, new ViewGroup.LayoutParams(rootLayout.getWidth(), rootLayout.getHeight()));
                        networkErrorShown = true;
                    }
                    ToastUtils2.showToast(getActivity(), "网络状态不好哦,请检查网络是否正常");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        uiHandler.sendMessage(msg);
    }

    private void showBrokenNetworkView() {
        // The view and its click handler are created once and reused for later errors.
        if (brokenNetView == null) {
            brokenNetView = getActivity().getLayoutInflater().inflate(R.layout.broken_network_view, null);
            brokenNetRefresh = (ImageView) brokenNetView.findViewById(R.id.broken_net_refresh);
            brokenNetRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //刷新按钮添加动画
                    AnimationUtil.playAnimationFilled(brokenNetRefresh, getActivity(), R.anim.xuanzhuan);
                    recyclerView.setVisibility(View.VISIBLE);


                    networkErrorShown = false;
                    // The retry uses requestData, the same call as the first load, so its success
                    // and failure take the same handling.
                    requestData(buildNewsUrl(), false);

                }
            });
        }
    }


    /**
     * Builds the list URL for the current page at 20 items a page; for example, page 2 gives the
     * parameters page=2 and pageSize=20.
     */
    private String buildNewsUrl() {
        return NetAddress.getSearchFullUrl(
                "m=Article&a=lists&flag=p",
                new String[][]{
                        {"type", "news"},
                        {"page", page + ""},
                        {"pageSize", "20"},

                });
    }

    private DataCallback newsCallback = new DataCallback() {

        @Override
        public void backcall(Object result) {

            // hasMore changes at once on the callback's thread, while the items are appended later
            // on the UI thread.
            hasMore = (Boolean) ((Object[]) result)[1];

            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {
                @Override
                public void exec() {

                    newsAdapter.addMoreData((List<AppNewsListData>) ((Object[]) result)[0]);
                    recyclerView.loadMoreComplete();
                }
            };
            uiHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object result) {

            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {
                @Override
                public void exec() {

                    hideLoading();
                    // Takes back the failed load-more page, like the Volley error listener in
                    // onLoadMore.
                    page--;
                    recyclerView.loadMoreComplete();

                }

            };
            uiHandler.sendMessage(msg);

        }
    };

    // 加载轮播图数据
    private void requestBanner() {

        // Requests page 1 with three items and the flags i,f,p, matching the three indicator
        // buttons checked in setupBanner.
        String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&type=news&page=1&flag=i,f,p&pageSize=3";

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                JSONObject result = (JSONObject) response;
                parseResponse(result);

            }

            private void parseResponse(JSONObject result) {

                bannerList = NetAddress.getNewsBannerList(result);


                Message msg = Message.obtain();
                msg.obj = new TaskHandler.Task() {
                    @Override
                    public void exec() {
                        // Only a non-empty list builds the pager; otherwise the header stays as
                        // inflated.
                        if (bannerList != null && bannerList.size() > 0) {
                            setupBanner();
                        }


                    }

                };
                uiHandler.sendMessage(msg);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Message msg = Message.obtain();
                msg.obj = new TaskHandler.Task() {
                    @Override
                    public void exec() {
                        ToastUtils2.showToast(getActivity(),"网络状态不好哦,请检查网络是否正常");
                    }
                };
                uiHandler.sendMessage(msg);
            }
        }) {
            private final RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };


        if (request != null) {
            // Banner replies may be served from Volley's cache.
            request.setShouldCache(true);
            requestQueue.add(request);
        }


    }

    //	Banner
    private void setupBanner() {
        bannerPager.startAutoScroll();
        // The adapter loops without end, so page positions grow past the item count and are
        // reduced by the modulo below.
        bannerPager.setAdapter(new ImagePagerAdapter(getActivity(), bannerList, 0).setInfiniteLoop(true));
        bannerPager.setInterval(5000);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Maps a position to a 1-based item index; with 3 banners, position 7 gives 7 % 3
                // + 1 = 2 and checks radio1, and an index above 3 checks no button.
                int i = (position % bannerList.size()) + 1;

                switch (i) {
                    case 1:
                        bannerRadioGroup.check(R.id.radio0);
                        break;
                    case 2:
                        bannerRadioGroup.check(R.id.radio1);
                        break;
                    case 3:
                        bannerRadioGroup.check(R.id.radio2);
                        break;

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll starts here and stops in onPause, so the pager does not turn while the
        // fragment is hidden; bannerPager is set in onCreateView, which runs before onResume.
        bannerPager.startAutoScroll();
        MobclickAgent.onPageStart("AppNewsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPager.stopAutoScroll();
        MobclickAgent.onPageEnd("AppNewsFragment");
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // When the scroll state changes while the last row is visible, the next page is
            // requested if hasMore is true.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {

                if (hasMore) {

                    page++;
                    String url = buildNewsUrl();

                    JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject result = (JSONObject) response;

                            parseResponse(result);

                        }

                        private void parseResponse(JSONObject result) {
                            NetAddress.getNewsList(newsCallback, result);
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        private final RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    };

                    if (request != null) {
                        requestQueue.add(request);
                    }




                }

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {


        }
    };

}
