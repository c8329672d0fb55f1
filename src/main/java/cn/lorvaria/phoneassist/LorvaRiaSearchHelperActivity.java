/*
 * Runs the game search screen, which has a text box with local title suggestions, a keyword
 * animation and a grid of recommended games. onCreate wires the views and starts a background
 * thread that fetches the animation keywords. onStart requests a page of six games through the
 * base class requestData. Both results reach the views only as tasks posted to handler on the main
 * looper. Typing looks up matching titles in suggestManager and swaps the suggestion list in for
 * the animation. Submitting from the button or from a suggestion row opens SearchResultActivity.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.SuggestAdapter;
import cn.lorvaria.phoneassist.database.CleanDataDao;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.SearchAnimation;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaSearchHotAdapter;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaSearchHelperActivity extends AbstractBaseActivity {

    private LinearLayout backLayout;
    private GridView hotGrid;
    private ImageView deleteButton;
    private ImageView searchButton;
    private EditText searchEdit;
    private RelativeLayout animationLayout;
    private ListView suggestList;
    private TextView refreshView;

    private int screenWidth;
    private int gridHeight;
    /**
     * Page number sent with each game list request. It starts at 1 and grows by one per refresh
     * tap. onStart does not reset it, so returning to the screen fetches the page last reached.
     */
    private int page = 1;

    // 存放搜索提示结果的集合
    private List<String> suggestions;
    // 游戏推荐
    private LorvaRiaSearchHotAdapter hotAdapter;
    // 搜索关键词listview适配器
    private SuggestAdapter suggestAdapter;
    // 游戏检索数据操作类
    private CleanDataDao suggestManager;
    // 页面类型
    private int pageType;

    /**
     * Comma-joined copy of the animation keywords, built by showWords with a comma after every
     * word including the last.
     */
    private static String joinedWords;

    /**
     * Receives the recommended games parsed in onRequestSuccess, stores them in the static
     * searchKeyWords and posts a task so updateHotGrid runs on the main looper. An exception from
     * sendMessage is swallowed, and errorBackcall does nothing, so in both cases the grid keeps
     * what it showed before.
     */
    private final DataCallback keywordCallback = new DataCallback() {

        @Override
        public void backcall(Object t) {
            searchKeyWords = (List<AppItemData>) t;
            Message message = android.os.Message.obtain();
            message.obj = new MessageHandler.Task() {
                public void exec() {
                    updateHotGrid();
                }
            };
            try {
                handler.sendMessage(message);
            } catch (Exception e) {
            }
        }

        @Override
        public void errorBackcall(Object t) {
        }

        // Shows exactly the first six games, and only when at least six arrived. With five or
        // fewer the grid is neither refilled nor hidden. A new adapter is built each time over a
        // subList view of searchKeyWords.
        private void updateHotGrid() {
            if (searchKeyWords.size() >= 6) {
                hotAdapter = new LorvaRiaSearchHotAdapter(LorvaRiaSearchHelperActivity.this,
                        searchKeyWords.subList(0, 6), hotGrid);
                hotGrid.setAdapter(hotAdapter);
                hotGrid.setVisibility(View.VISIBLE);
            }
        }

    };

    // 搜索关键词
    public static String[] searchWords;
    private SearchAnimation searchAnimation;
    // 子线程消息管理
    private Handler handler;
    /**
     * Static, so the latest recommended list is shared by every instance of this screen; it is
     * written by keywordCallback and read by updateHotGrid.
     */
    public static List<AppItemData> searchKeyWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.lorvaria_activity_search);
        suggestManager = CleanDataDao.getInstance(this);
        suggestions = new ArrayList<String>();
        // Defaults to 0 when the launching intent has no pageType extra, and is passed unchanged
        // to SearchResultActivity.
        pageType = getIntent().getIntExtra("pageType", 0);
        // Bound to the main looper so tasks posted from the loader thread in loadSearchWords
        // can touch views.
        handler = new MessageHandler(Looper.getMainLooper());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        gridHeight = dm.heightPixels * 3 / 4;
        // initViews must run first because initData attaches listeners to the views it finds. Both
        // must come before loadSearchWords, whose posted task uses searchAnimation.
        initViews();
        initData();
        loadSearchWords();
    }

    @Override
    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.lin_back);
        searchEdit = (EditText) findViewById(R.id.search_content_et);
        deleteButton = (ImageView) findViewById(R.id.search_content_delete);
        searchButton = (ImageView) findViewById(R.id.search_sure_btn);
        animationLayout = (RelativeLayout) findViewById(R.id.layout_search_animation);
        suggestList = (ListView) findViewById(R.id.lv_suggest);
        hotGrid = (GridView) findViewById(R.id.search_hot);
        searchAnimation = (SearchAnimation) findViewById(R.id.searchctrl);
        refreshView = (TextView) findViewById(R.id.tv_haunyipi);
    }

    @Override
    public void initData() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String keyStr = searchEdit.getText().toString();
                // Only the exact empty string is refused here. Unlike the suggestion click, the
                // text is not trimmed, so a query made only of spaces is passed on.
                if ("".equals(keyStr)) {
                    Toast.makeText(LorvaRiaSearchHelperActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
                } else {
                    openSearchResult(keyStr);
                    suggestList.setVisibility(View.GONE);
                    animationLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the raw text, so even a single space makes it visible.
                if (!s.toString().equals("")) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Empties the previous results before deciding what to show. Blank input after
                // trimming and a lookup with no matches both fall back to the animation.
                suggestions.clear();
                if (s.toString().trim().equals("")) {
                    suggestList.setVisibility(View.GONE);
                    animationLayout.setVisibility(View.VISIBLE);
                } else {

                    // Replaces the list with the titles suggestManager finds for the trimmed text.
                    // Every change that has matches then gets a freshly built SuggestAdapter.
                    suggestions = suggestManager.searchTitles(s.toString().trim());

                    if (suggestions.size() == 0) {
                        suggestList.setVisibility(View.GONE);
                        animationLayout.setVisibility(View.VISIBLE);
                    } else {
                        suggestList.setVisibility(View.VISIBLE);
                        animationLayout.setVisibility(View.GONE);
                        suggestAdapter = new SuggestAdapter(getApplicationContext(), suggestions);
                        suggestList.setAdapter(suggestAdapter);
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides the suggestions and
                // shows the animation again.
                searchEdit.setText("");
            }
        });
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the keyword from the tapped row's text view rather than from suggestions,
                // and trims it before the empty check.
                String content = ((TextView) view.findViewById(R.id.suggest_item_text)).getText().toString()
                        .trim();
                if ("".equals(content)) {
                    Toast.makeText(LorvaRiaSearchHelperActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
                } else {
                    openSearchResult(content);
                    suggestList.setVisibility(View.GONE);
                    animationLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Advances the page before requesting, e.g. page 1 becomes 2, so the request
                // carries page=2 with pagesize=6.
                page++;
                loadGameList();
            }
        });
    }

    @Override
    public void onRequestSuccess(String result, boolean isPageNext) {
        try {
            JSONObject jsonData = new JSONObject(result);
            // Malformed JSON is only logged, so the hot grid keeps its current content.
            NetAddress.getSearchKeyWordsData(keywordCallback, jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void requestData(String urlString, boolean isPageNext) {
        super.requestData(urlString, isPageNext);
    }

    @Override
    public void onRequestError(VolleyError error) {
        // A failed game list request hides the recommended grid entirely.
        hotGrid.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen requests the current page again.
        loadGameList();
    }

    /*******************
     * 利用后台线程异步加载搜索关键词，加载完成后更新搜索面板
     */
    private void loadSearchWords() {
        // The callback does not touch searchAnimation directly. It wraps the work in a task for
        // handler, so the words are added and the animation started on the main looper.
        new Thread() {
            @Override
            public void run() {
                new GameDataServiceImpl().getSearchKeywords(new DataCallback() {

                    @Override
                    public void backcall(Object t) {
                        searchWords = (String[]) t;
                        Message message = android.os.Message.obtain();
                        message.obj = new MessageHandler.Task() {
                            public void exec() {
                                showWords(searchAnimation, searchWords);
                                searchAnimation.startAnimation();
                                searchAnimation.postInvalidate();
                            }
                        };
                        handler.sendMessage(message);
                    }

                    @Override
                    public void errorBackcall(Object t) {
                    }

                }, LorvaRiaSearchHelperActivity.this);
            }
        }.start();
    }

    // 将搜索关键词加入搜索动画
    private static void showWords(SearchAnimation animation, String[] words) {
        // Reset on each call, so for the words "a" and "b" it ends as "a,b," instead of growing
        // across calls. The animation itself gets each word added once per call.
        joinedWords = "";
        for (String word : words) {
            joinedWords += word + ",";
            animation.addKeyword(word);
        }
    }

    private void loadGameList() {
        // Builds the list URL from name/value pairs: channel youxi, order weight, the current page
        // and a page size of 6, which matches the six slots updateHotGrid fills.
        String urlString = NetAddress.getListGame(new String[][] {
                { "channel", "youxi" }, { "order", "weight" }, { "page", page + "" }, { "pagesize", "6" } });
        requestData(urlString, false);
    }

    private void openSearchResult(String keyStr) {
        // The result screen receives the keyword under "keyword" and this screen's pageType under
        // "pageType".
        Intent it = new Intent(LorvaRiaSearchHelperActivity.this, SearchResultActivity.class);
        Bundle data = new Bundle();
        data.putString("keyword", keyStr);
        data.putInt("pageType", pageType);
        it.putExtras(data);
        startActivity(it);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The page name given here must match the one passed to onPageEnd in onPause, so the visit
        // is recorded as one page view.
        MobclickAgent.onPageStart("LorvaRiaSearchHelperActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LorvaRiaSearchHelperActivity");
        MobclickAgent.onPause(this);
    }
}
