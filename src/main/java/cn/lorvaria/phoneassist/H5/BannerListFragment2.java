/*
 * Shows a paged vertical list of H5Data rows fetched with Volley and parsed with Gson.
 * onCreateView inflates the layout, sets up the XRecyclerView and requests page 1. XRecyclerView's
 * pull-to-refresh and load-more callbacks call loadData again, with refresh set to true or false.
 * The fields page, items and adapter carry state from one response to the next. A response with a
 * non-empty "data" array either replaces the rows (refresh) or is appended to them (load more),
 * and the spinners are then stopped.
 */
package cn.lorvaria.phoneassist.H5;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.adapter.BannerAdapter;
import cn.lorvaria.phoneassist.H5.common.H5Data;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.fragment2.MessageFragment;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerListFragment2 extends MessageFragment implements XRecyclerView.LoadingListener {
    /**
     * Bundle key under which newInstance stores the URL prefix and from which onCreate reads it
     * back.
     */
    private static final String ARG_URL_PREFIX = "column-count";
    XRecyclerView recyclerView;
    TextView emptyView;
    private BannerAdapter adapter;
    /**
     * The page number is appended to this prefix with no separator, so a prefix ending in "page="
     * with page 3 gives "...page=3".
     */
    private String url = "";
    /**
     * 1-based number of the page last requested. It is raised before a load-more request and
     * lowered by one when that request or its parsing fails, so the next load more asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * The one list passed to every BannerAdapter this fragment builds. A refresh clears and
     * refills it, and a load more appends to it.
     */
    private List<H5Data> items = new ArrayList<H5Data>();
    /**
     * Holds the last "next" flag from the server. Here it only decides whether the end-of-list
     * toast is shown.
     */
    private boolean hasNext = true;

    Gson gson = new Gson();

    /**
     * Puts the prefix in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static BannerListFragment2 newInstance(String urlPrefix) {
        BannerListFragment2 fragment = new BannerListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_URL_PREFIX, urlPrefix);
        fragment.setArguments(args);
        return fragment;
    }

    public BannerListFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The string stored under ARG_URL_PREFIX is used as the request URL prefix. Without
            // arguments, url stays "" and only the page number is requested.
            url = getArguments().getString(ARG_URL_PREFIX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bannerdata_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.text_empty);

        // The list gets its layout manager and loading listener before the first request, so both
        // are in place when the asynchronous response arrives.
        initRecyclerView();
        loadData(true);
        return view;
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setLoadingListener(this);
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 2 px below each row and nothing on the other sides, giving a thin gap
                // between rows.
                outRect.set(0, 0, 0, 2);
            }
        });
    }

    /**
     * Sets page first (back to 1 on refresh, plus one on load more), then queues a GET for url +
     * page. The listeners capture refresh, which tells the response whether to replace or append.
     * Example: with pages 1 and 2 loaded, a load more asks for page 3; if that fails, page goes
     * back to 2.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        StringRequest request = new StringRequest(url + page, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            // Expects a JSON object with a "data" array of H5Data and a boolean "next". Malformed
            // JSON or a missing key throws JSONException and ends up in the catch.
            public void parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<H5Data> pageItems = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<H5Data>>() {
                    }.getType());
                    // A refresh drops the old rows first. A null or empty list then leaves the
                    // adapter untouched, but "next" is still read.
                    if (refresh) {
                        items.clear();
                    }
                    if (pageItems != null && pageItems.size() > 0) {
                        // First refresh with rows: builds the adapter over items, attaches it,
                        // stops both spinners and returns. The "next" flag and the notify below
                        // are skipped.
                        if (refresh && adapter == null) {
                            items.clear();
                            items.addAll(pageItems);
                            adapter = new BannerAdapter(items, getActivity());
                            if (adapter != null) {
                                recyclerView.setAdapter(adapter);
                            }
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                            return;
                        } else if (refresh && adapter != null) {
                            items.clear();
                            items.addAll(pageItems);
                            adapter = new BannerAdapter(items, getActivity());
                            recyclerView.setAdapter(adapter);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                            return;
                        } else {
                            // Load more: the page's rows are appended here, and the
                            // notifyDataSetChanged call below displays them.
                            items.addAll(pageItems);
                        }
                    }
                    // Only reached for load-more pages or for a page with no rows, because both
                    // refresh branches return earlier.
                    hasNext = jsonObject.getBoolean("next");
                    // getActivity() returns null once the fragment is detached, so the toast is
                    // skipped in that case.
                    if (!hasNext && getActivity() != null) {
                        ToastUtils2.showToast(getActivity().getApplicationContext(), "没有更多了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ToastUtils2.showToast(getActivity(), "加载失败，请检查网络状态");
                    }
                    // Undoes the load-more increment so the failed page is requested again. Page 1
                    // is never lowered to 0.
                    if (page != 1) {
                        page--;
                    }
                }
                // Runs after appended pages, empty pages and parse failures, so cleared or
                // appended rows reach the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (recyclerView != null) {
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs once Volley gives up, after the retry policy is used up. It stops the
                // spinners, shows a toast, and lowers page the same way the parse-failure path
                // does.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
                if (getActivity() != null) {
                    ToastUtils2.showToast(getActivity(), "数据加载失败，请检查网络链接");
                }
                if (page != 1) {
                    page--;
                }
            }
        }) {
            // First attempt times out after 2500 ms. The one retry doubles the timeout to 5000 ms,
            // because DefaultRetryPolicy adds timeout × 1.0 to it.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Sent through MainApplication.imageQueue. No setShouldCache call is made on this request.
        MainApplication.imageQueue.add(request);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh: loads the list again starting from page 1.
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Load more: asks for the page after the last one loaded.
        loadData(false);
    }
}
