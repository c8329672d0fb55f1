/*
 * Adapts a fixed list of BbsData to rows showing each post's subject; the list must be non-null,
 * since getCount reads its size directly.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.BbsData;

import java.util.List;

/**
 * 任务页的论坛活动列表：每行显示一个帖子的标题。
 */
public class TaskBbsListAdapter extends BaseAdapter {
	private final Context context;
	private final List<BbsData> list;

	public TaskBbsListAdapter(Context context, List<BbsData> list) {
		this.context = context;
		this.list = list;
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
			// Inflated against the parent with attachToRoot false, so the row keeps the layout
			// parameters from its XML and the list view attaches it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.task_bbs_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_bbs_subject)).setText(list.get(position).getSubject());
		return convertView;
	}
}
