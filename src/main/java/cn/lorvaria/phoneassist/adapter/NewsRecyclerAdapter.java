/*
 * Binds news entries into RecyclerView rows supplied by RecyclerBaseAdapter, filling in title,
 * description, date and icon. Each row opens NewsDetailActivity for the entry it currently shows.
 * The context it uses is inherited from the base class. displayMode 1 shows full titles; any other
 * value shows short titles.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

public class NewsRecyclerAdapter extends RecyclerBaseAdapter<AppNewsListData> {
    private int displayMode;

    public NewsRecyclerAdapter(RecyclerView recyclerView, int itemLayoutId, int displayMode) {
        super(recyclerView, itemLayoutId);
        this.displayMode = displayMode;
    }

    /**
     * No per-holder setup is needed here. All work, including the click listener, happens in
     * bindItem because it depends on the bound item.
     */
    @Override
    protected void initItem(RecyclerViewHolder holder) {

    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, int position, final AppNewsListData item) {
        TextView tvTitle = holder.getTextView(R.id.tv_newsraiders_title);
        TextView tvDes = holder.getTextView(R.id.tv_newsraiders_des);
        TextView tvDate = holder.getTextView(R.id.tv_newsraiders_date);
        ImageView ivIcon = holder.getImageView(R.id.iv_icon);

        if (displayMode == 1) {
            tvTitle.setText(item.getTitle());
        } else {
            tvTitle.setText(item.getShorttitle());
        }

        tvDes.setText(item.getDescription());
        // The publish date goes through StringUtils.friendly_time before display.
        tvDate.setText(StringUtils.friendly_time(item.getPubdate()));
        ImageLoadUtils.loadImage(ivIcon, item.getLitpic(), context);

        // A new listener is set on every bind and captures this call's item. This way a recycled
        // row always opens the entry it currently displays, not the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNewsListData entity = new AppNewsListData();

                Intent intent = new Intent(NewsRecyclerAdapter.this.context, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The extras use the keys aid, title and litpic, the same ones the list-view
                // adapter sends.
                bundle.putString("aid", item.getAid());
                bundle.putString("title", item.getTitle());
                bundle.putString("litpic", item.getLitpic());
                intent.putExtras(bundle);
                NewsRecyclerAdapter.this.context.startActivity(intent);
            }
        });
    }
}
