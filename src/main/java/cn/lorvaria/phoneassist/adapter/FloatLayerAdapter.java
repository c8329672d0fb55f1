/*
 * Shows one row per installed game with its icon, its name and a switch that stores whether the
 * float layer is on for that game. An item with no image URL shows its own icon drawable.
 * Otherwise newer platforms load the URL through a Volley ImageLoader on the shared
 * MainApplication.queue with a BitmapCache, and older ones use ShutterbugManager. Flipping a
 * switch writes "true" or "false" for the game's package through InstalledGameDao.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.cache.ShutterbugManager;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.gametools.BitmapCache;
import cn.lorvaria.phoneassist.sqlite.InstalledGameDao;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class FloatLayerAdapter extends ArrayAdapter<InstalledGameData> {

	private final Activity activity;

	private final RequestQueue mQueue;

	private final ImageLoader imageLoader;

	public FloatLayerAdapter(Activity activity, List<InstalledGameData> floatlayerDatalist) {
		super(activity, 0, floatlayerDatalist);
		this.activity = activity;
		// The queue is shared across the app; the ImageLoader and its BitmapCache belong to this
		// adapter instance.
		mQueue = MainApplication.queue;
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final InstalledGameData floatlayerData = getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.float_layer_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Padding is reset to zero on every bind, for new and recycled rows alike.
		convertView.setPadding(0, 0, 0, 0);

		// HONEYCOMB_MR2 is API 13, so the Volley path covers API 14 and up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (floatlayerData.getImageUrl() == null) {
				viewHolder.getImgFloatIconimg().setImageDrawable(floatlayerData.getIcon());
			} else {
				// The same default_image drawable is both the placeholder while loading and the
				// image shown on error.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.getImgFloatIconimg(), R.drawable.default_image, R.drawable.default_image);
				imageLoader.get(floatlayerData.getImageUrl(), listener);
			}
		} else {
			if (floatlayerData.getImageUrl() == null) {
				viewHolder.getImgFloatIconimg().setImageDrawable(floatlayerData.getIcon());
			} else {
				new ShutterbugManager(activity).download(floatlayerData.getImageUrl(), viewHolder.getImgFloatIconimg());
			}

		}
		viewHolder.getTvFloatNameTv().setText(floatlayerData.getName());
		SwitchButton btnSetFloat = viewHolder.getBtnFloatSet();

		// getFlag() must not return null, or equals throws. Only the exact string "true" shows
		// the switch as checked.
		String flag = floatlayerData.getFlag();
		// Clearing the old listener first stops setChecked from firing the listener of the item
		// this recycled row showed before, which would write that item's package to the database.
		btnSetFloat.setOnCheckedChangeListener(null);
		btnSetFloat.setChecked(flag.equals("true"));

		// The listener captures this position's item, so it is registered again on each bind.
		btnSetFloat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							InstalledGameDao.getInstance(getContext())
									.updateFloatlayerData(
											floatlayerData.getPackageName(),
											"true");
						} else {
							InstalledGameDao.getInstance(getContext())
									.updateFloatlayerData(
											floatlayerData.getPackageName(),
											"false");
						}
					}

				});

		return convertView;

	}

	private class ViewHolder {
		private final View view;
		private ImageView imgFloatIconimg;
		private TextView tvFloatNameTv;
		private SwitchButton btnFloatSet;

		public ViewHolder(View view) {
			this.view = view;
		}

		/**
		 * Each getter returns its field when set and otherwise finds the view in the row by id.
		 */
		public ImageView getImgFloatIconimg() {
			return imgFloatIconimg == null ? (ImageView) view.findViewById(R.id.float_layer_icon_img) : imgFloatIconimg;
		}

		public TextView getTvFloatNameTv() {
			return tvFloatNameTv == null ? (TextView) view.findViewById(R.id.float_layer_name_tv) : tvFloatNameTv;
		}

		public SwitchButton getBtnFloatSet() {
			return btnFloatSet == null ? (SwitchButton) view.findViewById(R.id.float_layer_open_btn) : btnFloatSet;
		}
	}
}
