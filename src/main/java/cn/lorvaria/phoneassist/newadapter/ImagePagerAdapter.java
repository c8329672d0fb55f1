/*
 * Supplies banner pages from a list of AppNewsListData to a recycling pager: each page shows the
 * item's picture and title, plus a video badge when type is non-zero. With looping on, getCount
 * reports Integer.MAX_VALUE and getPosition folds any page index back into the list, so swiping
 * never reaches an end. Tapping the picture opens NewsDetailActivity for the item at the folded
 * index.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.jakewharton.salvage.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    /**
     * Off after construction; turned on through setInfiniteLoop, which returns the adapter so the
     * call can be chained.
     */
    private boolean isInfiniteLoop;
    private List<AppNewsListData> imageIdList;
    private Context context;
    /**
     * Taken once at construction. The looping position mapping uses the list's current size,
     * not this count.
     */
    private int size;
    private int type;

    public ImagePagerAdapter(Activity context, List<AppNewsListData> imageIdList, int type) {
        this.context = context;
        this.imageIdList = imageIdList;
        this.type=type;
        this.size = imageIdList.size();
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // While looping, a pager position is folded into a list index, e.g. with 3 items position
        // 7 gives 7 % 3 = 1. The list must then be non-empty, since the modulo divides by its
        // size. Without looping, the position is used as is.
        return isInfiniteLoop ? position % imageIdList.size() : position;
    }

    /**
     * Inflates the page and caches its three views as the tag on first use. Image, title and badge
     * are rebound on every call, because a recycled view may still show another item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        View headerView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            headerView = View.inflate(context, R.layout.main_banner_img, null);
            holder.imageView = ((ImageView) headerView.findViewById(R.id.tuijian_header_img));
            holder.imageVideo = ((ImageView) headerView.findViewById(R.id.iv_video_pic));
            holder.textTitle = ((TextView) headerView.findViewById(R.id.tv_bannertitle));
            headerView.setTag(holder);
        } else {
            headerView = convertView;
            holder = (ViewHolder) headerView.getTag();
        }
        ImageLoadUtils.loadImage(holder.imageView, imageIdList.get(getPosition(position)).getLitpic(), context);
        holder.textTitle.setText(imageIdList.get(getPosition(position)).getTitle());
        if (type == 0) {
            holder.imageVideo.setVisibility(View.GONE);
        } else {
            holder.imageVideo.setVisibility(View.VISIBLE);
        }
        // The listener reads the list again at click time using the captured position, so it sends
        // whatever item sits at that index then; aid is passed as a string extra.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid", imageIdList.get(getPosition(position)).getAid() + "");
                bundle.putString("title", imageIdList.get(getPosition(position)).getTitle());
                bundle.putString("litpic", imageIdList.get(getPosition(position)).getLitpic());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return headerView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
        ImageView imageVideo;
        TextView textTitle;
    }
}
