/*
 * Shows video articles in a header/footer grid, each cell with a thumbnail loaded from the item's
 * litpic and its short title. The constructor also sets the grid's item click listener, which
 * opens NewsDetailActivity with the tapped item's aid, title and litpic as extras. The list is
 * kept by reference, so items the caller adds appear after notifyDataSetChanged.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;

public class VideosAdapter extends BaseAdapter {

	private Context context;
	private List<AppNewsListData> list;

	public VideosAdapter(Activity context, final List<AppNewsListData> list, GridViewWithHeaderAndFooter gridView) {
		this.context = context;
		this.list = list;

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads from the same list the adapter displays, so taps reflect items appended
				// after construction.
				AppNewsListData data = list.get(position);
				Intent intent = new Intent(VideosAdapter.this.context, NewsDetailActivity.class);

				intent.putExtra("aid", data.getAid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());

				VideosAdapter.this.context.startActivity(intent);
			}
		});

	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getView is never asked for a position in that case.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Unlike getCount and getItem, this reads the list without a null check. It relies on
		// getCount returning zero for a null list.
		AppNewsListData news = list.get(position);

		View rowView = convertView;

		if (rowView == null) {
			// Inflates a new cell only when there is no recycled view. Recycled cells keep their
			// layout and get new content below.
			rowView = View.inflate(context, R.layout.video_list_item, null);
		}

		ImageView iconview = ViewFinder.findViewByIdCached(rowView, R.id.iv_newsraiders_video_start);
		TextView tvtitle = ViewFinder.findViewByIdCached(rowView, R.id.tv_newsraiders_video_title);

		ContentDB.loadImageView(iconview, news.getLitpic());

		// The short title is used here, while the click extras carry the full title.
		tvtitle.setText(news.getShorttitle());

		return rowView;
	}

}
