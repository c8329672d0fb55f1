/*
 * Binds AppGiftNoData items to rows of activation_code_item_view, each showing an icon, the title,
 * the getEndline text and exactly one of four buttons picked by the item's status. The constructor
 * takes over the ListView's item-click listener. A tap on a row and a tap on any of its buttons
 * both open ActivationCodeDetailPage, with the item's aid in the extras under "aid". Icons load
 * through a Volley ImageLoader on MainApplication.requestQueue, or through ImageCache on older
 * platforms.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.ActivationCodeDetailPage;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.RowIcons;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ActivationCodeAdapter extends ArrayAdapter<AppGiftNoData> {
	
	private final AdapterView.OnItemClickListener itemClickListener;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;
	/**
	 * The context must be an Activity, because getView casts getContext() to Activity to reach its
	 * LayoutInflater. The given listView gets this adapter's item-click listener, which replaces
	 * any listener it had.
	 */
	public ActivationCodeAdapter(Activity context,  List<AppGiftNoData> content, ListView listView)
	{
		super(context,0, content);
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				ActivationCodeAdapter.this.onItemClick(parent, view, position, id);
				
			}
		};
		requestQueue = MainApplication.requestQueue;
		imageLoader  = new ImageLoader(requestQueue, new BitmapCache2());
		listView.setOnItemClickListener(itemClickListener);
	}

	private void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Clicks whose id is -1 are skipped, as ListView reports for header and footer rows. For
		// ordinary rows, ArrayAdapter's id equals the position, so getItem(position) resolves the
		// tapped item.
		if(-1!=id)
		{
			AppGiftNoData item = getItem(position);
			Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);	
			Bundle bundle = new Bundle();
			bundle.putInt("aid", item.getAid());
			intent.putExtras(bundle);	
			getContext().startActivity(intent);	
		}	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppGiftNoData data = getItem(position);
		Activity activity = (Activity)getContext();
		DownloadItemHolder holder=null;
		if (null == convertView)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.activation_code_item_view, null);
			holder = new DownloadItemHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DownloadItemHolder)convertView.getTag();
		}
		//初始化视图
		ImageView iconImg = (ImageView)convertView.findViewById(R.id.activation_code_item_ico_img);
		iconImg.setTag(data.getId());
		// Above HONEYCOMB_MR2 (API 13), the icon goes through RowIcons and the Volley loader, with
		// default_image as the placeholder. At API 13 and below, a new ImageCache is built on each
		// bind to display the URL.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
			RowIcons.load(imageLoader, iconImg, data.getIcon(), R.drawable.default_image);
		}else {
			new ImageCache(activity).display(data.getIcon(), iconImg);
		}

		TextView nameTv = (TextView)convertView.findViewById(R.id.activation_code_item_name_tv);
		nameTv.setText(data.getTitle());

		TextView validityTv = (TextView)convertView.findViewById(R.id.activation_code_item_validity_value_tv);
		validityTv.setText(data.getEndline());

		Button btn = (Button)convertView.findViewById(R.id.activation_code_item_btn);
		Button buttonYellow = (Button)convertView.findViewById(R.id.activation_code_item_btn_yellow);
		Button buttonGray = (Button) convertView.findViewById(R.id.activation_code_item_gray);
		Button buttonWait = (Button) convertView.findViewById(R.id.activation_code_item_wait);

		// Status -2 shows the yellow button, -3 the gray one, 0 the normal one, and any other
		// value, for example 1, the wait button. Each branch sets all four visibilities, because a
		// recycled row may still show the previous item's button.
		if (-2 == data.getStatus()){
			buttonYellow.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			buttonGray.setVisibility(View.GONE);
			buttonWait.setVisibility(View.GONE);
		}else if (-3 == data.getStatus()){
			buttonGray.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			buttonYellow.setVisibility(View.GONE);
			buttonWait.setVisibility(View.GONE);
		}else if (0 == data.getStatus()){
			buttonGray.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			buttonYellow.setVisibility(View.GONE);
			buttonWait.setVisibility(View.GONE);
		}else {
			buttonGray.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			buttonYellow.setVisibility(View.GONE);
			buttonWait.setVisibility(View.VISIBLE);
		}

		// All four buttons get the same action, so whichever one is visible opens this item's
		// detail page. Fresh listeners on each bind keep a recycled row from opening the previous
		// item's aid.
		btn.setOnClickListener(new ActivationClickListener(data.getAid()));
		buttonYellow.setOnClickListener(new ActivationClickListener(data.getAid()));
		buttonGray.setOnClickListener(new ActivationClickListener(data.getAid()));
		buttonWait.setOnClickListener(new ActivationClickListener(data.getAid()));

		
		return convertView;
	}

	/**
	 * Captures the aid at bind time and builds the same "aid" extra as the row click.
	 */
	private class ActivationClickListener implements View.OnClickListener{
		private final int aid;

		public ActivationClickListener(int aid) {

			this.aid = aid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("aid", aid);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}
	}
}
