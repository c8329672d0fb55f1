/*
 * Lists gift codes with a title, start and end of validity, and one of four status buttons chosen
 * by the item's status. A row click, registered on the ListView by the constructor, and a click on
 * any button both start ActivationCodeDetailPage with the item's aid in the "aid" extra.
 * getContext is cast to Activity to start it; the cast holds because the constructor hands an
 * Activity to ArrayAdapter.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.ActivationCodeDetailPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import java.util.List;

/**
 * 抢号 自定义Adapter类
 * 
 */
public class GameGiftAdapter extends ArrayAdapter<AppGiftNoData> {

	/**
	 * One listener instance, created with the adapter, serves the whole ListView; clicks with id
	 * -1, which ListView reports for header and footer rows, are skipped.
	 */
	private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(id!=-1){
				final AppGiftNoData appGiftNoDataList = getItem(position);
				Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("aid", appGiftNoDataList.getAid());
				intent.putExtras(bundle);
				((Activity) getContext()).startActivity(intent);
			}
		}

	};

	/**
	 * Setting the listener here replaces any item-click listener the ListView already had.
	 */
	public GameGiftAdapter(Activity activity,List<AppGiftNoData> AppGiftNoDataList, ListView listView) {
		super(activity, 0, AppGiftNoDataList);
		listView.setOnItemClickListener(listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AppGiftNoData appGiftNoData = getItem(position);

		// The cast holds because the constructor passes an Activity as the context.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.game_gift_list_item, null);
			ViewCache viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {

			ViewCache tag = (ViewCache) rowView.getTag();

		}
		TextView titleView = (TextView) rowView.findViewById(R.id.game_gift_item_name_tv);
		titleView.setText(appGiftNoData.getTitle());

		TextView tvStartValidity = (TextView) rowView.findViewById(R.id.game_gift_item_validity_start_tv);
		tvStartValidity.setText(appGiftNoData.getDateline());

		TextView tvfinalValidity = (TextView) rowView.findViewById(R.id.game_gift_item_validity_final_tv);
		tvfinalValidity.setText(appGiftNoData.getEndline());

		Button btnGrabNumber_linghao = (Button) rowView.findViewById(R.id.game_gift_item_btn);
		Button btnGrabNumber_taohao = (Button) rowView.findViewById(R.id.game_gift_item_btn_yellow);
		Button btnGrabNumber_guoqi = (Button) rowView.findViewById(R.id.game_gift_item_btn_overtime);
		Button btnGrabNumber_wait = (Button) rowView.findViewById(R.id.game_gift_item_btn_wait);

		// Exactly one button ends up visible: -2 shows taohao, -3 guoqi, 0 linghao, and any other
		// status, for example 1, shows wait. Every branch sets all four, so a recycled row never
		// keeps its previous item's button.
		if (-2 == appGiftNoData.getStatus()) {
			btnGrabNumber_taohao.setVisibility(View.VISIBLE);
			btnGrabNumber_linghao.setVisibility(View.GONE);
			btnGrabNumber_guoqi.setVisibility(View.GONE);
			btnGrabNumber_wait.setVisibility(View.GONE);
		} else if (-3 == appGiftNoData.getStatus()) {
			btnGrabNumber_guoqi.setVisibility(View.VISIBLE);
			btnGrabNumber_linghao.setVisibility(View.GONE);
			btnGrabNumber_taohao.setVisibility(View.GONE);
			btnGrabNumber_wait.setVisibility(View.GONE);
		} else if(0 == appGiftNoData.getStatus()){
			btnGrabNumber_guoqi.setVisibility(View.GONE);
			btnGrabNumber_linghao.setVisibility(View.VISIBLE);
			btnGrabNumber_taohao.setVisibility(View.GONE);
			btnGrabNumber_wait.setVisibility(View.GONE);
		}else{
			btnGrabNumber_guoqi.setVisibility(View.GONE);
			btnGrabNumber_linghao.setVisibility(View.GONE);
			btnGrabNumber_taohao.setVisibility(View.GONE);
			btnGrabNumber_wait.setVisibility(View.VISIBLE);
		}
		// Each bind attaches new listeners carrying this item's aid, replacing those from the
		// row's previous item; all four lead to the same page.
		btnGrabNumber_linghao.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
		btnGrabNumber_taohao.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
		btnGrabNumber_guoqi.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
		btnGrabNumber_wait.setOnClickListener(new ClickListener(appGiftNoData.getAid()));
		return rowView;
	}

	/**
	 * Holds the aid fixed at bind time, so a click opens the item the row was showing when it was
	 * bound.
	 */
	private class ClickListener implements View.OnClickListener {
		private final int aid;

		public ClickListener(int aid) {
			super();
			this.aid = aid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("aid", aid);
			intent.putExtras(bundle);
			((Activity) getContext()).startActivity(intent);

		}
	}
}
