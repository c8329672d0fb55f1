/*
 * Shows a paged vertical list of ServerData rows fetched with Volley and parsed with Gson. The
 * list starts hidden and emptyView is shown. Both are also passed to XRecyclerView's setEmptyView,
 * and the first page with rows switches their visibility by hand. The refresh and load-more
 * callbacks call loadData, which appends "&page=N" to the prefix from the arguments and queues a
 * cacheable request. page, items and adapter carry state between responses: a refresh replaces the
 * rows and a load more appends to them.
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

import cn.lorvaria.phoneassist.H5.adapter.ServerAdapter;
import cn.lorvaria.phoneassist.H5.common.ServerData;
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

public class ServerListFragment extends MessageFragment implements XRecyclerView.LoadingListener {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_URL_PREFIX = "column-count";

    XRecyclerView recyclerView;

    TextView emptyView;

    /**
     * Replaced by a new ServerAdapter on every refresh that has rows. It stays null until the
     * first such response.
     */
    private ServerAdapter adapter;
    private String url = "";
    /**
     * 1-based page of the last request. A failed load more lowers it again, so that page is
     * requested once more.
     */
    private int page = 1;
    /**
     * Shared with every adapter built here. It is cleared on refresh and appended to on load more.
     */
    private List<ServerData> items = new ArrayList<ServerData>();
    /**
     * Set from each "next" flag read on load-more or empty pages. It is not read elsewhere.
     */
    private boolean hasNext = true;

    Gson gson = new Gson();

    public static ServerListFragment newInstance(String urlPrefix) {
        ServerListFragment fragment = new ServerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL_PREFIX, urlPrefix);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ServerListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The string stored under ARG_URL_PREFIX becomes the URL prefix. Without arguments,
            // url stays "" and the request is "&page=1" alone.
            url = getArguments().getString(ARG_URL_PREFIX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bannerdata_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.text_empty);
        // Hides the list and shows emptyView until a response with rows arrives.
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
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves 2 px below each row as a divider gap.
                outRect.set(0, 0, 0, 2);
            }
        });
    }

    /**
     * synchronized makes the page change and the queuing atomic for this instance. The response
     * callbacks run later and are outside the lock. Example: after a refresh and two load mores,
     * page is 3 and the URL ends in "&page=3".
     */
    synchronized private void loadData(final boolean refresh) {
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
                    // The body must be a JSON object with a "data" array and a "next" boolean.
                    // Anything else throws JSONException and goes to the catch.
                    JSONObject jsonObject = new JSONObject(response);
                    List<ServerData> pageItems = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ServerData>>() {
                    }.getType());
                    // An empty or null page leaves the current rows and visibility unchanged.
                    if (pageItems != null && pageItems.size() > 0) {
                        // Runtime exceptions from this view and adapter work are caught, so
                        // control goes on to read "next".
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // First refresh with rows: attaches the adapter, stops the spinners
                            // and returns before "next" is read and before the notify below.
                            if (refresh && adapter == null) {
                                items.clear();
                                items.addAll(pageItems);
                                adapter = new ServerAdapter(items, getActivity());


                                recyclerView.setAdapter(adapter);
                                recyclerView.loadMoreComplete();
                                recyclerView.refreshComplete();
                                return;
                            } else if (refresh && adapter != null) {
                                items.clear();
                                items.addAll(pageItems);
                                adapter = new ServerAdapter(items, getActivity());
                                recyclerView.setAdapter(adapter);
                                recyclerView.loadMoreComplete();
                                recyclerView.refreshComplete();
                                return;
                            } else {
                                // Load more: the rows are appended here and shown by the notify at
                                // the end.
                                items.addAll(pageItems);
                            }
                        } catch (Exception e) {

                        }
                    }
                    hasNext = jsonObject.getBoolean("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(getActivity(), "加载失败，请检查网络状态");
                    // Undoes only a load-more increment. Page 1 stays at 1.
                    if (page != 1) {
                        page--;
                    }
                }
                // Reached after appended or empty pages and after parse failures. The spinner
                // calls check recyclerView for null.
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
                // a toast and lowers page for a load more.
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
            // Timeout of 2500 ms with one retry. The 1.0 backoff multiplier doubles the retry's
            // timeout to 5000 ms.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Allows Volley to cache the response under the full URL, so each page has its own entry.
        request.setShouldCache(true);
        MainApplication.requestQueue.add(request);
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
        // Pull-to-refresh reloads from page 1.
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Load more requests the page after the current one.
        loadData(false);
    }
}
