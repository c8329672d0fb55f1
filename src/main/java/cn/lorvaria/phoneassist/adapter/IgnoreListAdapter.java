/*
 * Shows apps whose updates the user chose to ignore and lets them be un-ignored. Each row takes
 * the installed icon, label and version from the PackageInfo and the new version and size from the
 * AppItemData, with views reused through a holder kept in the tag. toggleMenu opens one row's menu
 * at a time and records its position and visibility, which getView applies when rows are rebound.
 * The cancel button moves the entry back to the static update lists in MainPage_New and
 * LorvaRiaUpdateActivity, deletes its IgnoreUpdateData row by package name on a background thread,
 * and closes the activity once nothing is pending.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainPage_New;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class IgnoreListAdapter extends BaseAdapter{
	
	private final Activity activity;
	private final List<UpdateAppListItemData> items;

	/**
	 * Row whose menu was last toggled; toggleMenu reads its holder to close that menu when another
	 * row is picked.
	 */
	private View selectedView;
	private int selectedPosition = 0;	// 选中的位置
	/**
	 * Visibility of the menu in row selectedPosition; every other row is drawn with its menu
	 * hidden.
	 */
	private int menuVisibility = View.GONE;
	private DbUtils dbUtils;

	public IgnoreListAdapter(Activity activity, List<UpdateAppListItemData> items) {
		this.activity = activity;
		this.items = items;
		// Database opened once per adapter and used from the worker thread started by the cancel
		// button.
		this.dbUtils = DbUtils.create(this.activity, ImageLoadUtils.dbName);
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of indexing into it.
		if (items != null && items.size() != 0) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final AppViewHolder appViewHolder;
		final PackageInfo packageInfo = items.get(position).getPackageInfo();
		final AppItemData data = items.get(position).getData();
		// 如果viewHolder为空,证明没有回收View
		if (convertView != null && convertView.getTag() != null) {
			// A recycled row brings its holder in the tag, so the views cached in it are reused.
			appViewHolder = (AppViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(activity, R.layout.app_ignored_list_item_view, null);
			appViewHolder = new AppViewHolder(convertView);
			appViewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.menu);
			convertView.setTag(appViewHolder);
		}
		// Recycled rows may carry an open menu from another position, so every row sets visibility
		// here; only the selected position keeps the stored state.
		if (selectedPosition == position) {
			appViewHolder.menuLayout.setVisibility(menuVisibility);
		} else {
			appViewHolder.menuLayout.setVisibility(View.GONE);
		}
		// 应用的图标
		Drawable icon = packageInfo.applicationInfo.loadIcon(activity.getPackageManager());
		appViewHolder.getIconView().setImageDrawable(icon);

		// 应用的名字
		String applicationNameLabel = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
		appViewHolder.getNameView().setText(applicationNameLabel);
		appViewHolder.getNewVersionView().setText("V"+data.getVersions());

		// 应用的版本
		String versionName = packageInfo.versionName;
		appViewHolder.getVersionView().setText("版本：\tV "+versionName+"-");
		// 应用大小
		appViewHolder.getSizeView().setText("大小:"+data.getSize()+"M");

		appViewHolder.getDetailLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				// issoft is true only when neither isKa() nor isZt() holds and getZq() returns the
				// string "true".
				bundle.putBoolean("issoft", !(data.isKa() || data.isZt()) && data.getZq().equals("true"));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		appViewHolder.getCancelButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is read at click time from the position captured when the row was
				// bound.
				MainPage_New.updateApps.add(items.get(position));
				LorvaRiaUpdateActivity.updateItems.add(items.get(position));
				MainPage_New.pendingUpdates.remove(items.get(position));
				notifyDataSetChanged();
				// Once the last pending update is un-ignored the screen has nothing left to show,
				// so the activity finishes.
				if (MainPage_New.pendingUpdates.size() == 0) {
					activity.finish();
				}
				// The database delete runs off the UI thread; a failure is only printed, and the
				// lists already changed stay as they are.
				new Thread() {
					public void run() {
						try {
							dbUtils.delete(IgnoreUpdateData.class, WhereBuilder.b("appkey", "=", packageInfo.packageName));
						} catch (DbException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		return convertView;
	}

	public void toggleMenu(View view, int position) {
		// 判断用户点击的不是同一个item. 关闭原先的View
		if (selectedView != null && selectedPosition != position) {
			AppViewHolder lastViewHolder = (AppViewHolder) selectedView.getTag();
			if (lastViewHolder.menuLayout.getVisibility() == View.VISIBLE) {
				lastViewHolder.menuLayout.setVisibility(View.GONE);
				menuVisibility = View.GONE;
			}
		}

		selectedPosition = position; // 记录用户选的position
		selectedView = view;
		AppViewHolder viewHolder = (AppViewHolder) view.getTag();
		// Only VISIBLE and GONE are handled, so a menu left INVISIBLE is not changed.
		switch (viewHolder.menuLayout.getVisibility()) {
		case View.VISIBLE:
			viewHolder.menuLayout.setVisibility(View.GONE);
			menuVisibility = View.GONE;
			break;
		case View.GONE:
			viewHolder.menuLayout.setVisibility(View.VISIBLE);
			menuVisibility = View.VISIBLE;
			break;
		}
	}

	/**
	 * Finds each child view on first use and keeps it, so a recycled row does not search its view
	 * tree again.
	 */
	class AppViewHolder {

		private final View rootView; // 行View
		private ImageView iconView; // 应用图标
		private TextView nameView; // 应用名字
		private TextView versionView; // 应用版本
		private TextView newVersionView; // 应用最新版本
		private TextView sizeView; // 应用大小
		private Button cancelButton; // 取消忽略按钮
		private RelativeLayout detailLayout;
		RelativeLayout menuLayout;

		public RelativeLayout getDetailLayout() {
			if (detailLayout == null) {
				detailLayout = (RelativeLayout) rootView.findViewById(R.id.rel_detail);
			}
			return detailLayout;
		}

		public TextView getNewVersionView() {
			if (newVersionView == null) {
				newVersionView = (TextView) rootView.findViewById(R.id.app_new_version);
			}
			return newVersionView;
		}

		public TextView getSizeView() {
			if (sizeView == null) {
				sizeView = (TextView) rootView.findViewById(R.id.appsize);
			}
			return sizeView;
		}

		public AppViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public ImageView getIconView() {
			if (iconView == null) {
				iconView = (ImageView) rootView.findViewById(R.id.app_ico_img);
			}
			return iconView;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) rootView.findViewById(R.id.app_name_text);
			}
			return nameView;
		}

		public TextView getVersionView() {
			if (versionView == null) {
				versionView = (TextView) rootView.findViewById(R.id.app_version_text);
			}
			return versionView;
		}
		public Button getCancelButton() {
			// Unlike the other getters, the button is looked up on every call.
			cancelButton = (Button) rootView.findViewById(R.id.cancel_ignore_btn);
			return cancelButton;
		}
	}

}
