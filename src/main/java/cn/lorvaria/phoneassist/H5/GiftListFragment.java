/*
 * Shows a paged vertical list of GiftData rows fetched with Volley and parsed with Gson. At first
 * the list is hidden and the empty view is shown. The first response that has rows swaps the two.
 * Refresh and load-more callbacks from XRecyclerView call loadData, which appends "&page=N" to the
 * URL prefix from the arguments and queues a cacheable request. page, items and adapter are kept
 * between responses: a refresh replaces the rows, a load more appends to them.
 */
package cn.lorvaria.phoneassist.H5;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.adapter.GiftAdapter2;
import cn.lorvaria.phoneassist.H5.common.GiftData;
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

public class GiftListFragment extends MessageFragment implements XRecyclerView.LoadingListener{
    /**
     * Bundle key shared by newInstance and onCreate for the URL prefix.
     */
    private static final String ARG_URL_PREFIX = "column-count";
    XRecyclerView recyclerView;
    TextView emptyView;
    private GiftAdapter2 adapter;
    /**
     * 1-based page of the last request. It is lowered by one when a load more fails, so the same
     * page is asked for again.
     */
    private int page = 1;
    /**
     * Filled from the arguments in onCreate. The page is added as "&page=N", so the prefix should
     * already carry a query string: "...?id=5" gives "...?id=5&page=2".
     */
    private String url;
    /**
     * Backing list shared with every GiftAdapter2 built here. A refresh clears it and a load more
     * appends to it.
     */
    private List<GiftData> items = new ArrayList<GiftData>();
    private boolean hasNext = true;
    Gson gson = new Gson();

    public static GiftListFragment newInstance(String urlPrefix) {
        GiftListFragment fragment = new GiftListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL_PREFIX, urlPrefix);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GiftListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL_PREFIX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bannerdata_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.text_empty);
        // This layout has no setEmptyView call, so visibility is switched by hand: the empty view
        // stays up until a page with rows arrives.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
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

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves 15 px below each row.
                outRect.set(0, 0, 0, 15);
            }
        });
    }

    /**
     * Resets page to 1 on refresh or raises it by one on load more, then builds the URL from it.
     * Example: with prefix "...?id=5", the second load more after a refresh requests
     * "...?id=5&page=3".
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        StringRequest request = new StringRequest(url + "&page=" + page, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    List<GiftData> pageItems = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<GiftData>>() {
                    }.getType());
                    // Only a page with rows shows the list. An empty first page leaves the empty
                    // view up.
                    if (pageItems != null && pageItems.size() > 0) {
                        // Any runtime exception thrown by this view or adapter work is caught
                        // here, so control goes on to read "next" and reaches the final notify.
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // First refresh with rows: attaches a new adapter, stops the spinners
                            // and returns before "next" is read.
                            if (refresh && adapter == null) {
                                items.clear();
                                items.addAll(pageItems);
                                adapter = new GiftAdapter2(items, getActivity());
                                recyclerView.setAdapter(adapter);
                                recyclerView.loadMoreComplete();
                                recyclerView.refreshComplete();
                                return;
                            } else if (refresh && adapter != null) {
                                items.clear();
                                items.addAll(pageItems);
                                adapter = new GiftAdapter2(items, getActivity());
                                recyclerView.setAdapter(adapter);
                                recyclerView.loadMoreComplete();
                                recyclerView.refreshComplete();
                                return;
                            } else {
                                // Load more: the rows are appended, and the notify below displays
                                // them.
                                items.addAll(pageItems);
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Read only on load-more pages or empty pages, because both refresh branches
                    // return earlier. A missing key throws into the catch.
                    hasNext = jsonObject.getBoolean("next");
                    if (!hasNext) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(getActivity(), "加载失败，请检查网络状态");
                    // Lowers page only after a load more, so page never drops below 1.
                    if (page != 1) {
                        page--;
                    }


                }
                // Shows appended rows and covers empty pages and parse failures. The spinners are
                // then stopped for every path that reaches this point.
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
                // Volley failure after the retry: notifies the adapter, stops the spinners, shows
                // a toast and lowers page the same way as a parse failure.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
                ToastUtils2.showToast(getActivity(), "数据加载失败，请检查网络链接");
                if (page != 1) {
                    page--;
                }
            }
        }) {
            // A 2500 ms timeout with one retry. The 1.0 multiplier makes the retry wait 5000 ms.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Allows Volley to cache the response. The cache key is the full URL, so each page is
        // stored on its own.
        request.setShouldCache(true);
        // This fragment uses the shared MainApplication.requestQueue.
        MainApplication.requestQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts over from page 1.
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Scrolling to the end requests the next page.
        loadData(false);
    }
}
