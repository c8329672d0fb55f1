/*
 * Binds the game home page's rows, each FragmentMainData taking one of three layouts: a
 * four-column grid, a task list or a horizontal hot list. convert dispatches on the view type to
 * one setter per layout. Each setter builds an inner adapter for that row's nested list and wires
 * its clicks. Item taps open LorvaRiaAppDetailActivity with the tapped app as the serializable
 * "data" extra, issoft false and a shared-element transition on the icon, while "more" buttons
 * open GameListActivity with a type and a title. Notify lets the host refresh the inner adapters
 * after their data changes.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.GameListActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.FragmentMainData;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.newview.HorizontalListView;
import cn.lorvaria.phoneassist.view.MyListview;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * des:              游戏主页适配器
 */

public class FragmentGameMainAdapter extends BaseMultiItemQuickAdapter<FragmentMainData, BaseViewHolder> {


    /**
     * Replaced each time a task-list row binds, so it holds only the adapter of the most recently
     * bound task row.
     */
    private TaskListAdapter adapter;
    /**
     * Replaced each time a hot row binds, so Notify reaches only the latest one.
     */
    private GameDetailLeisiAdapter leisiAdapter;

    public FragmentGameMainAdapter(@Nullable List<FragmentMainData> data) {
        super(data);
        // item types: 1 = featured grid, 2 = task list, 3 = hot list
        addItemType(1, R.layout.fragment_gamemain_jx);
        addItemType(2, R.layout.fragment_gamemain_xz);
        addItemType(3, R.layout.fragment_gamemain_hot);
        addItemType(3, R.layout.fragment_gamemain_hot);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    protected void convert(BaseViewHolder helper, FragmentMainData item) {
        // A view type other than 1, 2 or 3 falls through and leaves the row unbound.
        switch (helper.getItemViewType()) {
            case 1:
                setjxload(helper, item);
                break;
            case 2:
                setxzload(helper, item);
                break;
            case 3:
                sethotload(helper, item);
                break;
        }

    }

    private void setjxload(BaseViewHolder helper, final FragmentMainData item) {
        // The hot row's button builds the same intent, but with type "hot" and its own title.
        helper.getView(R.id.jx_more).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GameListActivity.class);
            intent.putExtra("type", "youxi");
            intent.putExtra("title", "精选游戏大放送");
            intent.putExtra("issoft", false);
            ContextCompat.startActivity(mContext, intent, null);
        });
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.jx_listview);
        // Four columns, so a list of 10 apps lays out as rows of 4, 4 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // A new inner adapter is built on every bind, so a recycled row always shows this item's
        // list rather than the previous one.
        BaseQuickAdapter baseQuickAdapter = new BaseQuickAdapter<AppItemData, BaseViewHolder>(R.layout.fragment_gamemain_jx_item, item.getList()) {
            @Override
            protected void convert(BaseViewHolder helper, AppItemData item) {
                helper.setText(R.id.lorvaria_tyadapter_appname, item.getTitle());
                ImageView img = helper.getView(R.id.lorvaria_tyadapter_icon);
                // Uses the icon URL as the transition name. The click handler passes the same
                // string to makeSceneTransitionAnimation, so the icon can animate into the detail
                // screen.
                ViewCompat.setTransitionName(img, item.getIcon());
                ImageLoadUtils.loadImage(img, item.getIcon(), mContext);
            }
        };
        baseQuickAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(mContext, LorvaRiaAppDetailActivity.class);
            Bundle bundle = new Bundle();
            // position indexes item.getList(), the same list the inner adapter displays, so the
            // tapped cell and the sent app match.
            bundle.putSerializable("data", item.getList().get(position));
            bundle.putBoolean("issoft", false);
            intent.putExtras(bundle);
            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException here.
            Bundle bundle_transition = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, view.findViewById(R.id.lorvaria_tyadapter_icon), item.getList().get(position).getIcon()).toBundle();
            ContextCompat.startActivity(mContext, intent, bundle_transition);
        });
        recyclerView.setAdapter(baseQuickAdapter);
    }

    private void setxzload(BaseViewHolder helper, final FragmentMainData item) {
        MyListview listview = (MyListview) helper.getView(R.id.xz_listview);
        // TaskListAdapter receives the listview itself as well as the task data.
        adapter = new TaskListAdapter(mContext, item.getTaskData(), listview);

        listview.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, LorvaRiaAppDetailActivity.class);
            Bundle bundle = new Bundle();
            // A task row opens the first app in its appinfo list, so tapping the third row sends
            // getTaskData().get(2).getAppinfo().get(0). An empty appinfo list throws here.
            bundle.putSerializable("data", item.getTaskData().get(position).getAppinfo().get(0));
            bundle.putBoolean("issoft", false);
            intent.putExtras(bundle);
            // The transition name here is the task's own icon, not the icon of the app being
            // opened.
            Bundle bundle_transition = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, view.findViewById(R.id.lorvaria_tyadapter_icon), item.getTaskData().get(position).getIcon()).toBundle();
            ContextCompat.startActivity(mContext, intent, bundle_transition);
        });
        listview.setAdapter(adapter);
    }

    private void sethotload(BaseViewHolder helper, final FragmentMainData item) {
        // Built on item.getList(), the same list the click handler indexes, so the positions line
        // up.
        leisiAdapter = new GameDetailLeisiAdapter(mContext, item.getList());
        HorizontalListView hlistview = (HorizontalListView) helper.getView(R.id.hot_listview);
        helper.getView(R.id.gonglue_more).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, GameListActivity.class);
            intent.putExtra("type", "hot");
            intent.putExtra("title", "热门游戏即时享乐");
            intent.putExtra("issoft", false);
            ContextCompat.startActivity(mContext, intent, null);
        });

        hlistview.setAdapter(leisiAdapter);
        hlistview.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, LorvaRiaAppDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", item.getList().get(position));
            bundle.putBoolean("issoft", false);
            intent.putExtras(bundle);
            Bundle bundle_transition = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, view.findViewById(R.id.lorvaria_tyadapter_icon), item.getList().get(position).getIcon()).toBundle();
            ContextCompat.startActivity(mContext, intent, bundle_transition);
        });
    }

    /**
     * Either refresh is skipped while its row type has not yet been bound.
     */
    public void Notify() {
        if (adapter != null) adapter.notifyDataSetChanged();
        if (leisiAdapter != null) leisiAdapter.notifyDataSetChanged();
    }
}
