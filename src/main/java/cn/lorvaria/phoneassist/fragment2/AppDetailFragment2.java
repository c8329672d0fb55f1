/*
 * Shows one app or game on a detail page: its header, screenshots, description, update time,
 * gift-code entry, up to three strategy articles and a row of similar apps. onCreateView inflates
 * and caches one root view. onActivityCreated and setUserVisibleHint each call loadIfReady, which
 * runs once, when both have happened. It then binds views and listeners from the AppItemData
 * passed in the arguments and starts up to three Volley requests on one shared queue. Their
 * callbacks fill the sections as the responses arrive and hide a section when it has no data or
 * its request fails.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadButtonController;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaGameForGiftListPage;
import cn.lorvaria.phoneassist.ImagePreviewActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppDetailData;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.gametools.DateUtils;
import cn.lorvaria.phoneassist.newadapter.GameDetailLeisiAdapter;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaDetailGLadapter;
import cn.lorvaria.phoneassist.newadapter.LorvariaImageAdapter;
import cn.lorvaria.phoneassist.newview.HorizontalListView;
import cn.lorvaria.phoneassist.newview.MyScrollView;
import cn.lorvaria.phoneassist.view.GiftCustomProgress;
import cn.lorvaria.phoneassist.view.MyListview;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏/软件详情界面fragment ViewPage构成之一
 */
@SuppressLint("ClickableViewAccessibility")
public class AppDetailFragment2 extends MessageFragment {


    /**
     * Screenshot strip; its adapter is only set once the detail response has been parsed, so it
     * has no items before then.
     */
    private HorizontalListView imageGallery;
    private TextView updateTimeText;//更新时间
    private TextView versionText;//最新版本
    private TextView descText;//应用介绍
    private TextView strategyMoreText;//攻略更多
    private TextView appNameText;
    private ImageView startLevelIcon;
    private TextView appTypeText;
    private ImageView appIconView;//大图标
    private MyListview strategyList;//攻略列表
    private HorizontalListView leisiList;//类似应用列表
    private ImageView toggleView;//切换按钮
    private LinearLayout moreDetailLayout;//详情区域布局
    private GameDetailLeisiAdapter leisiAdapter;
    private LinearLayout markLayout1, markLayout2, markLayout3;
    private ImageView markIcon;//标识图标 - 任务
    private TextView markText;//标识文本 - 任务
    private ShareListener shareListener;
    private boolean isSoftware;
    private RelativeLayout giftItemLayout;
    private ImageView cardIconView;//礼品信息（大图标
    private ImageView cardButtonView;//礼品信息（按钮
    private TextView cardNameText;//礼品信息（游戏名称
    private TextView cardAllText;//礼品信息（ 礼包 ）
    private TextView giftCountText;//礼品信息（礼包数量
    private TextView allGiftText;

    /**
     * Handed to the DownloadButtonController when bindViews runs, so it must be set before loading
     * starts to have any effect.
     */
    private DownloadButtonController.ButtonUpdateListener buttonUpdateListener;
    private ProgressBar progressBar;
    private Button downloadButton;//下载按钮
    private GiftCustomProgress downloadProgress;//抢码具体进度
    private DownloadButtonController downloadTask;
    private DownloadInfo downloadInfo;//下载信息
    /**
     * Display width in pixels, passed to the screenshot adapter when the detail response arrives.
     */
    private int screenWidth;
    /**
     * Shared by the detail, strategy and similar-app requests, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Inflated once and kept for the fragment's lifetime, so views and their bound data survive
     * the pager destroying and recreating this fragment's view.
     */
    private View rootView;
    private MyScrollView scrollView;
    /**
     * Comes from the "data" argument; everything that loadIfReady starts reads from it, and
     * nothing is loaded while it is null.
     */
    private AppItemData appItem;

    /**
     * Stays null until the detail response is parsed; the gift entry and the screenshot click
     * handler read it.
     */
    private AppDetailData appDetail;
    /**
     * These three flags gate loadIfReady: loading starts only once the activity is created and the
     * page is visible to the user, and dataLoaded keeps it from running a second time.
     */
    private boolean dataLoaded = false;
    private boolean userVisible = false;
    private boolean activityCreated = false;
    private TaskDownloadInfo taskInfo = null;

    /**
     * 设置下载按钮状态监听
     *
     * @param listener
     */
    public void setButtonUpdateListener(DownloadButtonController.ButtonUpdateListener listener) {
        // Only read inside bindViews, so a listener set after loading has started never reaches
        // the download controller.
        buttonUpdateListener = listener;
    }

