/*
 * Shows a paged list of video news with an auto-scrolling banner header in an XRecyclerView. The
 * first page is requested through the base class's requestData, and onDataLoaded parses incoming
 * JSON with NetAddress into firstPageCallback, which replaces the adapter; pull-to-refresh repeats
 * this with page reset to 1. Load-more sends its own Volley request for the next page into
 * nextPageCallback, which appends rows. Banners come from a separate request handled by
 * applyBanners and startBannerSlider. The shared fields page and hasMore steer paging, every view
 * change is posted as a Task to a main-looper handler, and network failures add a broken-network
 * overlay whose button retries.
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
import cn.lorvaria.phoneassist.adapter.NewsListAdapter5;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.fragment2.BaseFragment;
import cn.lorvaria.phoneassist.gametools.AnimationUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.TaskHandler.Task;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.newadapter.ImagePagerAdapter;
import cn.lorvaria.phoneassist.newview.AutoScrollViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表Fragment，顶部带轮播
 */
public class SearchVideoFragment extends BaseFragment {

	private RelativeLayout rootLayout;
    private View loadMoreView;
    private RequestQueue requestQueue;
    private NewsListAdapter5 resultAdapter;
    private Handler uiHandler;

    private int screenWidth, bannerHeight;
    private AutoScrollViewPager bannerPager;
    
    private RadioGroup bannerIndicator;// banner下面的indicator
    private XRecyclerView resultList;

    private String requestUrl;
    private TextView emptyView;

    private View brokenNetView;
    private ImageView refreshButton;

    private View headBannerView;// 轮播头
    private boolean brokenNetAdded = false;

    /**
     * A page number starting at 1 that goes into every list URL; onRefresh resets it and each
     * load-more step increments it.
     */
    private int page = 1;
    private Context context;

    private List<AppNewsListData> newsList = new ArrayList<AppNewsListData>();// APP新闻
    private List<AppNewsListData> bannerList = new ArrayList<AppNewsListData>();// APP轮播

