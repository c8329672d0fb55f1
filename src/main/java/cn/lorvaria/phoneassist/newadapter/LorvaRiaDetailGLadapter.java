/*
 * Adapts a list of AppNewsListData to list rows: getView inflates the row layout only when no
 * recycled view is passed, then sets that row's title text, and a null list shows no rows.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;

import java.util.List;

/**
 * 详情页的攻略列表：每行显示一篇攻略的标题。
 */
public class LorvaRiaDetailGLadapter extends BaseAdapter {
	private Context context;
	private List<AppNewsListData> list;

	public LorvaRiaDetailGLadapter(Context context, List<AppNewsListData> list) {
		this.context = context;
		this.list = list;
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
			// Inflated with no parent, so the layout parameters on the row's XML root are not
			// applied; a recycled convertView is reused as it comes.
			convertView = View.inflate(context, R.layout.lorvaria_detail_gl_item, null);
		}
		((TextView) convertView.findViewById(R.id.gl_title)).setText(list.get(position).getTitle());
		return convertView;
	}
}
