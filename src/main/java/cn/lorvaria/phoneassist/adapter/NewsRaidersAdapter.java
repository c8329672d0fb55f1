/*
 * Shows news or guide entries as rows with a title, a description, a friendly publish time and a
 * thumbnail. The type given to the constructor decides the title: 1 shows the full title and any
 * other value the short title. The constructor also sets the ListView's item-click listener. That
 * listener opens NewsDetailActivity with the entry's aid, title and litpic passed in a Bundle.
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

/**
 * 新闻攻略适配器
 */
public class NewsRaidersAdapter extends BaseAdapter {
	private Context context;
	private List<AppNewsListData> list;
	private int type;

	public NewsRaidersAdapter(Activity activity,
			List<AppNewsListData> newsRaidersAppLists, final ListView listView,int type) {
		this.context = activity;
		list = newsRaidersAppLists;
		this.type = type;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows report id -1 through the ListView's wrapping adapter, so
				// taps on them are ignored.
				if (id != -1) {
					AppNewsListData newsRaiders = new AppNewsListData();
					// When any header is present the position is shifted by exactly one, which
					// matches a list with a single header view.
					if (listView.getHeaderViewsCount()==0) {
						newsRaiders = list.get(position);
					} else {
						newsRaiders = list.get(position-1);
					}
					Intent intent = new Intent(context,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", newsRaiders.getAid());
					bundle.putString("title", newsRaiders.getTitle());
					bundle.putString("litpic", newsRaiders.getLitpic());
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
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// When list is null, getCount reports zero rows, so getView is not reached with a null
		// list.
		AppNewsListData news = list.get(position);
		View rowView = convertview;
		// Child views are not held in a holder here; they are fetched through
		// ViewFinder.findViewByIdCached on every bind.
		if (rowView == null) {
			rowView = View.inflate(context, R.layout.news_list_item, null);
		}
		TextView tvtitle = ViewFinder
				.findViewByIdCached(rowView, R.id.tv_newsraiders_title);
		TextView tvdes = ViewFinder.findViewByIdCached(rowView,
				R.id.tv_newsraiders_des);
		TextView tvdate = ViewFinder.findViewByIdCached(rowView,
				R.id.tv_newsraiders_date);
		ImageView iv_icon = ViewFinder.findViewByIdCached(rowView, R.id.iv_icon);
		if (type==1) {
			tvtitle.setText(news.getTitle());
		}else{
			tvtitle.setText(news.getShorttitle());
		}
		tvdes.setText(news.getDescription());
		// The publish date goes through StringUtils.friendly_time before display, and the
		// thumbnail is loaded by ContentDB from the entry's litpic value.
		tvdate.setText(StringUtils.friendly_time(news.getPubdate()));
		ContentDB.loadImageView(iv_icon, news.getLitpic());
		return rowView;
	}
}
