/*
 * Passes the video sub-category list and the block colour straight to LitterTitleAdapter, which
 * reads each item's type name.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;

import cn.lorvaria.phoneassist.common.DetailshipinChildren;

import java.util.List;

/**
 * 详情页视频区的子分类标签栏，与资料区的标签栏（LitterTitleAdapter）一样显示。
 */
public class VideoChildAdapter extends LitterTitleAdapter {

	public VideoChildAdapter(Context context, List<DetailshipinChildren> items, int color) {
		super(context, items, color);
	}
}
