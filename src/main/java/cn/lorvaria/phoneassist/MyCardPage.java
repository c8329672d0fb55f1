/*
 * Shows the signed-in user's gift card numbers in a paged list, with copy and delete on long
 * press. onCreate reads the uid from the "phoneassist" preferences and wires the views and
 * listeners. loadCards then checks the network off the main thread and either requests page 1 or
 * shows a refresh view. Page 1 arrives in onRequestSuccess, which builds the adapter; the scroll
 * listener fetches later pages with Volley and appends them to the same cards list. Callbacks that
 * touch views wrap the work in a TaskHandler.Task and send it to mainHandler, which is bound to
 * the main looper.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.AppGiftNoDataAdapter;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼包卡号
 */
public class MyCardPage extends AbstractBaseActivity {
    private RequestQueue volleyQueue;
    /**
     * True while no next-page request is in flight. The scroll listener clears it before sending,
     * and both the response and error listeners set it back, so another end-of-list scroll cannot
     * start a duplicate request.
     */
    private boolean isLoading = true;
    /**
     * Taken from the "next" field of each page response; once it is false, no more pages are
     * requested and the footer is removed.
     */
    private boolean hasNextPage = true;
    private View loadingView, footerView, brokenNetView;
    private RelativeLayout gameLayout, noResultLayout;
    private LinearLayout backLayout;
    private ListView cardListView;
    private AppGiftNoDataAdapter cardAdapter;
    private SharedPreferences prefs;
    private List<AppGiftNoData> cards;
    private TextView resultText;
    private Handler mainHandler;
    /**
     * userId is -1 when no "uid" is stored; pageNumber starts at 1 and always holds the page last
     * requested.
     */
    private int userId = -1, pageNumber = 1;
    private int contentWidth, contentHeight;
    /**
     * Index 0 is copy and index 1 is delete, matching the which values checked in the long-click
     * dialog.
     */
    private final String[] menuItems = { "复制", "删除" };
    /**
     * Copied from SignUtils.timeOffset once, when the activity instance is created.
     */
    private long timeOffset = SignUtils.timeOffset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.usercenter_mycard);

        volleyQueue = MainApplication.requestQueue;
        prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
        userId = prefs.getInt("uid", -1);
        cards = new ArrayList<AppGiftNoData>();
        // The Tasks sent here change views and show toasts, and some are sent from worker threads
        // such as the one in loadCards, so the handler must be on the main looper.
        mainHandler = new TaskHandler(Looper.getMainLooper());
        // Views must be found before initData attaches listeners to them, and loadCards comes last
        // because its callbacks use those views.
        initViews();
        initData();
        loadCards();
    }

    @Override
    public void initViews() {
        // Inflated here but only attached in onRequestSuccess, when the first page reports a next
        // page.
        footerView = getLayoutInflater().inflate(R.layout.load_more, null);
        gameLayout = (RelativeLayout) this.findViewById(R.id.layout_mygame);
        noResultLayout = (RelativeLayout) this
                .findViewById(R.id.mycard_none_result_layout);
        resultText = (TextView) this.findViewById(R.id.tv_data_result);
        cardListView = (ListView) this
                .findViewById(R.id.mycard_gift_list_view);
        loadingView = this.findViewById(R.id.loading_tishi);
        backLayout = (LinearLayout) this.findViewById(R.id.lin_back);
    }

    @Override
    public void initData() {

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        cardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // When the footer is attached, its row sits at position cards.size(). This guard
                // ignores long presses on the footer and returns false to leave the event
                // unconsumed.
                if (position >= cards.size())
                    return false;
                // gift and position are captured for the nested dialogs, which run after this
                // method has returned.
                final AppGiftNoData gift = cards.get(position);
                new AlertDialog.Builder(MyCardPage.this).setItems(
                        menuItems, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // which is the tapped menu index: 0 copies the card number, and
                                // any other value asks for delete confirmation.
                                if (0 == which) {
                                    copyCardNo(gift);
                                } else {
                                    new AlertDialog.Builder(MyCardPage.this).setIcon(
                                            R.drawable.notifi_quit_icon).setTitle("温馨提示").setMessage(
                                            "您确定要删除此礼包卡号?").setPositiveButton("确定",
                                            ( confirmDialog,  confirmWhich) ->
                                            {
                                                // The server delete is sent, and the row is removed
                                                // from the list right away; the server reply only
                                                // decides which toast appears.
                                                deleteCard((gift.getId()));
                                                // position equals the index in cards because the
                                                // footer, the only extra row, is excluded by the
                                                // guard above.
                                                cards.remove(position);
                                                cardAdapter.notifyDataSetChanged();
                                            }
                                    ).setNegativeButton("取消",
                                            ( cancelDialog,  cancelWhich) ->
                                            {
                                                cancelDialog.dismiss();
                                                return;
                                            }
                                    ).show();
                                }
                            }
                        }).setInverseBackgroundForced(true).create().show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        cardListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked on each scroll state change. getCount includes the footer, so with 10
                // cards plus the footer the count is 11, and the request fires once position 10,
                // the footer, is the last visible row.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && isLoading && hasNextPage) {
                    isLoading = false;
                    // The page is advanced before sending, and the error listener decrements it
                    // again. For example, if a request for page 2 fails, pageNumber drops back to
                    // 1 and the next end-of-list scroll asks for page 2 again.
                    pageNumber++;
                    // Unlike the first-page request, this URL carries only uid and page, with no
                    // kstate parameter.
                    final String url = NetAddress.getMyCard(new String[][] {
                            { "uid", String.valueOf(userId) },
                            { "page", pageNumber + "" } });
                    JsonObjectRequest request = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    // The flag is reset before the isFinishing check, so it is
                                    // restored even while the activity is closing.
                                    isLoading = true;
                                    if (isFinishing())
                                        return;
                                    try {
                                        // If "next" is missing or not a boolean, hasNextPage keeps
                                        // its previous value and the page is still processed.
                                        hasNextPage = json.getBoolean("next");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = Message.obtain();
                                    msg.obj = new TaskHandler.Task() {
                                        @Override
                                        public void exec() {
                                            // getMyCardData yields an array: element 0 is the card
                                            // list, element 1 a status code and element 2 a server
                                            // message. Codes -1 and -2 show error text instead of
                                            // appending cards.
                                            Object[] data = NetAddress
                                                    .getMyCardData(json);
                                            int type = (Integer) data[1];
                                            String serverMessage = (String) data[2];
                                            if (type == -1) {
                                                Toast
                                                        .makeText(
                                                                MyCardPage.this,
                                                                getString(
                                                                        R.string.different_time),
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                                noResultLayout
                                                        .setVisibility(View.VISIBLE);
                                                resultText
                                                        .setText(R.string.different_time);
                                            } else if (type == -2) {
                                                Toast
                                                        .makeText(
                                                                MyCardPage.this,
                                                                getString(
                                                                        R.string.invalid_key),
                                                                Toast.LENGTH_LONG)
                                                        .show();
                                                noResultLayout
                                                        .setVisibility(View.VISIBLE);
                                                resultText
                                                        .setText(R.string.invalid_key);
                                            } else {
                                                // Appends to the list the adapter already wraps, so
                                                // this path relies on onRequestSuccess having
                                                // created cardAdapter for page 1.
                                                cards
                                                        .addAll((List<AppGiftNoData>) data[0]);
                                                // Removing the footer on the last page also stops it
                                                // from being counted as the last row in the scroll
                                                // check.
                                                if (!hasNextPage)
                                                    cardListView
                                                            .removeFooterView(footerView);
                                                cardAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        }
                                    };
                                    mainHandler.sendMessage(msg);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pageNumber--;
                                    isLoading = true;
                                    // showNoResult hides the loading view and shows the
                                    // empty-state layout; cards already loaded stay in the list.
                                    showNoResult();
                                }
                            }) {
                        // DefaultRetryPolicy takes a 2500 ms initial timeout, one retry and a
                        // backoff multiplier of 1.0, so the retry also waits 2500 ms.
                        private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                                2500, 1,
                                1.0f);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    };
                    request.setShouldCache(true);
                    volleyQueue.add(request);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Only delegates to the inherited requestData, which requestFirstPage uses for page 1.
     */
    @Override
    public void requestData(String url, boolean downFile) {
        super.requestData(url, downFile);
    }

    @Override
    public void onRequestSuccess(String response, boolean downFile) {
        try {
            final JSONObject json = new JSONObject(response);
            // "next" is read before posting. If the body is not valid JSON or lacks that field,
            // the default error view is shown instead.
            hasNextPage = json.getBoolean("next");
            // The parsed object is captured as final so the Task can build the list from it on the
            // main thread.
            Message msg = Message.obtain();
            msg.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    loadingView.setVisibility(View.GONE);
                    Object[] data = NetAddress.getMyCardData(json);
                    int type = (Integer) data[1];
                    String msg = (String) data[2];
                    if (type == -1) {
                        noResultLayout.setVisibility(View.VISIBLE);
                        resultText.setText(R.string.different_time);
                    } else if (type == -2) {
                        noResultLayout.setVisibility(View.VISIBLE);
                        resultText.setText(R.string.invalid_key);
                    } else {
                        // Page 1 goes into cards before the adapter wraps that list. The adapter
                        // is created only here; the scroll listener later just notifies it.
                        cards.addAll((List<AppGiftNoData>) data[0]);
                        cardAdapter = new AppGiftNoDataAdapter(
                                MyCardPage.this, cards, cardListView);
                        // The footer is added before setAdapter, which older ListView versions
                        // require for a footer to appear.
                        if (hasNextPage)
                            cardListView.addFooterView(footerView);
                        // An empty first page shows the empty-state layout and leaves the list
                        // without an adapter.
                        if (!cardAdapter.isEmpty()) {
                            cardListView.setAdapter(cardAdapter);
                            cardListView.setVisibility(View.VISIBLE);
                        } else {
                            noResultLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            mainHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            showNoResult();
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // A failed first-page request ends in the same empty-state layout as a parse failure.
        showNoResult();
    }

    private void loadCards() {
        // The network check runs on a new thread, so the offline branch must post its view changes
        // to mainHandler.
        new Thread() {
            @Override
            public void run() {
                // requestFirstPage is called from this worker thread.
                if (HttpUtils.isNetworkAvailable(MyCardPage.this))
                    requestFirstPage();
                else {
                    Message msg = Message.obtain();
                    msg.obj = new TaskHandler.Task() {
                        @Override
                        public void exec() {
                            cardListView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            showBrokenNetwork();
                            // showBrokenNetwork only makes sure the view exists; this caller adds
                            // it to gameLayout so that it fills the layout.
                            gameLayout
                                    .addView(
                                            brokenNetView,
                                            new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    };
                    mainHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void showBrokenNetwork() {
        // The view is inflated and its refresh listener attached once, then reused on every later
        // offline result.
        if (null == brokenNetView) {
            brokenNetView = getLayoutInflater().inflate(
                    R.layout.broken_network_view, null);
            brokenNetView.findViewById(R.id.broken_net_refresh)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cardListView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.VISIBLE);
                            // The view must be removed first because loadCards may add it again,
                            // and a view that already has a parent cannot be added a second time.
                            gameLayout.removeView(brokenNetView);
                            loadCards();
                        }
                    });
        }
    }

    private void requestFirstPage() {
        // Requests the page in pageNumber, which is still 1 at first load and after an offline
        // refresh, with an extra kstate=4 parameter.
        String url = NetAddress.getMyCard(new String[][] {
                { "uid", String.valueOf(userId) }, { "page", pageNumber + "" },
                { "kstate", "4" } });
        requestData(url, false);
    }

    @SuppressLint("NewApi")
    public void copyCardNo(AppGiftNoData appData) {
        // ClipData and the android.content ClipboardManager need Honeycomb or later. Older
        // versions fall back to the android.text ClipboardManager, and both paths show the same
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("cardNo", appData
                    .getCardNo());
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(MyCardPage.this, "已复制到剪贴板",
                    Toast.LENGTH_LONG).show();
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(appData.getCardNo());
            Toast.makeText(MyCardPage.this, "已复制到剪贴板",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 删除礼包卡号
     */
    private void deleteCard(final int id) {
        // Versions above Honeycomb MR2 send the delete through Volley; older ones run
        // deleteCardLegacy on a new thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            String url = NetAddress.cardDelete(new String[][] {
                    { "uid", String.valueOf(userId) },
                    { "id", String.valueOf(id) } });
            volleyQueue.add(new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            // cardDelete is called with a parameter array above to build the URL.
                            // Here it takes the response object, and its boolean result picks the
                            // toast text.
                            String msg = NetAddress.cardDelete(json) ? "礼包卡号删除成功"
                                    : "礼包卡号删除失败";
                            Message message = Message.obtain();
                            message.obj = new TaskHandler.Task() {
                                @Override
                                public void exec() {
                                    Toast.makeText(MyCardPage.this, msg,
                                            Toast.LENGTH_LONG).show();
                                }
                            };
                            mainHandler.sendMessage(message);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed delete request shows the empty-state layout over the list.
                    showNoResult();
                }
            }));
        } else {
            new Thread() {
                @Override
                public void run() {
                    deleteCardLegacy(id);
                }
            }.start();
        }
    }

    public void deleteCardLegacy(final int id) {
        // Sends the same uid and id pairs as the Volley path and reports through DataCallback.
        // Both callbacks hand their UI work to mainHandler instead of touching views directly.
        new GameDataServiceImpl().deleteCardBox(new String[][] {
                { "uid", String.valueOf(userId) },
                { "id", String.valueOf(id) } }, new DataCallback() {
            @Override
            public void backcall(Object object) {
                // The callback object is cast to Boolean: true gives the success toast and false
                // the failure toast.
                final String msg = (Boolean) object ? "礼包卡号删除成功" : "礼包卡号删除失败";
                Message message = Message.obtain();
                message.obj = new TaskHandler.Task() {
                    @Override
                    public void exec() {
                        Toast.makeText(MyCardPage.this, msg,
                                Toast.LENGTH_LONG).show();
                    }
                };
                mainHandler.sendMessage(message);
            }

            @Override
            public void errorBackcall(Object object) {
                Message message = Message.obtain();
                message.obj = new TaskHandler.Task() {
                    @Override
                    public void exec() {
                        // showNoResult posts its own Task, so this wraps one post inside another.
                        showNoResult();
                    }
                };
                mainHandler.sendMessage(message);
            }
        }, this);
    }

    /**
     * Posting through mainHandler lets this be called from any thread. It hides the loading view,
     * shows the empty-state layout and leaves the list's visibility unchanged.
     */
    public void showNoResult() {
        Message message = Message.obtain();
        message.obj = new TaskHandler.Task() {
            @Override
            public void exec() {
                loadingView.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
            }
        };
        mainHandler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are paired in onResume and onPause under the same "MyCardPage"
        // name.
        MobclickAgent.onPageStart("MyCardPage");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCardPage");
        MobclickAgent.onPause(this);

    }
}
