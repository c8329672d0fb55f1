/*
 * Each cell is a freshly inflated title whose colours depend on whether its position equals
 * selectedPosition, which starts at 0. setSelectedPosition only stores the index and does not
 * notify the list, so the new colours show only once the cells are drawn again.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.DetailLitterTitle;

import java.util.List;

/**
 * 详情页攻略区的标签栏：每类一格，选中的一格以区块的颜色为底、白字，其余为该颜色的字。
 */
public class LitterTitleAdapter extends BaseAdapter {

	Context context;
	List<? extends DetailLitterTitle> items;
	int color;
	int selectedPosition = 0;

	public LitterTitleAdapter(Context context, List<? extends DetailLitterTitle> items, int color) {
		this.context = context;
		this.items = items;
		this.color = color;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh the list for the highlight to
	 * move.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new cell is inflated on every call, so no colours carry
		// over from a reused cell.
		View v = View.inflate(context, R.layout.app_detail_ziliao_title, null);
		TextView tv_title = (TextView) v.findViewById(R.id.title);
		tv_title.setText(items.get(position).getTypename());
		// The selected cell inverts the scheme: the block colour as background with white text,
		// instead of white with coloured text.
		if (position == selectedPosition) {
			tv_title.setBackgroundColor(color);
			tv_title.setTextColor(Color.WHITE);
		} else {
			tv_title.setBackgroundColor(Color.WHITE);
			tv_title.setTextColor(color);
		}
		return v;
	}
}
