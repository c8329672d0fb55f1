/*
 * Lists gift entries and opens ActivationCodeDetailPage for an entry's aid, either when its row is
 * tapped or when whichever of its four status buttons is visible is pressed. The row-tap listener
 * is installed on the given ListView by the constructor. getView shows exactly one button per row,
 * chosen from the entry's status. The context must be an Activity, because both inflation and
 * startActivity cast it.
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

public class GiftListAdapter extends ArrayAdapter<AppGiftNoData> {

	/**
	 * 礼包点击事件监听
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows reporting id -1 are skipped. Other rows pass position straight to getItem, so
			// position is treated as an index into this adapter's list.
			if (id != -1) {
				AppGiftNoData data = getItem(position);
				Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
				Bundle bundle = new Bundle();
				// The detail page receives the gift id under the key "aid".
				bundle.putInt("aid", data.getAid());
				intent.putExtras(bundle);
				((Activity) getContext()).startActivity(intent);
			}
		}
	};

	/**
	 * Replaces any item click listener the ListView already had.
	 */
	public GiftListAdapter(Activity activity, List<AppGiftNoData> objects, ListView mListView) {
		// Resource 0 is passed because getView inflates game_gift_list_item itself instead of
		// relying on ArrayAdapter's default view.
		super(activity, 0, objects);
		// listView的item的点击事件
		mListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppGiftNoData data = getItem(position);
		Activity activity = (Activity) getContext();
		// The holder is stored as the row's tag, but the text views and buttons below are looked
		// up on convertView on every bind.
		MyCardViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.game_gift_list_item, null);
			viewHolder = new MyCardViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyCardViewHolder) convertView.getTag();
		}

		TextView textView = null;
		// 名称
		textView = (TextView) convertView.findViewById(R.id.game_gift_item_name_tv);
		textView.setText(data.getTitle());
		// 有效期开始
		textView = (TextView) convertView.findViewById(R.id.game_gift_item_validity_start_tv);
		textView.setText(data.getDateline());
		// 有效期结束
		textView = (TextView) convertView.findViewById(R.id.game_gift_item_validity_final_tv);
		textView.setText(data.getEndline());

		Button btn = (Button) convertView.findViewById(R.id.game_gift_item_btn);
		Button buttonYellow = (Button) convertView.findViewById(R.id.game_gift_item_btn_yellow);
		Button buttonOvertime = (Button) convertView.findViewById(R.id.game_gift_item_btn_overtime);
		Button buttonWait = (Button) convertView.findViewById(R.id.game_gift_item_btn_wait);
		// Status -2 shows the yellow button, -3 the overtime button and 0 the plain button; any
		// other value, such as 5, shows the wait button. Every branch sets all four visibilities,
		// because a recycled row still carries the previous entry's visibility.
		if (-2 == (data.getStatus())) {
			buttonYellow.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			buttonOvertime.setVisibility(View.GONE);
			buttonWait.setVisibility(View.GONE);
		} else if (-3 == (data.getStatus())) {
			buttonOvertime.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			buttonYellow.setVisibility(View.GONE);
			buttonWait.setVisibility(View.GONE);
		} else if (data.getStatus() == 0) {
			buttonOvertime.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			buttonYellow.setVisibility(View.GONE);
			buttonWait.setVisibility(View.GONE);
		} else {
			buttonOvertime.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			buttonYellow.setVisibility(View.GONE);
			buttonWait.setVisibility(View.VISIBLE);
		}

		// All four buttons get a listener for the same aid, so the action does not depend on which
		// one is visible. These new listeners replace the ones left from the recycled row's
		// earlier entry.
		btn.setOnClickListener(new GiftClickListener(data.getAid()));
		buttonYellow.setOnClickListener(new GiftClickListener(data.getAid()));
		buttonOvertime.setOnClickListener(new GiftClickListener(data.getAid()));
		buttonWait.setOnClickListener(new GiftClickListener(data.getAid()));
		return convertView;
	}

	/**
	 * Holds the aid copied at bind time, so a later click opens the entry this row showed when it
	 * was bound.
	 */
	private class GiftClickListener implements View.OnClickListener {

		private final int giftAid;

		public GiftClickListener(int aid) {
			this.giftAid = aid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("aid", giftAid);
			intent.putExtras(bundle);
			((Activity) getContext()).startActivity(intent);
		}
	}
}