    /**
     * May be called more than once for the same instance as the pager moves away and back; the
     * cached rootView keeps the work below from being repeated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request queue is built on the first onCreateView and reused along with the cached
        // rootView below.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        // Read on every call, so the value reflects the display at the time of the latest view
        // creation.
        screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        if (rootView == null) {
            // The loading indicator stays up until one of the request callbacks calls
            // dismissDialog.
            showLoading();
            rootView = View.inflate(getActivity(), R.layout.lorvaria_fragment_appdetail, null);
            // Without arguments appItem stays null, and loadIfReady later shows its own failure
            // message instead of loading.
            if (getArguments() == null) {
                showMessageDialog("数据读取失败");
            } else {
                appItem = (AppItemData) getArguments().get("data");
                isSoftware = getArguments().getBoolean("issoft");
            }
        }

        // A cached view may still be attached to the container from an earlier creation; Android
        // refuses to add a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * The listener must be set before the detail response arrives, because parseAppDetail calls it
     * directly with the app's URL.
     */
    public void setDownloadListener(ShareListener listener) {
        shareListener = listener;
    }

    /**
     * The pager may send this before or after onActivityCreated; recording the flag and retrying
     * loadIfReady means whichever call comes second starts the loading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    /**
     * Covers the case where the page is already visible when the activity finishes creation, such
     * as the first page of the pager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        loadIfReady();
    }

    /**
     * Looks up every view from the cached rootView and fills the header from appItem alone; the
     * server-backed sections are filled later by the request callbacks.
     */
    private void bindViews() {
        //图片展示区域
        imageGallery = (HorizontalListView) rootView.findViewById(R.id.horizeon_list);
        //主体滚动区域
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        //类似应用区域
        leisiList = (HorizontalListView) rootView.findViewById(R.id.leisi_list);
        moreDetailLayout = (LinearLayout) rootView.findViewById(R.id.moredetail);
        toggleView = (ImageView) rootView.findViewById(R.id.toggleview);
        //更新时间区域
        updateTimeText = (TextView) rootView.findViewById(R.id.updatetime);
        versionText = (TextView) rootView.findViewById(R.id.version);
        descText = (TextView) rootView.findViewById(R.id.desc);
        //攻略
        strategyList = (MyListview) rootView.findViewById(R.id.gonglue_list);
        cardIconView = (ImageView) rootView.findViewById(R.id.noviciate_card_item_ico_img);
        cardButtonView = (ImageView) rootView.findViewById(R.id.noviciate_card_item_btn);
        cardNameText = (TextView) rootView.findViewById(R.id.noviciate_card_item_name_tv);
        giftItemLayout = (RelativeLayout) rootView.findViewById(R.id.giftno_list_item_detail_layout);
        cardAllText = (TextView) rootView.findViewById(R.id.noviciate_card_item_all_tv);
        giftCountText = (TextView) rootView.findViewById(R.id.noviciate_card_item_gift_number_tv);
        allGiftText = (TextView) rootView.findViewById(R.id.noviciate_card_item_all_gift_tv);
        strategyMoreText = (TextView) rootView.findViewById(R.id.gonglue_more);
        appNameText = (TextView) rootView.findViewById(R.id.lorvaria_tyadapter_appname);
        startLevelIcon = (ImageView) rootView.findViewById(R.id.game_app_start_level);
        appTypeText = (TextView) rootView.findViewById(R.id.lorvaria_tyadapter_apptype);
        appIconView = (ImageView) rootView.findViewById(R.id.lorvaria_tyadapter_icon);
        //任务标识
        markIcon = (ImageView) rootView.findViewById(R.id.mark_icon);
        markText = (TextView) rootView.findViewById(R.id.mark_txt);
        markLayout1 = (LinearLayout) rootView.findViewById(R.id.lin_mark1);
        markLayout2 = (LinearLayout) rootView.findViewById(R.id.lin_mark2);
        markLayout3 = (LinearLayout) rootView.findViewById(R.id.lin_mark3);
        //任务进度显示
        downloadButton = (Button) rootView.findViewById(R.id.game_gift_download_btn);
        downloadProgress = (GiftCustomProgress) rootView.findViewById(R.id.progress);
        //下载进度
        progressBar = (ProgressBar) rootView.findViewById(R.id.processBar);
        //下载任务
        try {
            // A failure here is only printed, which leaves downloadTask null while the rest of the
            // page still loads.
            downloadTask = new DownloadButtonController(appItem, getActivity(), downloadButton, progressBar, downloadProgress, buttonUpdateListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //区分是任务类应用还是普通应用
        if (appItem.getTask() == null) {
            markIcon.setVisibility(View.GONE);
            markLayout1.setVisibility(View.GONE);
            markLayout2.setVisibility(View.GONE);
            markLayout3.setVisibility(View.GONE);
        } else {
            markIcon.setVisibility(View.VISIBLE);
            markLayout1.setVisibility(View.VISIBLE);
            markLayout2.setVisibility(View.VISIBLE);
            markLayout3.setVisibility(View.VISIBLE);
            // Apps with a task show the three marker rows and a reward line built from the task's
            // bonus.
            String str = "完成任务，领取" + appItem.getTask().getBonus() + "金币奖励";
            SpannableString ss = new SpannableString(str);
            // The span skips the seven leading characters and the four trailing characters, so
            // only the bonus number is coloured; with bonus 50 the text has 13 characters and the
            // span covers positions 7 to 9, that is "50".
            ss.setSpan(new ForegroundColorSpan(0xffec6941), 7, str.length() - 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            markText.setText(ss);
        }
        //加载图片
        if (!TextUtils.isEmpty(appItem.getIcon())) {
            ImageLoadUtils.loadImage(appIconView, appItem.getIcon(), getActivity());
        }
        //app名称
        if (appItem.getTitle() != null) {
            appNameText.setText(appItem.getTitle());
        }
        //app类型
        if (appItem != null && appItem.getTypename() != null) {
            // The subtitle joins the type name with the size in MB, so type "RPG" and size 120
            // give "RPG | 120MB"; without a type name it shows "其他" alone.
            appTypeText.setText(appItem.getTypename() + " | " + appItem.getSize() + "MB");
        } else {
            appTypeText.setText("其他");
        }
    }

    /**
     * 开始加载内容
     */
    private void loadIfReady() {
        // Both lifecycle events are required, and dataLoaded makes this body run at most once per
        // fragment instance.
        if (!activityCreated || !userVisible || dataLoaded) {
            return;
        }
        if (appItem != null) {
            // Views must be bound before the requests start, because every response callback
            // writes into these fields.
            bindViews();
            bindListeners();
            loadDetail();
            // Strategy articles exist only for games; for software the section and its divider are
            // hidden and no request is made.
            if (!isSoftware) {
                loadStrategy();
            } else {
                rootView.findViewById(R.id.gonglue_rel).setVisibility(View.GONE);
                rootView.findViewById(R.id.gonglue_layout_line).setVisibility(View.GONE);
            }
            loadLeisiApps();
        } else {
            showMessageDialog("数据读取失败");
        }
        // Set on the failure path as well, so the "数据读取失败" dialog is not shown again on later
        // visibility changes.
        dataLoaded = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 控件事件监听绑定
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        //详细内容展开收缩
        toggleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown decides the direction; each click flips the details area between gone
                // and visible and swaps the arrow icon to match.
                if (moreDetailLayout.isShown()) {
                    YoYo
                            .with(Techniques.FadeOut)
                            .duration(500L)
                            .playOn(moreDetailLayout);
                    moreDetailLayout.setVisibility(View.GONE);
                    toggleView.setImageResource(R.drawable.click_hidden);
                } else {
                    moreDetailLayout.setVisibility(View.VISIBLE);
                    YoYo
                            .with(Techniques.FadeIn)
                            .duration(500L)
                            .playOn(moreDetailLayout);
                    toggleView.setImageResource(R.drawable.click_show);
                }

            }
        });
        //攻略更多
        if (appItem.getZq() == null || appItem.getZq().equals("") || appItem.getZq().equals("false")) {
            // Only a missing, empty or "false" value hides the "more" link; the click listener
            // below is still attached either way.
            strategyMoreText.setVisibility(View.GONE);
        }

        strategyMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to page 2 of the host's pager. Any exception is swallowed, including a
                // ClassCastException when the host is not LorvaRiaAppDetailActivity.
                try {
                    // Index 2 of the host's content pager is the page this link opens.
                    LorvaRiaAppDetailActivity mainActivity = (LorvaRiaAppDetailActivity) getActivity();
                    mainActivity.getContentPager().setCurrentItem(2);
                } catch (Exception e) {
                    // 宿主不是详情页时忽略
                }
            }
        });
        //查看应用截图
        imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Opens the preview at the tapped position with the full URL list from the detail
                // response.
                ImagePreviewActivity.start(getActivity(), position, appDetail.getImgurls());
            }
        });
        // Placeholders shown until the detail response replaces the time and the description.
        updateTimeText.setText("时间:");
        versionText.setText(appItem.getVersions());
        descText.setText(appItem.getRemark() + "");
    }

    /**
     * 攻略
     */
    private void loadStrategy() {
        //攻略
        String strategyUrl = NetAddress.getAppStr(new String[][]{{"aid", "" + appItem.getId()}, {"type", "gonglue"}, {"page", "1"}});

        // Asks for page 1 of this app's strategy articles; the response is a JSON object whose
        // "data" array is parsed into AppNewsListData items.
        StringRequest request = new StringRequest(strategyUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseGlList(response);
            }
            public void parseGlList(String response) {
                try {
                    // Called before parsing, so the loading indicator is dismissed even when the
                    // body is malformed.
                    dismissDialog();
                    JSONObject object = new JSONObject(response);
                    String str = object.getJSONArray("data").toString();
                    Gson gson = new Gson();
                    List<AppNewsListData> glData = gson.fromJson(str,
                            new TypeToken<List<AppNewsListData>>() {
                            }.getType());
                    // An empty or null list leaves the section visible with no rows; only a parse
                    // error or a failed request hides it.
                    if (glData != null && glData.size() > 0) {
                        // At most three articles are shown, for example five results become the
                        // first three; the list shown is a subList view of the parsed list.
                        if (glData.size() > 3) {
                            strategyList.setAdapter(new LorvaRiaDetailGLadapter(getActivity(), glData.subList(0, 3)));
                        } else {
                            strategyList.setAdapter(new LorvaRiaDetailGLadapter(getActivity(), glData));
                        }
                        strategyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows whose id is -1 are ignored; any other row opens the article
                                // page with its aid, title and picture.
                                if (id != -1) {
                                    AppNewsListData detailGlData = (AppNewsListData) strategyList.getItemAtPosition(position);
                                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("aid", detailGlData.getAid() + "");
                                    bundle.putString("title", detailGlData.getTitle());
                                    bundle.putString("litpic", detailGlData.getLitpic());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body without a "data" array hides the strategy section and its divider in
                    // the same way as a network failure.
                    rootView.findViewById(R.id.gonglue_rel).setVisibility(View.GONE);
                    rootView.findViewById(R.id.gonglue_layout_line).setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                rootView.findViewById(R.id.gonglue_rel).setVisibility(View.GONE);
                rootView.findViewById(R.id.gonglue_layout_line).setVisibility(View.GONE);
            }
        }) {
            // One policy instance is created per request object and returned on every call, so
            // retries share the same timeout and retry count.
            private final RetryPolicy policy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public RetryPolicy getRetryPolicy() {
                // Timeout of 2500 ms with one retry and backoff 1.0, so the retry waits 5000 ms.
                // That is about 7.5 s at most before the error listener runs.
                return policy;
            }
        };
        // Cached responses let Volley answer from its cache when it holds a usable entry for the
        // URL.
        request.setShouldCache(true);
        requestQueue.add(request);
    }

    /**
     * 绑定礼品消息
     */
    private void bindGiftEntry() {
        // The card icon uses the list item's icon, while the name and gift count come from the
        // detail response.
        ImageLoadUtils.loadImage(cardIconView, appItem.getIcon(), getActivity());
        cardNameText.setText(appDetail.getName());
        giftCountText.setText(appDetail.getKacount() + "");
        // Only reached when the gift count is non-zero, so this listener is never attached to a
        // hidden gift row.
        rootView.findViewById(R.id.gift_rel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gift list page gets a GameForGiftData built from the list item's ids, title
                // and icon plus the detail's gift count, so it can show them before loading
                // anything itself.
                Intent intent = new Intent(getActivity(), LorvaRiaGameForGiftListPage.class);
                Bundle bundle = new Bundle();
                GameForGiftData gameForGiftData = new GameForGiftData();
                gameForGiftData.setDid(appItem.getDid());
                gameForGiftData.setTitle(appItem.getTitle());
                gameForGiftData.setIcon(appItem.getIcon());
                gameForGiftData.setId(appItem.getId());
                gameForGiftData.setGiftNumber(appDetail.getKacount());
                bundle.putSerializable("gameForGiftData", gameForGiftData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载当前app的类似应用
     */
    private void loadLeisiApps() {
        // Similar apps are the top list for this app's class id, sorted by weight.
        String url = NetAddress.getListGame(new String[][]{{"order", "weight"}, {"type", "" + appItem.getClassid()}});
        // Uses the same retry policy settings as the strategy request but reports failure with a
        // toast instead of hiding the section.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parseAppList(response);
            }
            public void parseAppList(JSONObject response) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids starting adapters or dialogs without a context.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                try {
                    dismissDialog();
                    // Read before the errcode check, so a body without a "data" array ends in the
                    // JSONException handler and the row stays empty.
                    String str = response.getJSONArray("data").toString();
                    Gson gson = new Gson();
                    // A body that has an "errcode" key is treated as having no list, and the row
                    // is left without an adapter.
                    if (!response.has("errcode")) {
                        final List<AppItemData> appItems = gson.fromJson(str, new TypeToken<List<AppItemData>>() {
                        }.getType());
                        // Finds the first item whose title equals the current app's title; for
                        // example, with five results and a match at index 2, the row shows the
                        // other four.
                        int position = -1;
                        for (int i = 0; i < appItems.size(); i++) {
                            if (appItem.getTitle().equals(appItems.get(i).getTitle())) {
                                position = i;
                                break;
                            }
                        }
                        // 列表中去掉当前应用本身
                        if (position >= 0) {
                            appItems.remove(position);
                        }
                        // The adapter is kept in a field so onResume can refresh its rows.
                        leisiAdapter = new GameDetailLeisiAdapter(getActivity(), appItems);
                        leisiList.setAdapter(leisiAdapter);

                        leisiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent(
                                        getActivity(),
                                        LorvaRiaAppDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // The click reads from the same list the adapter shows, so
                                // positions line up after the removal above; the new detail page
                                // inherits this page's software flag.
                                bundle.putSerializable("data", appItems.get(position));
                                bundle.putBoolean("issoft", isSoftware);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs a live context, so an error that arrives after detach is dropped
                // silently.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取推荐应用信息失败", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            private final RetryPolicy policy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public RetryPolicy getRetryPolicy() {
                return policy;
            }
        };
        request.setShouldCache(true);
        requestQueue.add(request);
    }

    /**
     * 加载app具体信息
     */
    private void loadDetail() {
        // Requests the full detail for this app id with the extra query value shown here.
        String str = NetAddress.getAppdetail(new String[][]{{"aid", "" + appItem.getId()}, {"kstate", "4"}});
        JsonObjectRequest request = new JsonObjectRequest(str, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parseAppDetail(response);
            }
            public void parseAppDetail(JSONObject response) {
                // Same detach guard as the similar-app response; without it, the view updates
                // below could run with no activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissDialog();
                scrollView.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                // The whole response object is mapped onto AppDetailData; from here on appDetail
                // is non-null, which the gallery click and gift entry rely on.
                appDetail = gson.fromJson(response.toString(), AppDetailData.class);
                // Passes the app's share URL to the listener registered through
                // setDownloadListener.
                shareListener.loadSharebtn(appDetail.getUrl());
                descText.setText(appDetail.getDescription() + "");
                if (appDetail.getImgurls() != null) {
                    // With no image URLs the gallery keeps no adapter and shows nothing.
                    imageGallery.setAdapter(new LorvariaImageAdapter(getActivity(), appDetail.getImgurls(), screenWidth));
                }

                imageGallery.setFadingEdgeLength(0);
                imageGallery.setSelection(0);
                try {
                    // pubdate is read as seconds and multiplied by 1000 for milliseconds; a value
                    // that is null or not a number is caught and shown as "未知".
                    long pubdate = Long.valueOf(appDetail.getPubdate());
                    updateTimeText.setText(DateUtils.formatDateTime(pubdate * 1000));
                } catch (Exception e) {
                    updateTimeText.setText("未知");
                }
                // A zero gift count hides the gift title and row; any other count binds the gift
                // entry.
                if (appDetail.getKacount() == 0) {
                    rootView.findViewById(R.id.gift_title).setVisibility(View.GONE);
                    rootView.findViewById(R.id.gift_rel).setVisibility(View.GONE);
                } else {
                    bindGiftEntry();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                showMessageDialog("加载失败");
            }
        });
        request.setShouldCache(true);
        requestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the similar-app rows whenever the page comes back to the foreground; before the
        // first list response there is no adapter to refresh.
        if (leisiAdapter != null) {
            leisiAdapter.notifyDataSetChanged();
        }
        // Page statistics use the same page name in onPageStart and onPageEnd, so each resume is
        // paired with the pause that follows.
        MobclickAgent.onPageStart("LorvaRiaAppdetailFragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LorvaRiaAppdetailFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so requests still waiting in it are not
            // sent after the fragment is destroyed.
            requestQueue.stop();
        }
    }

    /**
     * Implemented by the host to receive the app's share URL once the detail response has been
     * parsed.
     */
    public interface ShareListener {
        public void loadSharebtn(String url);
    }
}
