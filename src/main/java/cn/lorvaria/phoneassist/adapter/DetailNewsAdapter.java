/*
 * Lists DetailNews entries, one title per row, inflating a new app_detail_new_list_item row for
 * each position.
 */
package cn.lorvaria.phoneassist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.DetailNews;

import java.util.List;

/**
 * 详情页最新消息
 */
public class DetailNewsAdapter extends BaseAdapter {

    private Context context;
    private List<DetailNews> newsList;

    public DetailNewsAdapter(Context context, List<DetailNews> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        if (newsList != null) {
            return newsList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (newsList != null) {
            return newsList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning about a view holder is suppressed; convertView is ignored and each row is
     * inflated fresh.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = View.inflate(context, R.layout.app_detail_new_list_item, null);

        TextView tv_desc = (TextView) v.findViewById(R.id.desc);

        // Shows getTitle(), while DetailTitleAdapter shows getShorttitle() of the same type.
        tv_desc.setText(newsList.get(position).getTitle());

        return v;
    }

}
