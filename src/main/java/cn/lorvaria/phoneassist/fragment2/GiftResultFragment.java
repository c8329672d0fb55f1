/*
 * Shows a paged list of gifts. The first page goes out through BaseFragment.requestData, and later
 * pages are requested directly when the list is scrolled to its bottom.
 * NetAddress.getCardGiftListData parses each response into an Object array of {gift list,
 * more-pages flag} and passes it to one of two DataCallbacks. All view changes are wrapped in
 * TaskHandler.Task messages and run on a main-looper handler. The page, hasMore and loadingMore
 * fields together keep paging to one request at a time and roll the page number back when a
 * request fails.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.newadapter.GiftAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftResultFragment extends BaseFragment {
    private RelativeLayout rootLayout;
    private ListView listView;
    /**
     * Replaced by each first-page result and appended to by each later page.
     */
    private List<AppGiftNoData> gifts ;
    private GiftAdapter giftAdapter;
    private View footerView;
    private ImageView loadingImage;
    /**
     * Taken from the second element of each parsed response; once false, no further page is
     * requested.
     */
    private boolean hasMore = true;
    /**
     * One-based page number placed into every list URL.
     */
    private int page = 1;
    private View noNetworkView;
    private TextView emptyText;
    private Handler handler;
    /**
     * Keeps the no-network view from being added to the root layout more than once.
     */
    private boolean noNetworkShown = false;
    /**
     * Set while a next-page request is in flight so further scroll events don't send a duplicate
     * request.
     */
    private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root, the footer, the handler and the first request are set up only once per
        // fragment instance; later calls reuse the kept layout.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.lorvaria_fragment_search_result_gift, container, false);
            footerView = inflater.inflate(R.layout.load_more, null);
            handler = new TaskHandler(Looper.getMainLooper());
            // setupViews must run before loadData, which configures the listView that setupViews
            // looks up.
            setupViews();
            loadData();
            loadFirstPage();
        }
        ViewGroup parent = (ViewGroup) rootLayout.getParent();
        if (parent != null) {
            parent.removeView(rootLayout);
        }
        return rootLayout;
    }

    private void loadFirstPage() {
        // page is still 1 at this point, so the request asks for the first twenty gifts.
        showLoading("", false);
        requestData(buildPageUrl(), false);
    }

    private void showNetworkError() {
        // The task is sent as a message so the view changes run on the main looper; any exception
        // inside is caught and logged.
        Message msg = Message.obtain();
        msg.obj = new TaskHandler.Task() {

            @Override
            public void exec() {
                try {
                    listView.setVisibility(View.GONE);
                    hideLoading();
                    hideNetworkView();
                    if (!noNetworkShown && noNetworkView != null) {
                        // The no-network view is sized to the root's current width and height.
                        rootLayout.addView(noNetworkView, new ViewGroup.LayoutParams(rootLayout.getWidth(),
                                rootLayout.getHeight()));
                        noNetworkShown = true;
                    }
                    Toast.makeText(getActivity(), "网络状态不好哦,请检查网络是否正常", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.sendMessage(msg);
    }

    private String buildPageUrl() {
        // Twenty gifts per page; for example page 3 ends the URL with "pageSize=20&page=3".
        return DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=apizhushou&a=lists&kstate=4&pageSize=20&page=" + page;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end calls are paired under the same analytics name across onResume and
        // onPause.
        MobclickAgent.onPageStart("LatestGiftFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LatestGiftFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupViews() {

        listView = (ListView) rootLayout.findViewById(R.id.search_result_gift_listview);
        emptyText = (TextView) rootLayout.findViewById(R.id.tv_search_none_result);

    }

    @Override
    public void loadData() {
        listView.setFadingEdgeLength(0);
        listView.setVisibility(View.GONE);
        listView.setOnScrollListener(scrollListener);

    }

    /**
     * Checks only when the scroll state changes, not on every scroll step; the last visible
     * position equals getCount() - 1 once the final row, including any footer, is on screen.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 判断是否滚动到底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 当前滚动至底部
                if (hasMore && !loadingMore) {
                    loadingMore = true;
                    // The page is advanced before the URL is built. If the parse or the network
                    // fails it is rolled back, so after page 1 a failed request for page 2 leaves
                    // page at 1 and the next bottom scroll asks for page 2 again.
                    page++;
                    String url = buildPageUrl();
                    StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared before parsing so a bad response still allows another load
                            // attempt.
                            loadingMore = false;
                            try {
                                NetAddress.getCardGiftListData(loadMoreCallback, new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                page--;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            page--;
                            loadingMore = false;
                        }
                    });
                    request.setShouldCache(true);
                    MainApplication.requestQueue.add(request);

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    @Override
    public void requestData(String url, boolean isTopic) {
        super.requestData(url, isTopic);
    }

    private final DataCallback loadMoreCallback = new DataCallback() {

        @Override
        public void errorBackcall(Object response) {

        }

        @Override
        public void backcall(final Object response) {
            // Element 0 holds the new gifts and element 1 says whether more pages exist.
            final Object[] data = (Object[]) response;
            hasMore = (Boolean) data[1];
            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {

                @Override
                public void exec() {
                    // New gifts are appended to the current list and the adapter is notified to
                    // redraw them.
                    gifts.addAll((List<AppGiftNoData>) data[0]);
                    if (!hasMore) {
                        // Removing the footer on the last page hides the load-more row.
                        listView.removeFooterView(footerView);
                    }
                    giftAdapter.notifyDataSetChanged();
                }
            };
            handler.sendMessage(msg);

        }
    };

    /**
     * Handles the first page: it replaces the whole list and builds a new adapter, or shows the
     * empty-result text when the response failed.
     */
    private final DataCallback firstPageCallback = new DataCallback() {

        @Override
        public void errorBackcall(final Object response) {
            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {

                @Override
                public void exec() {
                    hideLoading();
                    listView.setVisibility(View.GONE);

                    emptyText.setVisibility(View.VISIBLE);
                }
            };
            handler.sendMessage(msg);

        }

        @Override
        public void backcall(final Object response) {

            final Object[] data = (Object[]) response;
            hasMore = (Boolean) data[1];
            // Assigned here, off the message, so the list is already replaced when the posted task
            // runs.
            gifts = (List<AppGiftNoData>) data[0];


            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {

                @Override
                public void exec() {
                    emptyText.setVisibility(View.GONE);
                    hideLoading();
                    if (gifts.size() != 0 && gifts != null) {
                        if (hasMore) {
                            // The footer is added only when more pages exist, and only if none is
                            // attached yet, so repeated first-page results never add a second one.
                            if (listView.getFooterViewsCount() == 0)
                                if (footerView != null)
                                    listView.addFooterView(footerView);


                        }

                        // A new adapter is built over the fresh list on each first-page result.
                        giftAdapter = new GiftAdapter(getActivity(), gifts, listView);
                        listView.setAdapter(giftAdapter);
                        listView.setVisibility(View.VISIBLE);
                        if (loadingImage != null) {
                            loadingImage.clearAnimation();
                            rootLayout.removeView(noNetworkView);
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);

                    }
                }
            };
            handler.sendMessage(msg);
        }
    };

    @Override
    public void onDataLoaded(final String response, boolean isTopic) {
        try {
            NetAddress.getCardGiftListData(firstPageCallback, new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body is handled like a server error and shows the empty-result text.
            firstPageCallback.errorBackcall(null);
        }
    }

    private void hideNetworkView() {


    }

    @Override
    public void onRequestError(VolleyError error) {
        // Network failures hide the list and show the no-network state with a short toast.
        showNetworkError();
    }

}
