/*
 * Shows ServerData entries fetched from a URL passed in the arguments, in a vertical XRecyclerView
 * with an empty view. onCreateView sets up the list and calls loadData(true), and pull-to-refresh
 * calls it again. loadData enqueues a Volley string request for url. The listener parses a JSON
 * object whose data field is a server array, refills the servers list and attaches a new
 * ServerAdapter over it. Failures show a toast and stop the refresh indicator.
 */
package cn.lorvaria.phoneassist.H5;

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

/**
 * Server list from one fixed URL. Load-more is switched off and onLoadMore() does nothing, so every load is
 * a refresh with page 1.
 */
public class ServerListFragment2 extends MessageFragment implements XRecyclerView.LoadingListener {

    /**
     * Bundle key for the URL; the flag uses the literal key "flag".
     */
    private static final String ARG_URL = "param1";
    XRecyclerView recyclerView;
    TextView emptyView;


    private ServerAdapter serverAdapter;

    /**
     * Requested as it is; no page number is appended.
     */
    private String url;
    private int page = 1;
    /**
     * Backing list for the adapter; each successful refresh clears and refills it.
     */
    private List<ServerData> servers = new ArrayList<>();
    Gson gson = new Gson();
    private boolean hasNext = true;
    private boolean flag;


    /**
     * Stores both values in the arguments so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static ServerListFragment2 newInstance(String url, boolean flag) {
        ServerListFragment2 fragment = new ServerListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment; the
     * values come from the arguments, not from constructor parameters.
     */
    public ServerListFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url stays null and flag stays false.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            flag = getArguments().getBoolean("flag");

        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server, container, false);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.text_empty);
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
        // Load-more is disabled, matching the empty onLoadMore() below. Only onRefresh() triggers further loads.
        recyclerView.setLoadingMoreEnabled(false);
        // Hands the empty view to XRecyclerView, which shows it when the list has no items.
        recyclerView.setEmptyView(emptyView);
        // 条目底部留出间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves 2 pixels below each item.
                outRect.set(0, 0, 0, 2);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }

        // The request URL does not depend on page.
        StringRequest request = new StringRequest(url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            List<ServerData> datas = gson.fromJson(json.getString("data"), new TypeToken<List<ServerData>>() {
                            }.getType());


                            // An empty or missing list keeps the previous servers and the current
                            // adapter.
                            if (datas != null && datas.size() > 0) {
                                // Both refresh branches rebuild the adapter over the refilled
                                // list, end the indicators and return before next is read.
                                if (refresh && serverAdapter == null) {
                                    servers.clear();
                                    servers.addAll(datas);
                                    serverAdapter = new ServerAdapter(servers, getActivity());
                                    if (serverAdapter != null) {
                                        recyclerView.setAdapter(serverAdapter);
                                    }
                                    recyclerView.loadMoreComplete();
                                    recyclerView.refreshComplete();
                                    return;
                                } else if (refresh && serverAdapter != null && recyclerView != null) {
                                    servers.clear();
                                    servers.addAll(datas);
                                    serverAdapter = new ServerAdapter(servers, getActivity());
                                    recyclerView.setAdapter(serverAdapter);
                                    recyclerView.loadMoreComplete();
                                    recyclerView.refreshComplete();
                                    return;
                                } else {
                                    servers.addAll(datas);
                                }

                            }
                            // With refresh true, this line is reached only for an empty or missing
                            // list; next must be present, or a JSONException is raised.
                            hasNext = json.getBoolean("next");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body or a missing data or next field lands here.
                            ToastUtils2.showToast(getActivity(), "加载失败，请检查网络状态");
                            if (page != 1) {
                                page--;
                            }
                        }
                        // Common tail after an empty page or a parse error: redraw the list and
                        // stop the refresh spinner.
                        if (serverAdapter != null) {
                            serverAdapter.notifyDataSetChanged();
                        }
                        if (recyclerView != null) {
                            recyclerView.loadMoreComplete();
                            recyclerView.refreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors redraw the current rows, stop both indicators and show a
                // toast.
                if (serverAdapter != null) {
                    serverAdapter.notifyDataSetChanged();
                }
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
                ToastUtils2.showToast(getActivity(), "数据加载失败，请检查网络链接");
                if (page != 1) {
                    page--;
                }
            }
        }) {
            // One retry is allowed; the retry waits 2500 + 2500 × 1.0 = 5000 ms.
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
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {

    }
}
