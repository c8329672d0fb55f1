/*
 * Lists news articles as one-line rows showing each title, and opens NewsDetailActivity for a
 * tapped row with its aid, title and litpic as extras. The constructor attaches the row listener
 * to the ListView, and getView keeps the title view in a holder stored as the row's tag.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import java.util.List;

public class NewsListAdapter3 extends ArrayAdapter<AppNewsListData> {

    public NewsListAdapter3(Activity activity, int textViewResourceId, List<AppNewsListData> data, ListView listView) {
        // textViewResourceId only reaches ArrayAdapter; getView here inflates strategy_item
        // itself.
        super(activity, textViewResourceId, data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows reporting id -1 are ignored.
                if (id != -1) {
                    AppNewsListData appNewsListData = getItem(position);
                    Intent newsDetailIntent = new Intent(getContext(), NewsDetailActivity.class);
                    newsDetailIntent.putExtra("aid", appNewsListData.getAid());
                    newsDetailIntent.putExtra("title", appNewsListData.getTitle());
                    newsDetailIntent.putExtra("litpic", appNewsListData.getLitpic());
                    // getContext() is the Activity passed to the constructor, so the detail screen
                    // is started from an activity context.
                    getContext().startActivity(newsDetailIntent);
                }
            }
        });
    }
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final AppNewsListData appNewsListData = getItem(position);
        NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.strategy_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.float_layer_stratdgy_item_text);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        holder.titleView.setText(appNewsListData.getTitle());
        return convertView;
    }
    private class NewsViewHolder {
        private TextView titleView;
    }
}
