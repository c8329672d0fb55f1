/*
 * Each row shows one item of the CollectData list, which the adapter keeps as given rather than
 * copying. The constructor also takes over the ListView's item clicks. A click turns the list
 * position into an index into that same list and opens the item in NewsDetailActivity. getView
 * reuses a recycled row when the list offers one and refills all four views on every call, so no
 * row keeps another item's text or picture.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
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
import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import java.util.List;

/**
 * Rows of collected news: title, description, how long ago it was collected and its picture. A
 * tap opens the news again in NewsDetailActivity.
 */
public class CollectListAdapter extends BaseAdapter {
    private List<CollectData> collectList;
    private Activity activity;

    /**
     * type comes from the list screens; every collected row is shown the same way.
     */
    public CollectListAdapter(Activity activity, List<CollectData> collectList, ListView listView, int type) {
        this.activity = activity;
        this.collectList = collectList;
        // Header and footer rows report id -1 and open nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id != -1) {
                    // ListView positions count header rows, so the header count is subtracted:
                    // with one header, a tap at position 3 opens item 2.
                    CollectData data = CollectListAdapter.this.collectList.get(position - listView.getHeaderViewsCount());
                    Intent intent = new Intent(CollectListAdapter.this.activity, NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The aid travels as a string extra, together with the title and the picture
                    // address.
                    bundle.putString("aid", String.valueOf(data.getAid()));
                    bundle.putString("title", data.getTitle());
                    bundle.putString("litpic", data.getLitpic());
                    intent.putExtras(bundle);
                    CollectListAdapter.this.activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a position.
        return collectList != null ? collectList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return collectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, never -1, so the click handler's -1 test turns away only header
        // and footer rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectData data = collectList.get(position);
        if (convertView == null) {
            // Inflated only when no recycled row is offered; a recycled row keeps its layout and
            // has only its contents replaced below.
            convertView = View.inflate(activity, R.layout.news_list_item, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_newsraiders_title);
        TextView description = (TextView) convertView.findViewById(R.id.tv_newsraiders_des);
        TextView date = (TextView) convertView.findViewById(R.id.tv_newsraiders_date);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
        title.setText(data.getTitle());
        description.setText(data.getDesc());
        // friendly_time formats pubdate relative to now.
        date.setText(StringUtils.friendly_time(data.getPubdate()));
        // The picture is requested on every bind, so a recycled row does not go on showing the
        // previous item's image.
        ImageLoadUtils.loadImage(imageView, data.getLitpic(), activity);
        return convertView;
    }
}
