/*
 * Backs a GridView of hot games: getView fills each cell with the game's title and, when there is
 * one, its icon through ImageLoadUtils. The constructor installs the grid's item-click listener,
 * which puts the tapped AppItemData under the key "data" in an intent to
 * LorvaRiaAppDetailActivity. The adapter is not set on the grid here, so the caller still has to
 * call setAdapter with this adapter.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;

import java.util.List;

/**
 * 搜索页的热门游戏格子：图标和名称，点击打开该游戏的详情页。
 */
public class LorvaRiaSearchHotAdapter extends BaseAdapter {
	private Activity activity;
	private List<AppItemData> list;

	public LorvaRiaSearchHotAdapter(final Activity activity, List<AppItemData> list, GridView gridView) {
		this.activity = activity;
		this.list = list;
		// The listener reads the item through this adapter's getItem, so the grid must show this
		// adapter for the tapped position to match the game.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// AppItemData travels as a Serializable extra; the detail screen receives it under
				// the key "data".
				bundle.putSerializable("data", (AppItemData) getItem(position));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.lorvaria_search_hot_item, null);
		}
		AppItemData app = list.get(position);
		((TextView) convertView.findViewById(R.id.hot_item_name)).setText(app.getTitle());
		// An icon loads only for a non-empty url; TextUtils.isEmpty also counts null as empty.
		if (!TextUtils.isEmpty(app.getIcon())) {
			ImageLoadUtils.loadImage((ImageView) convertView.findViewById(R.id.hot_item_image), app.getIcon(), activity);
		}
		return convertView;
	}
}
