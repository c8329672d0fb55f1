/*
 * Lists screenshots grouped by date. Each row is one ImageBean, shown with a day label, a
 * year-month label and a GridView of that group's images. The grid's images come from
 * imagesByDate, looked up by the folder name parsed as an int. Each bind hands them to a fresh
 * ImageGridAdapter, which also sets what a tap in the grid does.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ImageBean;
import cn.lorvaria.phoneassist.common.ImageBeanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DateGroupAdapter extends BaseAdapter {
    private Context context;
    private List<ImageBeanInfo> currentImages = new ArrayList<ImageBeanInfo>();
    private List<ImageBean> beans; //每张grid对应的存放folder名和图片数量的对象
    private TreeMap<Integer, List<ImageBeanInfo>> imagesByDate;
    protected LayoutInflater inflater;

    private ImageGridAdapter imageAdapter;

    public DateGroupAdapter(Context Context, List<ImageBean> beans, TreeMap<Integer, List<ImageBeanInfo>> imagesByDate) {
        this.beans = beans;
        this.imagesByDate = imagesByDate;
        this.context = Context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // Rows follow beans, not imagesByDate, so a date key with no matching bean is never shown.
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageBean imageBean = beans.get(position);
        DateGroupViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.screenshot_listview_itemgrid, null);
            viewHolder = new DateGroupViewHolder();

            //获取控件对象
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.yearMonthText = (TextView) convertView.findViewById(R.id.date_year_month);
            viewHolder.gridView = (GridView) convertView.findViewById(R.id.mGrid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DateGroupViewHolder) convertView.getTag();
        }

        //设置Grid中的数据源
        if(imageBean.getImageCount()==0) {
            viewHolder.dateText.setText("");
            viewHolder.yearMonthText.setText("");
        }else {
            // The folder name must be at least six characters. For "20160315", the day label
            // becomes "15" and the year-month label becomes "2016-03". A bean with no images gets
            // blank labels instead.
            viewHolder.dateText.setText(beans.get(position).getFolderName().substring(6));
            viewHolder.yearMonthText.setText(beans.get(position).getFolderName().substring(0, 4)
                    + "-" + beans.get(position).getFolderName().substring(4, 6));
        }
        // The key is the whole folder name read as an int, for example 20160315. This runs even
        // for a bean with no images, so every folder name must parse as an int.
        currentImages=imagesByDate.get(Integer.parseInt(beans.get(position).getFolderName()));
        // Because a new grid adapter is built on every bind, the tap mode ImageGridAdapter reads
        // from FindImagePage is read again each time a row is shown.
        imageAdapter = new ImageGridAdapter(context, currentImages, viewHolder.gridView,imageBean.getFolderName());
        viewHolder.gridView.setAdapter(imageAdapter);

        return convertView;
    }

    public static class DateGroupViewHolder {
        public TextView dateText;
        public TextView yearMonthText;
        public GridView gridView;
    }

    public void setImagesByDate(TreeMap<Integer, List<ImageBeanInfo>> imagesByDate) {
        this.imagesByDate = imagesByDate;
    }

    /**
     * Swaps both sources without notifying, so the list redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void updateData(TreeMap<Integer, List<ImageBeanInfo>> imagesByDate, List<ImageBean> beans){
        this.imagesByDate = imagesByDate;
        this.beans = beans;
    }
}
