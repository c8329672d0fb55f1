/*
 * Shows a vertical, paged list of H5Data items fetched from a URL prefix passed in through the
 * arguments. onCreateView builds the list, makes this fragment the pull-to-refresh and load-more
 * listener, and starts loading page 1. After that, onRefresh and onLoadMore call loadData, which
 * adjusts page and enqueues a Volley string request on MainApplication.requestQueue. The response
 * listener parses a JSON object whose data field holds the item array and whose next field says
 * whether another page exists, then fills the items list that the adapter displays. The fields
 * page, hasNextPage, items and adapter are shared between these calls and the asynchronous
 * callbacks.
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

import org.json.JSONObject;

public class BannerListFragment3 extends MessageFragment implements XRecyclerView.LoadingListener {

    /**
     * Bundle key under which newInstance stores the URL prefix and onCreate reads it back.
     */
    private static final String ARG_URL_PREFIX = "column-count";

    XRecyclerView recyclerView;
    TextView emptyView;


    private BannerAdapter adapter;
    /**
     * Base URL that loadData appends the page number to; it stays empty until onCreate reads the
     * argument.
     */
    private String urlPrefix = "";

    /**
     * The 1-based page last requested. It is rolled back by one after a failed load-more, so the
     * same page is asked for again.
     */
    private int page = 1;
    /**
     * Backing list handed to each new BannerAdapter; a refresh clears and refills it, and a
     * load-more appends to it.
     */
    private List<H5Data> items = new ArrayList<>();
    /**
     * Set from the response's next field. While it is false, onLoadMore ends the loading indicator
     * without sending a request.
     */
    private boolean hasNextPage = true;
    public Gson gson = new Gson();



    /**
     * The prefix goes into the arguments Bundle rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static BannerListFragment3 newInstance(String urlPrefix) {
        BannerListFragment3 fragment = new BannerListFragment3();
        Bundle args = new Bundle();
        args.putString(ARG_URL_PREFIX, urlPrefix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, urlPrefix keeps its empty default.
        if (getArguments() != null) {
            urlPrefix = getArguments().getString(ARG_URL_PREFIX);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bannerdata_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.text_empty);

        // The list stays hidden behind the empty view until a response brings at least one item.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        initRecyclerView();
        loadData(true);

        return view;
    }

    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setLoadingListener(this);
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves 2 pixels below every item as a separator.
                outRect.set(0, 0, 0, 2);
            }
        });
    }

    /**
     * Works out the page, then enqueues one request; the synchronized lock covers only this
     * bookkeeping, because Volley runs the listeners later. Example: after pages 1 and 2,
     * onLoadMore sets page to 3 and requests urlPrefix followed by 3. If that request fails, page
     * drops back to 2, so the next load-more asks for 3 again.
     */
    private synchronized void loadData(final boolean refresh) {
        // A refresh restarts at page 1 and assumes more pages exist until a response says
        // otherwise.
        if (refresh) {
            page = 1;
            hasNextPage = true;
        } else {
            page++;
        }

        // The page number follows urlPrefix directly, so page 2 requests urlPrefix followed by "2".
        String url = urlPrefix + page;

        StringRequest request = new StringRequest(url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The text of the data field is parsed by Gson as a JSON array of
                            // H5Data.
                            List<H5Data> datas = gson.fromJson(json.getString("data"), new TypeToken<List<H5Data>>() {
                            }.getType());

                            // An empty or missing list leaves items untouched and falls through to
                            // reading next.
                            if (datas != null && datas.size() > 0) {
                                try {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    // Both refresh branches replace the list contents, attach a
                                    // fresh adapter and end both loading indicators. They then
                                    // return before next is read, so hasNextPage stays true after
                                    // a refresh.
                                    if (refresh && adapter == null) {
                                        items.clear();
                                        items.addAll(datas);
                                        adapter = new BannerAdapter(items, getActivity());
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.loadMoreComplete();
                                        recyclerView.refreshComplete();
                                        return;
                                    } else if (refresh && adapter != null) {
                                        items.clear();
                                        items.addAll(datas);
                                        adapter = new BannerAdapter(items, getActivity());
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.loadMoreComplete();
                                        recyclerView.refreshComplete();
                                        return;
                                    } else {
                                        // Load-more appends to the list the adapter already holds,
                                        // so the notifyDataSetChanged call below is what shows the
                                        // new rows.
                                        items.addAll(datas);
                                    }
                                } catch (Exception e) {

                                }
                            }
                            // Reached after a load-more or an empty page. An exception thrown
                            // while updating the views above is ignored and flow continues here. A
                            // missing or non-boolean next throws into the outer catch.
                            hasNextPage = json.getBoolean("next");
                            // The activity check keeps a toast from being shown once the fragment
                            // has no activity.
                            if (!hasNextPage && getActivity() != null) {
                                ToastUtils2.showToast(getActivity(), "没有更多了");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                ToastUtils2.showToast(getActivity(), "加载失败，请检查网络状态");
                            }
                            // Any parse failure undoes the page increment, but page is never
                            // decremented below 1.
                            if (page != 1) {
                                page--;
                            }
                        }
                        // Shared tail for the load-more, empty-page and failure paths: redraw the
                        // list and stop both indicators.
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
                // Network or HTTP failures get the same handling as parse failures: the list is
                // redrawn, the indicators stop and page falls back unless it is 1.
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
            // Volley waits 2500 ms on the first attempt and retries once. With backoff multiplier
            // 1.0, the retry timeout becomes 2500 + 2500 × 1.0 = 5000 ms.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };

        // Lets Volley keep the response in its cache and serve it according to the response's
        // cache headers.
        request.setShouldCache(true);

        MainApplication.requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // With no further page, the load-more spinner is stopped and no request is made, so page
        // is not advanced.
        if (!hasNextPage) {
            recyclerView.loadMoreComplete();
            return;
        }
        loadData(false);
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

}
