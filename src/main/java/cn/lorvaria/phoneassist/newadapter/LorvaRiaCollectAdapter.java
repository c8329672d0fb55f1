/*
 * The constructor installs the item-click listener on the list view itself, so the adapter must be
 * built with the list view it serves. getView reuses convertView but looks up its two views by id
 * on each bind.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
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
import cn.lorvaria.phoneassist.LorvaRiaCollectSubPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.NewCollectitemData;

import java.util.List;

/**
 * The collections (albums) list: each row shows a collection's picture and title, and a tap opens
 * that collection's games in LorvaRiaCollectSubPage.
 */
public class LorvaRiaCollectAdapter extends BaseAdapter {
	private Context context;
	private List<NewCollectitemData> list;

	public LorvaRiaCollectAdapter(Context context, final List<NewCollectitemData> list, ListView listView) {
		this.context = context;
		this.list = list;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer row has no item
				if (id == -1) {
					return;
				}
				Intent intent = new Intent(LorvaRiaCollectAdapter.this.context, LorvaRiaCollectSubPage.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", LorvaRiaCollectAdapter.this.list.get((int) id));
				intent.putExtras(bundle);
				LorvaRiaCollectAdapter.this.context.startActivity(intent);
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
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
			// Inflated without a parent; later binds reuse the row as it comes back.
			convertView = View.inflate(context, R.layout.lorvaria_collect_item, null);
		}
		NewCollectitemData item = list.get(position);
		((TextView) convertView.findViewById(R.id.collect_title)).setText(item.getTitle());
		// The picture is requested again on each bind through ImageLoadUtils.
		ImageLoadUtils.loadImage((ImageView) convertView.findViewById(R.id.collect_litpic), item.getLitpic(), context);
		return convertView;
	}
}
