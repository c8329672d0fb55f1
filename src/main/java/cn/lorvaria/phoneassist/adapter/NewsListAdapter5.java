/*
 * Binds AppNewsListData items into rows of a RecyclerBaseAdapter, showing the short title, title,
 * a trimmed publish date and a picture, and opens NewsDetailActivity with the item's aid, title
 * and litpic when the row's container is tapped.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class NewsListAdapter5 extends RecyclerBaseAdapter<AppNewsListData> {
    private int spanCount;

    public NewsListAdapter5(RecyclerView recyclerView, int layoutId, int spanCount) {
        super(recyclerView, layoutId);
        this.spanCount = spanCount;
    }

    /**
     * No per-holder setup; all views are looked up and filled in bindItem.
     */
    @Override
    protected void initItem(RecyclerViewHolder holder) {
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, int position, final AppNewsListData news) {
        TextView tv_newsraiders_title = holder.getTextView(R.id.tv_newsraiders_title);
        TextView tv_newsraiders_des = holder.getTextView(R.id.tv_newsraiders_des);
        TextView tv_newsraiders_date = holder.getTextView(R.id.tv_newsraiders_date);
        ImageView iv_news_logo_raiders = holder.getImageView(R.id.iv_icon);
        tv_newsraiders_title.setText(news.getShorttitle());
        tv_newsraiders_des.setText(news.getTitle());
        try {
            // Drops the last three characters of getPubdate(), so a 19-character value shows its
            // first 16. A null value or one shorter than three characters throws, and the catch
            // below leaves the date empty.
            tv_newsraiders_date.setText(news.getPubdate().substring(0, news.getPubdate().length() - 3));
        } catch (Exception e) {
            e.printStackTrace();
            tv_newsraiders_date.setText("");
        }
        // 设置图片
        ImageLoadUtils.loadImage(iv_news_logo_raiders, news.getLitpic(), context);

        // 点击事件
        holder.getView(R.id.contain).setOnClickListener(new View.OnClickListener() {
            // A new listener is set on each bind, so it always carries the news item bound last.
            @Override
            public void onClick(View v) {
                Context context = NewsListAdapter5.this.context;
                Intent intent = new Intent(context, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives aid, title and litpic as strings in the extras
                // bundle.
                bundle.putString("aid", news.getAid());
                bundle.putString("title", news.getTitle());
                bundle.putString("litpic", news.getLitpic());
                intent.putExtras(bundle);
                NewsListAdapter5.this.context.startActivity(intent);
            }
        });
    }

}
