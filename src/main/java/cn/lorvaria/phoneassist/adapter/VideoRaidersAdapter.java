/*
 * Binds a list of news items to rows of a ListView and opens a detail screen when a row is tapped.
 * The constructor installs the click listener on the ListView passed in, and that listener reads
 * the same list the rows are drawn from. getView fills each row with a title, a description, a
 * friendly publish time and a thumbnail.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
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

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.StringUtils;

import java.util.List;

/*
 * 视频攻略适配器
 */
public class VideoRaidersAdapter extends BaseAdapter {

	private Context context;
	private List<AppNewsListData> list;
	private int type;

	public VideoRaidersAdapter(Activity activity, List<AppNewsListData> list,
			final ListView listView, int type) {
		super();
		this.context = activity;
		this.list = list;
		this.type = type;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows report id -1 through the header-wrapping adapter, so taps
				// on them open nothing.
				if (id != -1) {
					AppNewsListData news = new AppNewsListData();
					// With any header present the position shifts by exactly one, so position 1
					// with one header maps to list index 0.
					if (listView.getHeaderViewsCount() == 0) {
						news = list.get(position);
					} else {
						news = list.get(position - 1);
					}

					Intent intent = new Intent(context,
							NewsDetailActivity.class);
					// The detail screen receives the article id, title and thumbnail URL under the
					// keys aid, title and litpic.
					Bundle bundle = new Bundle();
					bundle.putString("aid", news.getAid());
					bundle.putString("title", news.getTitle());
					bundle.putString("litpic", news.getLitpic());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Row ids equal positions, so data rows never carry -1 and the click guard filters only
		// wrapper rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppNewsListData news = list.get(position);
		View rowView = convertView;
		// A recycled convertView is reused as is, and only a null one leads to inflating
		// video_list_item_new.
		if (convertView == null) {
			rowView = View.inflate(context, R.layout.video_list_item_new, null);
		}
		
		TextView tvtitle = ViewFinder.findViewByIdCached(rowView, R.id.tv_newsraiders_title);
		TextView tvdes = ViewFinder.findViewByIdCached(rowView, R.id.tv_newsraiders_des);
		TextView tvdate = ViewFinder.findViewByIdCached(rowView, R.id.tv_newsraiders_date);
		ImageView iv_icon = ViewFinder.findViewByIdCached(rowView, R.id.iv_icon);
		
		//type为1时显示完整标题，否则显示短标题
		if(type == 1){
			tvtitle.setText(news.getTitle());
		}else{
			tvtitle.setText(news.getShorttitle());
		}
		tvdes.setText(news.getDescription());
		tvdate.setText(StringUtils.friendly_time(news.getPubdate()));
		ContentDB.loadImageView(iv_icon,
				news.getLitpic());
		return rowView;
	}

}
