/*
 * Shows the same per-game float-layer rows with switches as the plain list, but also takes appMsg,
 * the game the settings are about. Turning that game's switch off shows a toast as well as writing
 * "false" through InstalledGameDao. On each bind the icon's view tag is set to the item's image
 * URL, and an image is loaded only when that tag matches the item's URL.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class FloatLayerSettingAdapter extends ArrayAdapter<InstalledGameData> {
	private final InstalledGameData appMsg;

	/**
	 * These initializers run before the constructor body; the queue is shared across the app,
	 * while the loader and its cache are per adapter.
	 */
	private final RequestQueue mQueue = MainApplication.queue;

	private final ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());

	/**
	 * textViewResourceId goes to ArrayAdapter only; getView inflates float_layer_item itself, so
	 * ArrayAdapter's own row view is never used.
	 */
	public FloatLayerSettingAdapter(Context context, int textViewResourceId, List<InstalledGameData> floatlayerDatalist, InstalledGameData appMsg) {
		super(context, textViewResourceId, floatlayerDatalist);
		this.appMsg = appMsg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final InstalledGameData floatlayerData = getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.float_layer_item, null);

			viewHolder = new ViewHolder(convertView);
			// The icon's tag holds the image URL of the item the row is bound to. It is set
			// at inflation and again whenever the row is reused.
			viewHolder.getImgFloatIconimg().setTag(floatlayerData.getImageUrl());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.getImgFloatIconimg().setTag(floatlayerData.getImageUrl());
		}
		convertView.setPadding(0, 0, 0, 0);

		// HONEYCOMB_MR2 is API 13: API 14 and up load through Volley, older versions through
		// ShutterbugManager.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (floatlayerData.getImageUrl() == null) {
				viewHolder.getImgFloatIconimg().setImageDrawable(floatlayerData.getIcon());
			} else {
				// getTag().equals needs a non-null tag; this branch runs only for a non-null URL,
				// which was just stored as the tag.
				if(viewHolder.getImgFloatIconimg().getTag().equals(floatlayerData.getImageUrl())){
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.getImgFloatIconimg(), R.drawable.default_image, R.drawable.default_image);
					imageLoader.get(floatlayerData.getImageUrl(), listener);
				}
			}
		} else {
			if (floatlayerData.getImageUrl() == null) {
				viewHolder.getImgFloatIconimg().setImageDrawable(floatlayerData.getIcon());
			} else {
				if(viewHolder.getImgFloatIconimg().getTag().equals(floatlayerData.getImageUrl())){
					new ShutterbugManager(getContext()).download(floatlayerData.getImageUrl(), viewHolder.getImgFloatIconimg());
				}
			}
		}
		viewHolder.getTvFloatNameTv().setText(floatlayerData.getName());
		SwitchButton btnSetFloat = viewHolder.getBtnFloatSet();

		String flag = floatlayerData.getFlag();
		// Dropping the previous listener before setChecked keeps a recycled row from writing the
		// flag of the item it showed before.
		btnSetFloat.setOnCheckedChangeListener(null);
		if (flag.equals("true")) {
			btnSetFloat.setChecked(true);
		} else {
			btnSetFloat.setChecked(false);
		}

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
							// appMsg must not be null; the toast, saying the current game's float
							// window was closed, appears only when the switch turned off belongs
							// to the game appMsg describes.
							if(appMsg.getPackageName().equals(floatlayerData.getPackageName())){
								Toast.makeText(getContext(), "关闭了当前游戏的浮窗", Toast.LENGTH_LONG).show();
							}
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
