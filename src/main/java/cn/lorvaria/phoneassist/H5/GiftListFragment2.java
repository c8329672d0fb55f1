/*
 * Loads gift entries page by page from Connect.GIFT_LIST followed by the page number. They are
 * shown in a vertical XRecyclerView whose refresh and load-more callbacks come back to this
 * fragment. loadData adjusts page and enqueues a Volley string request. The response listener
 * parses a JSON object with a data array and a next flag into the gifts list, which
 * GiftListAdapter2 displays. A failure undoes the page increment, so a later load-more retries the
 * same page.
 */
package cn.lorvaria.phoneassist.H5;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.H5.common.GiftData;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.GiftListAdapter2;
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

/**
 * Paged gift list. Page 1 loads when the view is created, onRefresh() reloads from page 1 and
 * onLoadMore() requests the next page.
 */
public class GiftListFragment2 extends MessageFragment implements XRecyclerView.LoadingListener {

    XRecyclerView recyclerView;
    private GiftListAdapter2 adapter;
    /**
     * The 1-based page last requested; it is restored after a failed load-more.
     */
    private int page = 1;
    private List<GiftData> gifts = new ArrayList<>();
    /**
     * Set from next and used here only to decide whether to show the no-more toast; onLoadMore
     * does not consult it.
     */
    private boolean hasNext = true;
    Gson gson = new Gson();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_main, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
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
        // 条目底部留出间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves 15 pixels of space below each item.
                outRect.set(0, 0, 0, 15);
            }
        });
    }

    /**
     * Example: starting from page 1, onLoadMore makes page 2 and requests Connect.GIFT_LIST
     * followed by 2. If that request fails, page returns to 1.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        String url = Connect.GIFT_LIST + page;
        StringRequest request = new StringRequest(url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    List<GiftData> datas = gson.fromJson(json.getString("data"), new TypeToken<List<GiftData>>() {
                    }.getType());

                    if (datas != null && datas.size() > 0) {

                        // Both refresh branches replace gifts, attach a new adapter over it, stop
                        // both indicators and return without reading next.
                        if (refresh && adapter == null) {
                            gifts.clear();
                            gifts.addAll(datas);
                            adapter = new GiftListAdapter2(gifts, getActivity());
                            recyclerView.setAdapter(adapter);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                            return;
                        } else if (refresh && adapter != null) {
                            gifts.clear();
                            gifts.addAll(datas);
                            adapter = new GiftListAdapter2(gifts, getActivity());
                            recyclerView.setAdapter(adapter);
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                            return;
                        } else {
                            // Load-more appends to the list the current adapter already shows; the
                            // notifyDataSetChanged call below redraws it.
                            gifts.addAll(datas);
                        }

                    }
                    // A missing next field throws JSONException, which is handled below like a
                    // malformed response.
                    hasNext = json.getBoolean("next");
                    if (!hasNext) {
                        ToastUtils2.showToast(getActivity(), "没有更多了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(getActivity(), "加载失败，请检查网络状态");
                    // Only JSONException is caught here. The page is decremented unless it is 1.
                    if (page != 1) {
                        page--;
                    }
                }
                // Shared tail for load-more, empty pages and parse errors: redraw the list and end
                // both indicators.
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
            // One retry is allowed; the retry timeout grows from 2500 ms to 2500 + 2500 × 1.0 =
            // 5000 ms.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Volley may answer from its cache according to the response's cache headers.
        request.setShouldCache(true);

        MainApplication.requestQueue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Requests the next page unconditionally.
        loadData(false);
    }
}
