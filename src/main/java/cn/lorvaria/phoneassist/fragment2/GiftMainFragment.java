/*
 * The first page goes through the base class's requestData and comes back in onDataLoaded, which
 * parses it into dataCallback. Later pages are fetched directly with Volley in the scroll listener
 * and parsed into nextPageCallback. Both callbacks receive an Object[] of {list, hasMore flag,
 * result code, message} and post their view work as TaskHandler tasks to the main looper. The
 * state they share is page, hasMore, loadingMore, gifts and adapter. The root view is cached, so
 * setup runs once no matter how often the view is recreated.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.GameForGiftAdapter;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged gift list. Page 1 loads the first time the fragment becomes visible. Each time scrolling
 * stops on the last row while no page is loading, the next page is fetched and appended.
 */
public class GiftMainFragment extends BaseFragment {
    private View rootView;
    private LayoutInflater inflater;
    private GameForGiftAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Set true only on first inflation and cleared after the first page request, so loadFirstPage
     * runs at most once per cached view.
     */
    private boolean firstLoad;
    private boolean hasMore = true;
    /**
     * One-based and read by buildListUrl at call time, so it must be updated before the URL is
     * built.
     */
    private int page = 1;
    private ListView listView;
    private List<GameForGiftData> gifts;
    private View footerView;
    private Handler handler;
    /**
     * Blocks a second next-page request while one is in flight.
     */
    private boolean loadingMore = false;

    /**
     * Handles the first page. The callback fields are assigned on the calling thread, while all
     * view changes are posted to the main-looper handler. Codes -1 and -2 show the empty layout
     * with a specific message, and any other code builds the list.
     */
    private final DataCallback dataCallback = new DataCallback() {

        @Override
        public void errorBackcall(Object obj) {

        }

        @Override
        public void backcall(Object result) {
            // Result layout: [0] list, [1] Boolean hasMore, [2] Integer code, [3] String message;
            // the message is not used.
            hasMore = (Boolean) ((Object[]) result)[1];
            gifts = (List<GameForGiftData>) ((Object[]) result)[0];

            final int code = (Integer) ((Object[]) result)[2];
            final String msg = (String) ((Object[]) result)[3];

            Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    hideLoading();
                    if (code == -1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.different_time);
                    } else if (code == -2) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.invalid_key);
                    } else {
                        if (hasMore) {
                            // The footer is added before setAdapter, which ListView requires on
                            // older platform versions.
                            listView.addFooterView(footerView);
                        }
                        // nextPageCallback later appends into gifts and calls notifyDataSetChanged
                        // on this adapter, so both depend on this first page having loaded.
                        adapter = new GameForGiftAdapter(getActivity(),
                                gifts, listView);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            };
            handler.sendMessage(message);
        }
    };
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer row, so stopping on the footer also counts. page is
            // advanced before the request is sent and stepped back if the request fails.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !loadingMore) {
                loadingMore = true;
                page++;
                String url = buildListUrl();
                StringRequest request = new StringRequest(
                        url,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object o) {
                                // The flag is cleared before parsing, so a later scroll can
                                // request again even if parsing throws.
                                loadingMore = false;
                                parseGiftList((String) o);

                            }

                            public void parseGiftList(
                                    String string) {
                                try {
                                    JSONObject jsonObj = new JSONObject(
                                            string);
                                    NetAddress
                                            .getGameForGiftData(
                                                    nextPageCallback,
                                                    jsonObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(
                            VolleyError error) {
                        loadingMore = false;
                        // Steps page back so the next attempt requests the same page again.
                        page--;
                        if (getActivity() != null)
                            ToastUtils2.showToast(getActivity(), "获取数据失败");
                    }
                });
                request.setShouldCache(true);
                MainApplication.requestQueue.add(request);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Handles appended pages with the same result layout as dataCallback. Errors are only toasted,
     * while success appends rows and drops the footer once the server reports no more pages.
     */
    private final DataCallback nextPageCallback = new DataCallback() {
        @Override
        public void errorBackcall(Object obj) {

        }

        @Override
        public void backcall(Object result) {
            hasMore = (Boolean) ((Object[]) result)[1];
            final int code = (Integer) ((Object[]) result)[2];
            final String msg = (String) ((Object[]) result)[3];
            Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    if (code == -1) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(),
                                getString(R.string.different_time),
                                Toast.LENGTH_LONG).show();
                    } else if (code == -2) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(),
                                getString(R.string.invalid_key),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasMore) {
                            listView.removeFooterView(footerView);
                        }
                        List<GameForGiftData> datas = (List<GameForGiftData>) ((Object[]) result)[0];
                        gifts.addAll(datas);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            handler.sendMessage(message);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view may still be attached to its old parent. A View can have only one
        // parent, so it is detached before being returned again.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.lorvaria_frament_giftmain,
                    null);
            footerView = inflater.inflate(R.layout.load_more, null);
            // Binding to the main looper means every posted task runs on the UI thread, wherever
            // the callback ran.
            handler = new TaskHandler(Looper.getMainLooper());
            getActivity().getLayoutInflater();
            firstLoad = true;
            setupViews();
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private String buildListUrl() {
        // For example, page 3 gives the base URL followed by
        // "m=apizhushou&a=listsV1&page=3&kstate=4".
        return DataTypeMap.NetHeadURL.NEW_HEAD_URL()
                + "m=apizhushou&a=listsV1&page=" + page + "&kstate=4";
    }

    /**
     * Shows the loading indicator and hides any old empty text before fetching the first page.
     */
    private void loadFirstPage() {
        showLoading("", false);
        emptyText.setVisibility(View.GONE);
        String url = buildListUrl();
        requestData(url, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Either this or onResume triggers the first load, whichever comes first; firstLoad
            // keeps it to a single request.
            loadOnce();
        }
    }

    private void loadOnce() {
        if (firstLoad) {
            loadFirstPage();
            firstLoad = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This covers the case where the hint turned true before onCreateView. At that point
        // firstLoad was still false, so loadOnce did nothing until this call.
        if (getUserVisibleHint()) loadOnce();
        MobclickAgent.onPageStart("LorvaRiaGiftMainFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LorvaRiaGiftMainFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupViews() {
        listView = (ListView) rootView.findViewById(R.id.listview_novaciate_card);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.none_result_layout);
        emptyText = (TextView) rootView.findViewById(R.id.tv_data_result);
        listView.setFadingEdgeLength(0);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        // Only attaches the paging listener; the first fetch happens in loadOnce.
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    public void requestData(String url, boolean useDefaultDataListener) {
        super.requestData(url, useDefaultDataListener);
    }

    @Override
    public void onDataLoaded(String string, boolean isFirst) {
        try {
            JSONObject jsonObj = new JSONObject(string);
            NetAddress.getGameForGiftData(dataCallback, jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON hides the loader and shows the empty layout without setting a message
            // text.
            hideLoading();
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // A failed first-page request only shows a toast; firstLoad is already false, so it is not
        // retried on the next resume.
        ToastUtils2.showToast(getActivity(), "获取数据失败");
    }
}
