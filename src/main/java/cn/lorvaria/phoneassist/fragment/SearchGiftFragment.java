/*
 * Searches gifts by keyword and pages the results into one list. search resets to page 1 and
 * requests the first page. The scroll listener asks for the next page when the last row is visible
 * and the previous response reported more. onDataLoaded replaces or extends gifts and adds or
 * removes the load-more footer, and onRequestError rolls a failed later page back. The fields page
 * and hasMore are shared by these paths, and together they allow only one page request at a time.
 */
package cn.lorvaria.phoneassist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.fragment2.BaseFragment;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.newadapter.GiftAdapter;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift search results for one keyword, 20 per page; the next page is asked for when the list is
 * scrolled to its last row.
 */
public class SearchGiftFragment extends BaseFragment
{
    private RelativeLayout rootLayout;
    private ListView listView;
    private TextView noResultView;
    private View loadMoreView;
    private GiftAdapter adapter;
    /**
     * The list is handed to GiftAdapter once and is afterwards only changed in place, never
     * replaced.
     */
    private List<AppGiftNoData> gifts = new ArrayList<AppGiftNoData>();
    /**
     * This starts false, so no paging happens until a response reports more pages.
     */
    private boolean hasMore;
    /**
     * Holds the keyword already URL-encoded as UTF-8, as it goes into every page URL of the
     * current search.
     */
    private String encodedKeyword;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.lorvaria_fragment_search_result_gift, null);
        loadMoreView = inflater.inflate(R.layout.load_more, null);
        setupViews();
        // Binds the adapter and scroll listener before any search, so a response always finds them
        // in place.
        loadData();
        Bundle bundle = getArguments();
        // Page type 10 is a gift search, which starts on this page; other types wait for search.
        if (null != bundle && 10 == bundle.getInt("pageType"))
        {
            search(bundle.getString("keyword"));
        }
        return rootLayout;
    }

    @Override
    public void setupViews()
    {
        listView = (ListView)rootLayout.findViewById(R.id.search_result_gift_listview);
        noResultView = (TextView)rootLayout.findViewById(R.id.tv_search_none_result);
    }

    @Override
    public void loadData()
    {
        adapter = new GiftAdapter(getActivity(), gifts, listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Starts a new search from page 1; the response replaces the listed gifts.
     */
    public void search(String keyword)
    {
        // Resets paging, but the old gifts stay listed until the first page's response clears
        // them.
        page = 1;
        try
        {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        { }
        noResultView.setVisibility(View.GONE);
        showLoading("", false);
        requestData(buildSearchUrl(), false);
    }

    private String buildSearchUrl()
    {
        // The query is fixed and the paging parameters vary. For example, the third page of a
        // search for "a b" sends keyword=a+b, page=3 and pageSize=20.
        return NetAddress.getSearchGiftFullUrl("m=apizhushou&a=lists&kstate=4", new String[][]{
                {"keyword", encodedKeyword}, {"page", page + ""}, {"pageSize", "20"}});
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // hasMore is cleared until the page asked for arrives, so one request runs at a time.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore)
            {
                // page is advanced before the request. If the request fails, onRequestError takes
                // it back.
                hasMore = false;
                page++;
                requestData(buildSearchUrl(), true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };

    /**
     * append is false for the first page of a search, true for a later page.
     */
    @Override
    public void onDataLoaded(String json, final boolean append)
    {
        // The loading indicator is hidden before parsing, so it goes away even when the JSON
        // cannot be read.
        hideLoading();
        try
        {
            NetAddress.getCardGiftListData(new DataCallback()
            {
                @Override
                public void backcall(Object data)
                {
                    // The callback's data is an array: element 0 is the page's gift list, and
                    // element 1 says whether more pages follow.
                    Object[] objects = (Object[]) data;
                    hasMore = (Boolean) objects[1];
                    if (!append)
                    {
                        // The first page of a search replaces everything, including an earlier
                        // search's results.
                        gifts.clear();
                    }
                    gifts.addAll((List<AppGiftNoData>) objects[0]);
                    // The footer is added only when none is present, so a second page with more
                    // results does not add it twice.
                    if (hasMore && listView.getFooterViewsCount() == 0)
                    {
                        listView.addFooterView(loadMoreView);
                    }
                    else if (!hasMore)
                    {
                        listView.removeFooterView(loadMoreView);
                    }
                    adapter.notifyDataSetChanged();
                    // The no-result text shows only when the whole list, not just this page, is
                    // empty.
                    noResultView.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void errorBackcall(Object data)
                {
                }
            }, new JSONObject(json));
        }
        catch (JSONException e)
        {
            // Unparseable JSON leaves the list, page and hasMore as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(VolleyError error)
    {
        Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
        // Only a later page is rolled back. For example, if page 2 fails, page returns to 1 and
        // hasMore is set again, so the next scroll to the bottom asks for page 2 again. A failed
        // first page leaves hasMore as it was.
        if (page > 1)
        {
            page--;
            hasMore = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The page start here and the page end in onPause use the same name, so the analytics pair
        // up per visible period.
        MobclickAgent.onPageStart("SearchGiftFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("SearchGiftFragment");
    }
}
