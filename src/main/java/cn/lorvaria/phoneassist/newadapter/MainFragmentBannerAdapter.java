/*
 * Binds home-page banner rows for BaseQuickAdapter, which inflates the layout given to the
 * constructor for each AppItemData item and calls convert to fill it in.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.support.annotation.Nullable;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 类名:MainFragmentBannerAdapter
 * 包名:cn.lorvaria.phoneassist.newadapter
 * 功能描述: 主页面的轮播图adapter
 */
public class MainFragmentBannerAdapter extends BaseQuickAdapter<AppItemData, BaseViewHolder> {


    public MainFragmentBannerAdapter(int layoutResId, @Nullable List<AppItemData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppItemData item) {
        RoundedImageView imageView = helper.getView(R.id.tuijian_header_img);
        ImageLoadUtils.loadImage(imageView, item.getIcon(), mContext);
        helper.setText(R.id.tv_bannertitle, item.getTitle());

    }
}
