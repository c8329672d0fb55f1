/*
 * Builds a game home screen: a header holding five shortcut buttons and an auto-scrolling,
 * endlessly looping recommendation carousel sits above a RecyclerView of sections. Section data
 * comes from a chain of three Volley requests (weighted list, then tasks, then download ranking).
 * Each success appends one FragmentMainData to the shared sections list and starts the next
 * request, and only the last one sets dataLoaded and builds the adapter. While dataLoaded is false
 * the chain restarts from onResume and whenever the fragment is shown again. onStop cancels every
 * request tagged with this fragment, and onDestroy stops the carousel scroller.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.GameListActivity;
import cn.lorvaria.phoneassist.GameTopActivity;
import cn.lorvaria.phoneassist.H5.LorvaRiaH5Activity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.FragmentMainData;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.newadapter.FragmentGameMainAdapter;
import cn.lorvaria.phoneassist.newadapter.MainFragmentBannerAdapter;
import cn.lorvaria.phoneassist.newview.AutoScrollRunnable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHomeFragment extends android.support.v4.app.Fragment {
    /**
     * Inflated once per fragment instance and reused across onCreateView calls, so it keeps the
     * header and list between view recreations.
     */
    private View rootView;
    /**
     * Main-looper handler that each AutoScrollRunnable receives when loadBanner starts a new
     * scroller.
     */
    private Handler handler;
    /**
     * Current carousel scroller; loadBanner stops any previous one before replacing it, so only
     * one drives the pager at a time.
     */
    private AutoScrollRunnable autoScroller;
    DiscreteScrollView recommendPager;
    private FragmentGameMainAdapter mainAdapter;
    /**
     * Built in order by the request chain: type 1 weighted games, type 2 tasks, type 3 download
     * ranking; also handed to FragmentGameMainAdapter.
     */
    private List<FragmentMainData> sections = new ArrayList<>();
    /**
     * Single header instance shared by every adapter that showRecyclerList creates, so it must be
     * detached from its old parent before each reuse.
     */
    private View headerView ;
    /**
     * Becomes true only when the third request of the chain succeeds; until then onResume and
     * onHiddenChanged retry the loads.
     */
    private boolean dataLoaded =false;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        handler = new Handler(Looper.getMainLooper());
        // Inflation and header setup, which also fires the banner request, happen only on the
        // first call; later calls return the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gamedognew_main, container, false);
            initHeader();
        }
        // A View can have only one parent, and adding one that still has a parent throws, so the
        // kept root is detached from the previous container first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("xiaoming",hidden+String.valueOf(dataLoaded)+"hidden");

        // When shown again before the chain has finished, it restarts at the weighted list; the
        // adapter is refreshed on every show once it exists.
        if(!hidden){
            if(!dataLoaded){
                loadWeightedList();

            }
            if(mainAdapter!=null)
            mainAdapter.Notify();

        }
        // Keeps the carousel moving only while the fragment is visible.
        if(!hidden){
            if(autoScroller!=null)
                autoScroller.resume();
        }else{
            if(autoScroller!=null)
                autoScroller.pause();
        }
    }


    /**
     * Runs once from onCreateView, before any list data exists; the header only enters the
     * RecyclerView later through showRecyclerList.
     */
    private void initHeader(){
        headerView = View.inflate(getActivity(), R.layout.mainhead_layout, null);
        headerView.findViewById(R.id.jx).setOnClickListener(this::openFeaturedGames);
        headerView.findViewById(R.id.bd).setOnClickListener(this::openTopChart);
        headerView.findViewById(R.id.h5).setOnClickListener(this::openH5Page);
        headerView.findViewById(R.id.xy).setOnClickListener(this::openLatestGames);
        headerView.findViewById(R.id.sp).setOnClickListener(this::openVideoList);
        recommendPager = (DiscreteScrollView)headerView.findViewById(R.id.tuijian_pager);
        recommendPager.setItemTransitionTimeMillis(300);
        recommendPager.setSlideOnFling(false);
        // Centered item is drawn at full size and its neighbours shrink toward 0.8, scaling around
        // their bottom-center point.
        recommendPager.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());
        // Keeps two items on each side laid out so neighbours are visible beside the centered one.
        recommendPager.setOffscreenItems(2);
        loadBanner();
    }
    /**
     * Each shortcut handler checks getActivity() first, since it returns null once the fragment is
     * detached and the Intent could not be built.
     */
    private void openFeaturedGames(View v){
        if(getActivity()!=null){
Intent intent = new Intent (getActivity(),GameListActivity.class);
            // GameListActivity receives a channel type, an issoft flag and a display title; this
            // shortcut and openLatestGames differ only in type and title.
            intent.putExtra("type","youxi");
            intent.putExtra("issoft",false);
            intent.putExtra("title","精选游戏大放送");
            ContextCompat.startActivity(getActivity(),intent,null);
        }
    }
    private void openTopChart(View v){
        if(getActivity()!=null){
            Intent intent = new Intent (getActivity(),GameTopActivity.class);
            ContextCompat.startActivity(getActivity(),intent,null);
        }
    }
    private void openH5Page(View v){
        if(getActivity()!=null){
            Intent intent = new Intent (getActivity(),LorvaRiaH5Activity.class);
            ContextCompat.startActivity(getActivity(),intent,null);
        }
    }
    private void openLatestGames(View v){
        if(getActivity()!=null){
            Intent intent = new Intent (getActivity(),GameListActivity.class);
            intent.putExtra("type","news");
            intent.putExtra("issoft",false);
            intent.putExtra("title","最新游戏");
            ContextCompat.startActivity(getActivity(),intent,null);
        }
    }
    /**
     * Same extras as openLatestGames plus flag 1, which sets the video list apart from the plain
     * latest-games list.
     */
    private void openVideoList(View v){
        if(getActivity()!=null){
            Intent intent = new Intent (getActivity(),GameListActivity.class);
            intent.putExtra("type","news");
            intent.putExtra("issoft",false);
            intent.putExtra("flag",1);
            intent.putExtra("title","视频");
            ContextCompat.startActivity(getActivity(),intent,null);
        }
    }
    /**
     * Fetches five games for the carousel and, on success, replaces both its adapter and its
     * scroller.
     */
    private void loadBanner() {
        String url = "http://api.apphub.example/index.php?m=Android&a=lists&order=new&channel=youxi&pageSize=5&flag=f,p";
        requestJson(url, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The outer try catches a body that is not JSON; the inner one catches a
                    // response without a "data" array, which is read before errcode is checked, so
                    // such an error response is only logged.
                    JSONObject obj = new JSONObject(json);
                    try {
                        String data = obj.getJSONArray("data").toString();
                        Gson gson = new Gson();
                        // An errcode key marks a failed response; nothing is shown and the
                        // carousel keeps its previous content.
                        if (!obj.has("errcode")) {
                            List<AppItemData> gameList = gson.fromJson(data, new TypeToken<List<AppItemData>>() {
                            }.getType());
                            MainFragmentBannerAdapter adapter =new MainFragmentBannerAdapter(R.layout.item_gallery, gameList);
                            // The infinite wrapper reports virtual positions that keep growing
                            // while the carousel loops, so the click handler must map them back to
                            // an index in gameList.
                            InfiniteScrollAdapter wrapper = InfiniteScrollAdapter.wrap(adapter);
                            adapter.setOnItemClickListener((adapter1, view, position) -> {
                                Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // For example, with five games a virtual position is mapped by
                                // getRealPosition back into 0 to 4 before the list lookup.
                                bundle.putSerializable("data", (Serializable) gameList.get(wrapper.getRealPosition(position)));
                                bundle.putBoolean("issoft",false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            });
                            recommendPager.setAdapter(wrapper);
                            if(autoScroller!=null)
                                autoScroller.stop();
                            // A new scroller is built for each banner load because the previous
                            // one was stopped just above.
                            autoScroller =new AutoScrollRunnable(recommendPager,handler);
                            new Thread(autoScroller).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored; the carousel stays as it was until another loadBanner call.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    /**
     * First step of the section chain; it requests the twelve top-weighted games.
     */
    private void loadWeightedList(){
          String weightedListUrl="http://api.apphub.example/index.php?m=Android&a=lists&order=weight&channel=youxi&pageSize=12";
        requestJson(weightedListUrl, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    try {
                        String data = obj.getJSONArray("data").toString();
                        Gson gson = new Gson();
                        if (!obj.has("errcode")) {
                            List<AppItemData> gameList = gson.fromJson(data, new TypeToken<List<AppItemData>>() {
                            }.getType());
                            FragmentMainData weightedListData = new FragmentMainData(1, gameList, null);
                            // Clearing first means a rerun after a partial or failed chain starts
                            // over instead of stacking duplicate sections.
                            sections.clear();
                            sections.add(weightedListData);
                            // The next step starts only after this one succeeds, so a failure
                            // anywhere stops the chain with dataLoaded still false.
                            loadTaskList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    private void loadTaskList(){
        String taskListUrl ="http://api.apphub.example/index.php?m=Task&a=lists&mac=52222222asfafs&imei=lklsd8783366";
        requestJson(taskListUrl, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    try {
                        String data = obj.getJSONArray("data").toString();
                        Gson gson = new Gson();
                        if (!obj.has("errcode")) {
                            List<TaskData> taskList = gson.fromJson(data, new TypeToken<List<TaskData>>() {
                            }.getType());
                            // Task sections carry their data in the third constructor argument,
                            // and game sections in the second.
                            FragmentMainData taskListData = new FragmentMainData(2, null, taskList);
                            sections.add(taskListData);
                            loadDownloadList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    private void loadDownloadList(){
        String downloadListUrl = "http://api.apphub.example/index.php?m=Android&a=lists&channel=online&order=down&pageSize=4";
        requestJson(downloadListUrl, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    try {
                        String data = obj.getJSONArray("data").toString();
                        Gson gson = new Gson();
                        if (!obj.has("errcode")) {
                            List<AppItemData> downloadRankList = gson.fromJson(data, new TypeToken<List<AppItemData>>() {
                            }.getType());
                            FragmentMainData downloadData = new FragmentMainData(3, downloadRankList,null);
                            sections.add(downloadData);
                            // Set before building the list so later onResume or show events don't
                            // restart the chain; sections now hold exactly the three entries.
                            dataLoaded =true;
                            showRecyclerList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    /**
     * Builds a fresh adapter over sections each time the chain completes, then reattaches the
     * shared header and adds a footer.
     */
    private void showRecyclerList(){
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainAdapter = new FragmentGameMainAdapter(sections);
        View emptyView = View.inflate(getActivity(), R.layout.main_emptyview, null);
        mainAdapter.setEmptyView(emptyView);
        mainAdapter.setHeaderAndEmpty(true);
        recyclerView.removeAllViews();
        mainAdapter.removeAllHeaderView();
        // The header may still belong to the RecyclerView from an earlier adapter, and
        // addHeaderView would fail on a view that already has a parent.
        if(headerView.getParent()!=null)
            ((ViewGroup)headerView.getParent()).removeView(headerView);
        mainAdapter.addHeaderView(headerView);
        // Blank 40dp footer, converted to pixels for the current screen density, that leaves empty
        // space below the last section.
        View footerView = new View(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , NetworkChecker.dpToPx(getResources(), 40));
        footerView.setLayoutParams(params);
        mainAdapter.addFooterView(footerView);
        recyclerView.setAdapter(mainAdapter);
    }
    /**
     * Sends a GET through the app-wide Volley queue and forwards the result to the callback;
     * Volley delivers both callbacks on the main thread.
     */
    private void requestJson( String url, HttpCallback callback) {
        StringRequest request = new StringRequest(url, callback::onSuccess, callback::onError) {
            // Default timeout and backoff, but with one retry instead of Volley's default.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        request.setShouldCache(true);
        // Tagging with the fragment lets onStop cancel every request from this screen at once.
        request.setTag(this);
        MainApplication.requestQueue.add(request);
    }
    /**
     * Two-method callback so each loader step can pass its success and error handling into
     * requestJson.
     */
    public interface HttpCallback{

        void onSuccess(String json);
        void onError(VolleyError error);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("xiaoming","onresume");
        // Banner and list reload together while the chain is incomplete, for example after onStop
        // cancelled a request midway.
        if(!dataLoaded){
            loadBanner();
            loadWeightedList();
        }
        if(mainAdapter!=null)
            mainAdapter.Notify();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelled Volley requests never call back, so a chain cut here leaves dataLoaded false
        // and onResume starts it again.
        MainApplication.requestQueue.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scroller thread so it no longer moves the carousel after the fragment is
        // destroyed.
        if(autoScroller!=null){
            autoScroller.stop();
        }
    }
}
