/*
 * Lists gifts from a paged API, 20 per page, starting at page 1. NetAddress.getCardGiftListData
 * parses each body and reports back through a DataCallback with a two-slot array: the gift list
 * and a hasMore flag. The first page goes to giftCallback, which builds a new GiftAdapter or shows
 * the empty text. Pages reached by scrolling go to listCallback, which appends to giftList and
 * notifies the adapter. Both callbacks post their view changes to a main-looper handler as a
 * TaskHandler.Task in Message.obj.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.umeng.message.PushAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftExchangeActivity extends Activity {
    private LinearLayout backButton;
    private ImageView searchButton;
    private ListView resultList;
    private GiftAdapter giftAdapter;
    private boolean hasMore = true;
    /**
     * Set when a later page is requested and cleared by each result or error path shown here, so
     * at most one later-page request is out at a time.
     */
    private volatile boolean isLoadingMore = false;
    private int page = 1;
    /**
     * Assigned from the first page's result and grown by later pages.
     */
    private List<AppGiftNoData> giftList;
    private View footerView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_gift_exchange);
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        // Handler bound to the main looper. The callbacks send it messages whose obj is a
        // TaskHandler.Task holding the view changes.
        handler = new TaskHandler(Looper.getMainLooper());
        initViews();
        initListeners();
        resultList.setFadingEdgeLength(0);
        // The list stays hidden until the first page arrives, with the progress bar showing
        // meanwhile.
        resultList.setVisibility(View.GONE);
        resultList.setOnScrollListener(scrollListener);
        loadGifts();
    }

    private void initViews(){
        backButton = (LinearLayout) findViewById(R.id.lin_back);
        searchButton = (ImageView) findViewById(R.id.gamesearch_btn);
        resultList = (ListView) findViewById(R.id.search_result_gift_listview);
        emptyText = (TextView) findViewById(R.id.tv_search_none_result);
        progressBar = (ProgressBar) findViewById(R.id.progress_search_result_gift);
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GiftExchangeActivity.this, LorvaRiaSearchHelperActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pageType", 10);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadGifts(){
        progressBar.setVisibility(View.VISIBLE);
        String url = buildUrl();
        // A raw Response.Listener hands the body over as Object, so it is cast to String.
        StringRequest request = new StringRequest(url, new Response.Listener() {
            public void onResponse(Object response) {
                parseGiftList((String) response);
            }

            public void parseGiftList(String body) {
                try {
                    NetAddress.getCardGiftListData(giftCallback, new JSONObject(body));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is handled like a network error and ends with the
                    // empty text shown.
                    giftCallback.errorBackcall(null);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                giftCallback.errorBackcall(error);
            }
        });
        request.setShouldCache(true);
        MainApplication.requestQueue.add(request);
    }

    private String buildUrl(){
        // Example: with page 3 the query ends in "pageSize=20&page=3".
        return DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=apizhushou&a=lists&kstate=4&money=1&pageSize=20&page=" + page;
    }

    private final DataCallback giftCallback = new DataCallback() {
        public void errorBackcall(Object object) {
            Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    progressBar.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            };
            handler.sendMessage(message);
        }

        @SuppressWarnings("unchecked")
        public void backcall(Object object) {
            // result[0] holds the gift list and result[1] the hasMore flag, matching the casts
            // here.
            Object[] result = (Object[]) object;
            hasMore = (Boolean) result[1];
            giftList = (List<AppGiftNoData>) result[0];
            Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    emptyText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    if (giftList.size() == 0 || giftList == null) {
                        resultList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        // The footer is added at most once, only when more pages exist, and before
                        // setAdapter is called.
                        if (hasMore && resultList.getFooterViewsCount() == 0 && footerView != null) {
                            resultList.addFooterView(footerView);
                        }
                        // Each first-page result creates a new adapter over giftList.
                        giftAdapter = new GiftAdapter(GiftExchangeActivity.this,giftList,resultList);
                        resultList.setAdapter(giftAdapter);
                        resultList.setVisibility(View.VISIBLE);
                    }
                }
            };
            handler.sendMessage(message);
        }
    };

    /**
     * Callback for pages after the first. Errors only end the load in progress.
     */
    private final DataCallback listCallback = new DataCallback() {
        public void errorBackcall(Object object) {
            isLoadingMore = false;
        }

        @SuppressWarnings("unchecked")
        public void backcall(Object object) {
            // Declared final so the Task can still read the array when it runs later.
            final Object[] result = (Object[]) object;
            hasMore = (Boolean) result[1];
            Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    // The append and the flag reset happen together inside the Task, so the next
                    // page can be requested only after this page is in giftList.
                    giftList.addAll((List<AppGiftNoData>) result[0]);
                    isLoadingMore = false;
                    if (hasMore == false) {
                        // With no more pages the footer is dropped, and because hasMore is false,
                        // further scrolling requests nothing.
                        resultList.removeFooterView(footerView);
                    }
                    giftAdapter.notifyDataSetChanged();
                }
            };
            handler.sendMessage(message);
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastItem = view.getLastVisiblePosition();
            // Fires on a scroll-state change while the last row is visible, more pages exist and no
            // page is being loaded.
            // page is advanced before buildUrl so the URL asks for the next page.
            if (lastItem == view.getCount() - 1 && hasMore && !isLoadingMore) {
                isLoadingMore = true;
                page++;
                String url = buildUrl();
                StringRequest request = new StringRequest(url, new Response.Listener() {
                    public void onResponse(Object response) {
                        parseGiftList((String) response);
                    }
                    public void parseGiftList(String body) {
                        try {
                            NetAddress.getCardGiftListData(listCallback, new JSONObject(body));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLoadingMore = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A network failure rolls page back, so the next scroll asks for the same
                        // page again.
                        page--;
                        isLoadingMore = false;
                    }
                });
                request.setShouldCache(true);
                MainApplication.requestQueue.add(request);
            }
        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end, and resume and pause, are paired under the same page name for
        // analytics.
        MobclickAgent.onPageStart("GiftExchangeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GiftExchangeActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
