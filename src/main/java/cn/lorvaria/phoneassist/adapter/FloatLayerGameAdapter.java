/*
 * Binds one list row per installed game, showing its icon, its name and a switch that stores the
 * game's floating-layer flag per package through InstalledGameDao. getView reuses rows through a
 * view holder kept in the row's tag. It uses the game's local drawable when there is no image URL.
 * Otherwise it loads the image remotely, through the Volley ImageLoader on newer API levels and
 * through ImageCache on older ones. The switch listener is rebuilt on every bind, and the
 * currentGame given at construction is compared with each switched-off row so that switching off
 * that game's own entry shows a toast.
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
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class FloatLayerGameAdapter extends ArrayAdapter<InstalledGameData> {

	/**
	 * 请求队列
	 */
	private final RequestQueue requestQueue = MainApplication.requestQueue;
	/**
	 * 图片加载
	 */
	private final ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache2());
	/**
	 * 当前游戏
	 */
	private final InstalledGameData currentGame;

	public FloatLayerGameAdapter(Context context, int resource, List<InstalledGameData> objects, InstalledGameData currentGame) {
		super(context, resource, objects);
		this.currentGame = currentGame;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final InstalledGameData game = getItem(position);
		FloatLayerViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the layout_ attributes on the item's root are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.float_layer_item, null);
			viewHolder = new FloatLayerViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FloatLayerViewHolder) convertView.getTag();
		}
		// The icon tag is set each time a row is bound. The checks below load a
		// remote image only while that tag equals the current game's image URL.
		viewHolder.getIconView().setTag(game.getImageUrl());

		convertView.setPadding(0, 0, 0, 0);

		// HONEYCOMB_MR2 is API 13, so the Volley path runs on API 14 and above, and older devices
		// fall through to ImageCache.display.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			if (game.getImageUrl() == null) {
				viewHolder.getIconView().setImageDrawable(game.getIcon());
			} else if (viewHolder.getIconView().getTag().equals(game.getImageUrl())) {
				// getImageListener shows default_image both while the request is pending and when
				// it fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.getIconView(), R.drawable.default_image, R.drawable.default_image);
				imageLoader.get(game.getImageUrl(), listener);
			}
		} else {
			if (game.getImageUrl() == null) {
				viewHolder.getIconView().setImageDrawable(game.getIcon());
			} else if (viewHolder.getIconView().getTag().equals(game.getImageUrl())) {
				new ImageCache(getContext()).display(game.getImageUrl(), viewHolder.getIconView());
			}
		}

		viewHolder.getNameView().setText(game.getName());
		// The listener is detached before setChecked. Without that, restoring a recycled switch's
		// state would fire the previous row's listener and write that row's package flag to the
		// database.
		SwitchButton button = viewHolder.getSwitchButton();
		// Only the string "true" checks the switch; any other value unchecks it.
		// getFlag() must not return null.
		button.setOnCheckedChangeListener(null);
		button.setChecked(game.getFlag().equals("true"));
		// Each listener captures this row's game, and each toggle writes "true" or "false" for its
		// package name.
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					InstalledGameDao.getInstance(getContext()).updateFloatFlag(game.getPackageName(), "true");
				} else {
					InstalledGameDao.getInstance(getContext()).updateFloatFlag(game.getPackageName(), "false");
					// currentGame must be non-null. Turning off its own entry also shows a toast.
					if (currentGame.getPackageName().equals(game.getPackageName())) {
						Toast.makeText(getContext(), "关闭了当前游戏的浮窗", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Each getter returns its field when the field is set. Otherwise it looks the view up in
	 * itemView by id without storing it, so such calls search the row's view tree again.
	 */
	private class FloatLayerViewHolder {

		private ImageView iconView;
		private TextView nameView;
		private SwitchButton switchButton;
		private final View itemView;

		public FloatLayerViewHolder(View item) {
			this.itemView = item;
		}

		public ImageView getIconView() {
			return iconView == null ? (ImageView) itemView.findViewById(R.id.float_layer_icon_img) : iconView;
		}

		public TextView getNameView() {
			return nameView == null ? (TextView) itemView.findViewById(R.id.float_layer_name_tv) : nameView;
		}

		public SwitchButton getSwitchButton() {
			return switchButton == null ? (SwitchButton) itemView.findViewById(R.id.float_layer_open_btn) : switchButton;
		}
	}
}