    /**
     * Taken from element 1 of each parsed result; load-more only requests another page while it is
     * true.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root and its header are built only once and kept when the view is created again, so
        // the banners and first page are requested only the first time.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_search_result_strategy, null);
            headBannerView = inflater.inflate(R.layout.listview_head_banner,
                    null);
            loadMoreView = inflater.inflate(R.layout.load_more, null);
            uiHandler = new TaskHandler(Looper.getMainLooper());
            requestQueue = MainApplication.requestQueue;

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            // Three quarters of the screen height by integer arithmetic: a 1920-pixel-tall screen
            // gives 1440.
            bannerHeight = dm.heightPixels * 3 / 4;
            initViews(rootLayout);
            showLoading("", false);
            loadBanners();
            requestData(buildNewsUrl(), false);
        }
        // A kept root may still be attached to the container of an earlier view, and a view can
        // have only one parent, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootLayout.getParent();
        if (parent != null) {
            parent.removeView(rootLayout);
        }
        return rootLayout;
    }

    /**
     * 初始化View
     *
     * @param root
     */
    private void initViews(View root) {
        bannerPager = (AutoScrollViewPager) headBannerView
                .findViewById(R.id.tuijian_pager);
        bannerIndicator = (RadioGroup) headBannerView
                .findViewById(R.id.radioGroup1);
        resultList = (XRecyclerView) root.findViewById(R.id.search_result_strategy_list);

        // 这里使用线性布局
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // 设置布局管理器为线性垂直布局，水平的可以自己弄
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(manager);
        // The banner view is added as a list header, so it scrolls with the rows.
        resultList.addHeaderView(headBannerView);
        emptyView = (TextView) root.findViewById(R.id.tv_search_none_result);
        resultList.setEmptyView(emptyView);

        resultList.setRefreshProgressStyle(22);
        resultList.setLoadingMoreProgressStyle(7);
        resultList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; firstPageCallback then builds a fresh adapter with
                // that page's rows.
                page = 1;
                requestData(buildNewsUrl(), false);
            }
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // The page is advanced before the URL is built, so from page 2 this requests
                    // page 3; the error path steps it back so the next attempt asks for the same
                    // page.
                    page++;
                    String newsUrl = buildNewsUrl();
                    requestQueue.add(new JsonObjectRequest(
                            newsUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            NetAddress.getNewsList(nextPageCallback, response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            page--;
                            resultList.loadMoreComplete();
                            Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }) {
                        // Held in a field so getRetryPolicy returns the same DefaultRetryPolicy
                        // instance, whose retry count and timeout change as the request retries.
                        private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            // 2500 ms timeout, one retry, backoff multiplier 1.0, so the retry
                            // waits 5000 ms: about 7.5 s in the worst case.
                            return retryPolicy;
                        }

                    });
                } else {
                    // With no more pages, only the loading footer is stopped.
                    resultList.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Receives the parsed first page as an Object[] whose element 0 is the news list and element 1
     * the hasMore flag; any other shape fails the casts here, before any Task is sent.
     */
    private DataCallback firstPageCallback = new DataCallback() {

        @Override
        public void backcall(Object result) {
            hasMore = (Boolean) ((Object[]) result)[1];
            newsList = (List<AppNewsListData>) ((Object[]) result)[0];

            Message msg = Message.obtain();
            msg.obj = new Task() {

                @Override
                public void exec() {
                    try {
                        // Ends the initial loading state and the pull-to-refresh state before
                        // choosing between the list and the empty text.
                        emptyView.setVisibility(View.GONE);
                        hideLoading();
                        resultList.refreshComplete();
                        if (newsList.size() == 0 || newsList == null) {
                            resultList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // A new adapter is made for every first-page result, which drops rows
                            // appended by earlier load-more steps.
                            resultAdapter = new NewsListAdapter5(
                                    resultList, R.layout.video_list_item_new, 0);
                            resultList.setAdapter(resultAdapter);
                            resultAdapter.setData(newsList);
                            resultList.setVisibility(View.VISIBLE);
                            // refreshButton exists only once the broken-network overlay has been
                            // built, so this block runs only after an earlier network error; it
                            // takes the overlay off and resets its flag so a later error can add
                            // it again.
                            if (refreshButton != null) {
                                refreshButton.clearAnimation();
                                rootLayout.removeView(brokenNetView);
                                brokenNetAdded = false;
                            }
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
            // A failed parse of the first page shows the empty text rather than the broken-network
            // overlay.
            Message msg = Message.obtain();
            msg.obj = new Task() {

                @Override
                public void exec() {
                    hideLoading();
                    resultList.refreshComplete();
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            };
            uiHandler.sendMessage(msg);
        }

    };

    /**
     * Requests the next page when the scroll state changes while the last row is visible and
     * hasMore is true; getCount() - 1 is 19 for 20 rows. Unlike onLoadMore, its error path keeps
     * the advanced page number.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState) {
            if (listView.getLastVisiblePosition() == listView.getCount() - 1 && hasMore) {
                page++;
                String newsUrl = buildNewsUrl();
                requestQueue.add(new JsonObjectRequest(
                        newsUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NetAddress.getNewsList(nextPageCallback, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG)
                                .show();
                    }
                }) {
                    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                    @Override
                    public RetryPolicy getRetryPolicy() {
                        return retryPolicy;
                    }

                });
            }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
    /**
     * Handles pages after the first: it updates hasMore at once, then appends the page's list to
     * the existing adapter, so it needs resultAdapter from a non-empty first page.
     */
    private DataCallback nextPageCallback = new DataCallback() {

        @Override
        public void backcall(Object result) {
            hasMore = (Boolean) ((Object[]) result)[1];
            Message msg = Message.obtain();
            msg.obj = new Task() {

                @Override
                public void exec() {
                    resultAdapter.addMoreData((List<AppNewsListData>) ((Object[]) result)[0]);
                    resultList.loadMoreComplete();
                }

            };
            uiHandler.sendMessage(msg);
        }

        @Override
        public void errorBackcall(Object result) {
            Message msg = Message.obtain();
            msg.obj = new Task() {

                @Override
                public void exec() {
                    hideLoading();
                    resultList.loadMoreComplete();
                }
            };
            uiHandler.sendMessage(msg);
        }

    };

    /**
     * The data is parsed here and handed to firstPageCallback. Malformed JSON is shown as a
     * network error.
     */
    @Override
    public void onDataLoaded(String data, boolean isDataChanged) {
        try {
            JSONObject json = new JSONObject(data);
            NetAddress.getNewsList(firstPageCallback, json);
        } catch (JSONException e) {
            showNetworkError();
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // A request error reported through the base class shows the broken-network overlay.
        showNetworkError();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * 网络错误的处理
     */
    private void showNetworkError() {
        // Hides the list, ends the loading and refresh states and puts the broken-network overlay
        // over the root, at most once while it is attached.
        Message msg = Message.obtain();
        msg.obj = new Task() {

            @Override
            public void exec() {
                try {
                    resultList.setVisibility(View.GONE);
                    hideLoading();
                    resultList.refreshComplete();
                    ensureBrokenNetView();
                    // The flag prevents a second addView of an overlay that is still attached; the
                    // layout params copy the root's current pixel size so the overlay covers the
                    // whole root.
                    if (!brokenNetAdded) {
                        rootLayout.addView(brokenNetView,
                                new ViewGroup.LayoutParams(rootLayout.getWidth(),
                                        rootLayout.getHeight()));
                        brokenNetAdded = true;
                    }
                    Toast.makeText(getActivity(), "网络状态不好哦,请检查网络是否正常",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        uiHandler.sendMessage(msg);

    }

    private void ensureBrokenNetView() {
        // The overlay and its retry button are inflated on first use and reused after that, so the
        // click listener is set only once.
        if (brokenNetView == null) {
            brokenNetView = getActivity().getLayoutInflater().inflate(
                    R.layout.broken_network_view, null);
            refreshButton = (ImageView) brokenNetView
                    .findViewById(R.id.broken_net_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Plays the rotation on the button, shows the list again and requests whatever
                    // page the field currently holds.
                    AnimationUtil.playAnimationFilled(refreshButton,
                            getActivity(), R.anim.xuanzhuan);
                    resultList.setVisibility(View.VISIBLE);
                    // The overlay is removed, and its flag cleared, in firstPageCallback.
                    requestData(buildNewsUrl(),
                            false);
                }
            });
        }
    }

    private String buildNewsUrl() {
        StringBuilder sb = new StringBuilder();
        // With page 3 this yields the base address followed by
        // m=Article&a=lists&flag=p&type=shipin&pageSize=20&page=3, which asks for twenty rows per
        // page.
        sb.append(DataTypeMap.NetHeadURL.NEW_COLLETC_URL).append("m=Article")
                .append("&a=lists").append("&flag=p")
                .append("&type=shipin").append("&pageSize=20").append("&page=")
                .append(page);
        return sb.toString();
    }

    /**
     * 加载轮播
     */
    private void loadBanners() {
        StringBuilder url = new StringBuilder();
        // Unlike the list URL, this asks for flag=f,p with an empty locations value and at most
        // three items, and it has no page parameter.
        url.append(DataTypeMap.NetHeadURL.NEW_COLLETC_URL).append("m=Article")
                .append("&a=lists").append("&type=shipin")
                .append("&flag=f,p")
                .append("&locations=").append("&pageSize=3");

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        applyBanners(response);
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showBannerError(error);
            };
        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Lets Volley keep the response in its cache and serve it from there.
        request.setShouldCache(true);
        requestQueue.add(request);
    }

    /**
     * 显示轮播
     *
     * @param json
     */
    private void applyBanners(JSONObject json) {
        // Parsing happens in the response callback, and only the slider start is posted to the
        // main looper; nothing is shown when the list is null or empty.
        bannerList = NetAddress.getNewsBannerList(json);
        Message msg = Message.obtain();
        msg.obj = new Task() {

            @Override
            public void exec() {
                if (bannerList != null && bannerList.size() > 0) {
                    startBannerSlider();
                }
            }
        };
        uiHandler.sendMessage(msg);

    }

    private void showBannerError(VolleyError error) {
        Message msg = Message.obtain();
        msg.obj = new Task() {

            @Override
            public void exec() {
                // A banner failure only shows a toast; the list and its overlay are left as they
                // are.
                ToastUtils2.showToast(getActivity(), "网络连接失败，请检查网络是否正常");
            }
        };
        uiHandler.sendMessage(msg);
    }

    /**
     * 轮播开启显示
     */
    private void startBannerSlider() {
        // The adapter loops endlessly over bannerList, and the pager advances every 5000 ms,
        // stopping while it is touched.
        bannerPager.startAutoScroll();
        bannerPager.setAdapter(new ImagePagerAdapter(getActivity(),
                bannerList, 1)
                .setInfiniteLoop(true));
        bannerPager.setInterval(5000);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pager positions keep growing in the endless loop, so they are folded into
                // 1..size: with three banners, position 7 gives 7 % 3 + 1 = 2 and checks radio1.
                // Values above 3 match no case and leave the indicator unchanged.
                switch (position % bannerList.size() + 1) {
                    case 1:
                        bannerIndicator.check(R.id.radio0);
                        break;
                    case 2:
                        bannerIndicator.check(R.id.radio1);
                        break;
                    case 3:
                        bannerIndicator.check(R.id.radio2);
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

    /**
     * These base-class hooks are left empty; all setup is done in onCreateView.
     */
    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll resumes on every resume and stops in onPause; this needs bannerPager, which
        // onCreateView sets before the first resume.
        bannerPager.startAutoScroll();
        MobclickAgent.onPageStart("AppVideoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPager.stopAutoScroll();
        MobclickAgent.onPageEnd("AppVideoFragment");
    }

}
