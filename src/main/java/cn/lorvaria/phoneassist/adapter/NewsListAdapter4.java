/*
 * Shows news entries in a ListView and opens NewsDetailActivity for a tapped entry, passing its
 * aid, title and litpic. The constructor installs the click handler on the given list view. That
 * handler reads the same newsList the adapter displays, so the list must stay aligned with the
 * rows. Rows are recycled through convertView, and their child lookups are cached by ViewFinder in
 * the row's tag. displayMode 1 shows full titles; any other value shows short titles.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import java.util.List;

public class NewsListAdapter4 extends BaseAdapter {

	private List<AppNewsListData> newsList;
    private Context context;
    /**
     * A value of 1 selects getTitle; every other value selects getShorttitle.
     */
    private int displayMode;

    public NewsListAdapter4(Activity context, final List<AppNewsListData> newsList, final ListView listView,
                            int displayMode) {

        this.context = context;
        this.newsList = newsList;
        this.displayMode = displayMode;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ListView reports id -1 for header and footer rows through its header-wrapping
                // adapter, so clicks on those rows are ignored.
                if (id == -1)
                    return;

                // This placeholder is replaced in both branches below.
                AppNewsListData entity = new AppNewsListData();

                // When a header is present, list positions run one ahead of newsList. For example,
                // position 3 opens newsList index 2.
                if (listView.getHeaderViewsCount() == 0) {
                    entity = newsList.get(position);
                }
                else {
                    entity = newsList.get(position - 1);
                }

                // The context is the Activity passed to the constructor, so starting an activity
                // needs no new-task flag.
                Intent intent = new Intent(NewsListAdapter4.this.context, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid", entity.getAid());
                bundle.putString("title", entity.getTitle());
                bundle.putString("litpic", entity.getLitpic());
                intent.putExtras(bundle);
                NewsListAdapter4.this.context.startActivity(intent);
            }
        });

    }

    @Override
    public int getCount() {
        return newsList != null ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return newsList != null ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppNewsListData entity = newsList.get(position);

        // A new row is inflated only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.video_list_item_new, null);
        }

        // ViewFinder stores a SparseArray in convertView's tag, so that tag must not be used for
        // anything else. On a reused row, these four lookups come from that cache.
        TextView tvTitle = ViewFinder.findViewByIdCached(convertView, R.id.tv_newsraiders_title);
        TextView tvDes = ViewFinder.findViewByIdCached(convertView, R.id.tv_newsraiders_des);
        TextView tvDate = ViewFinder.findViewByIdCached(convertView, R.id.tv_newsraiders_date);
        ImageView ivIcon = ViewFinder.findViewByIdCached(convertView, R.id.iv_icon);

        if (displayMode == 1) {
            tvTitle.setText(entity.getTitle());
        }
        else
        {
            tvTitle.setText(entity.getShorttitle());
        }

        tvDes.setText(entity.getDescription());
        // The publish date is turned into display text by StringUtils.friendly_time.
        tvDate.setText(StringUtils.friendly_time(entity.getPubdate()));
        // Each bind passes the current entry's litpic, so a recycled row is given the URL for the
        // entry it now shows.
        ImageLoadUtils.loadImage(ivIcon, entity.getLitpic(), context);

        return convertView;
    }
}
