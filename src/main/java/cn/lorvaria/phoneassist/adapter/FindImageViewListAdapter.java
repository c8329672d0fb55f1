/*
 * Binds one list row per ImageBean, each row showing a heading cut from the bean's folder name and
 * an inner GridView of that folder's images. getView splits the folder name into two labels, then
 * parses the same name as an int to fetch the folder's ImageBeanInfo list from the TreeMap and
 * hands it to a new ImageGridAdapter. The setters swap the backing data, and BaseAdapter redraws
 * only after notifyDataSetChanged.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ImageBean;
import cn.lorvaria.phoneassist.common.ImageBeanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FindImageViewListAdapter extends BaseAdapter {
	private List<ImageBean> list;
	private List<ImageBeanInfo> listUrl = new ArrayList<ImageBeanInfo>();

	/**
	 * Image lists keyed by the integer value of each folder name; TreeMap.get returns null for a
	 * folder whose name has no key.
	 */
	private TreeMap<Integer, List<ImageBeanInfo>> mGroup;
	private ImageGridAdapter adapter;

	private Context context;
	protected LayoutInflater mInflater;

	public FindImageViewListAdapter(Context context, List<ImageBean> list,
			TreeMap<Integer, List<ImageBeanInfo>> mGruopMap) {
		this.list = list;
		this.mGroup = mGruopMap;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		ImageBean mImageBean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.screenshot_listview_itemgrid, null);
			holder = new ViewHolder();
			holder.mTextViewTitle = ((TextView) convertView
					.findViewById(R.id.date));
			holder.tv_yearMonth = ((TextView) convertView
					.findViewById(R.id.date_year_month));
			holder.mGrid = (GridView) convertView.findViewById(R.id.mGrid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty folder blanks both labels, but its grid is still bound below.
		if (mImageBean.getImageCount() == 0) {
			holder.mTextViewTitle.setText("");
			holder.tv_yearMonth.setText("");

		} else {
			// The folder name needs at least six characters or substring throws: for "12345678"
			// the title is "78" and the label "1234-56".
			holder.mTextViewTitle.setText(mImageBean.getFolderName()
					.substring(6));
			holder.tv_yearMonth.setText(mImageBean.getFolderName().substring(0,
					4)
					+ "-"
					+ mImageBean.getFolderName().substring(4, 6));
		}
		// The folder name must be all digits within int range, or parseInt throws
		// NumberFormatException; this runs for empty folders too.
		listUrl = mGroup.get(Integer.parseInt(list.get(position)
				.getFolderName()));
		// A new grid adapter is built on every bind, so a recycled row never keeps the previous
		// folder's images.
		adapter = new ImageGridAdapter(context, listUrl, holder.mGrid,
				mImageBean.getFolderName());
		holder.mGrid.setAdapter(adapter);
		return convertView;
	}

	public static class ViewHolder {
		public TextView mTextViewTitle;
		public GridView mGrid;
		public TextView tv_yearMonth;

	}

	public void setChildAdapterData(TreeMap<Integer, List<ImageBeanInfo>> mGruop) {
		this.mGroup = mGruop;
	}

	public void setAdapterData(TreeMap<Integer, List<ImageBeanInfo>> mGruopMap,
			List<ImageBean> list) {
		this.mGroup = mGruopMap;
		this.list = list;
	}

}
