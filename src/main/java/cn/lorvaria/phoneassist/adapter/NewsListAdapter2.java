/*
 * Shows news items in ListView rows with title, description, relative date and thumbnail, and
 * opens NewsDetailActivity for a tapped item. A type of 1 shows each item's full title; any other
 * value shows its short title. The click listener is set on the ListView in the constructor and
 * maps list positions back to newsList, allowing for a header row.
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
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import java.util.List;

public class NewsListAdapter2 extends BaseAdapter {
    private List<AppNewsListData> newsList;//数据源
    private Activity activity;
    private int viewType;

    public NewsListAdapter2(Activity activity, List<AppNewsListData> newsList, ListView listView, int type) {
        this.activity = activity;
        this.newsList = newsList;
        this.viewType = type;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // An id of -1 is what the ListView reports for header or footer rows, and such
                // taps are ignored.
                if (id == -1) {

                } else {
                    AppNewsListData data = new AppNewsListData();
                    // position counts header rows, so one is subtracted when the list has any
                    // header. This matches a list with exactly one header in front of the data.
                    if (listView.getHeaderViewsCount() == 0) {
                        data = newsList.get(position);
                    } else {
                        data = newsList.get(position - 1);
                    }
                    Intent intent = new Intent(NewsListAdapter2.this.activity,
                            NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Only aid, title and litpic are passed; the detail screen gets nothing else
                    // from the list item.
                    bundle.putString("aid", data.getAid());
                    bundle.putString("title", data.getTitle());
                    bundle.putString("litpic", data.getLitpic());
                    intent.putExtras(bundle);
                    NewsListAdapter2.this.activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter, so getView is not called while newsList is null.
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
        AppNewsListData newData = newsList.get(position);

        // A new row is inflated only when there is nothing to reuse; its child views are looked up
        // through ViewFinder on every bind.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.news_list_item, null);
        }
        TextView title = (TextView) ViewFinder.findViewByIdCached(convertView, R.id.tv_newsraiders_title);
        TextView description = (TextView) ViewFinder.findViewByIdCached(convertView, R.id.tv_newsraiders_des);
        TextView date = (TextView) ViewFinder.findViewByIdCached(convertView, R.id.tv_newsraiders_date);
        ImageView imageView = (ImageView) ViewFinder.findViewByIdCached(convertView, R.id.iv_icon);
        if (viewType == 1) {
            title.setText(newData.getTitle());
        } else {
            title.setText(newData.getShorttitle());
        }

        description.setText(newData.getDescription());
        // The publish date is shown in the relative form produced by StringUtils.friendly_time.
        date.setText(StringUtils.friendly_time(newData.getPubdate()));
        ImageLoadUtils.loadImage(imageView, newData.getLitpic(), activity);
        return convertView;
    }

}
