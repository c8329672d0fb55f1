/*
 * Lists apps with pending updates that were set aside, showing each app's installed icon, label
 * and version next to the new version and size. changeImageVisable toggles a row's hidden menu,
 * and getView restores only the last toggled row's state. The cancel button moves the item from
 * MainPage_New.pendingUpdates into MainPage_New.updateApps and LorvaRiaUpdateActivity.updateItems,
 * then refreshes the list. It closes the activity once pendingUpdates is empty and deletes the
 * IgnoreUpdateData row on a background thread. These static collections and the DbUtils database
 * named ContentDB.DNNAME are state shared with other classes.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.ContentDB;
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

public class AppignoredListAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<UpdateAppListItemData> dataList;
	private DbUtils db;

	public AppignoredListAdapter(Activity activity,
			List<UpdateAppListItemData> dataList) {

		this.activity = activity;
		this.dataList = dataList;
		// Opens the xUtils database file named by ContentDB.DNNAME.
		db = DbUtils.create(activity, ContentDB.DNNAME);
	}

	@Override
	public int getCount() {

		return dataList != null ? dataList.size() : 0;
	}

	@Override
    public Object getItem(int position) {

		return (dataList == null || dataList.size() == 0) ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * These three fields record the last row whose menu was toggled. Until a toggle happens,
	 * position 0 is restored with GONE, the same as every other row.
	 */
	private View mLastView;
	private int mLastPosition = 0;
	private int mLastVisibility;
	{
		mLastVisibility = View.GONE;
	}

	/**
	 * First collapses the previous row's menu if that row is at a different position and open.
	 * Then it records this row and flips its menu between GONE and VISIBLE, saving the result for
	 * getView. Example: toggle row 2, then row 5: row 2 closes, row 5 opens and mLastPosition
	 * becomes 5; toggling row 5 again closes it. The view's tag must be a CancelRowViewCache from
	 * this adapter with relMenu set.
	 */
	public void changeImageVisable(View view, int position) {
		if (mLastView != null) {
			// hide the menu of the previously toggled row
			if (mLastPosition != position) {
				CancelRowViewCache holder = (CancelRowViewCache) mLastView
						.getTag();
				int state = holder.relMenu.getVisibility();
				switch (state) {
				case View.GONE:
					break;
				case View.VISIBLE:
					holder.relMenu.setVisibility(View.GONE);
					mLastVisibility = View.GONE;
					break;
				default:
					break;
				}
			}
		}

		mLastPosition = position;
		mLastView = view;
		CancelRowViewCache holder = (CancelRowViewCache) view.getTag();

		int state = holder.relMenu.getVisibility();
		switch (state) {
		// INVISIBLE, or any state other than GONE and VISIBLE, falls to default and is left
		// unchanged, along with mLastVisibility.
		case View.GONE:
			holder.relMenu.setVisibility(View.VISIBLE);
			mLastVisibility = View.VISIBLE;
			break;
		case View.VISIBLE:
			holder.relMenu.setVisibility(View.GONE);
			mLastVisibility = View.GONE;

			break;
		default:
			break;
		}
	}

	/**
	 * Row holder. relMenu is a package-visible field that getView sets right after inflation; the
	 * other views are looked up lazily.
	 */
	class CancelRowViewCache {

		private final View rowView;
		private ImageView icoImgView;
		private TextView nameTextView;
		private TextView verTextView;
		private TextView appSizeTextView;
		private TextView newVersion;
		private Button cancelIgnoreBtn;
		private RelativeLayout rel_detail;
		RelativeLayout relMenu;

		public RelativeLayout getDetail() {
			if (rel_detail == null) {
				rel_detail = (RelativeLayout) rowView
						.findViewById(R.id.rel_detail);
			}
			return rel_detail;
		}

		public TextView getNewVersion() {
			if (newVersion == null) {
				newVersion = (TextView) rowView
						.findViewById(R.id.app_new_version);
			}
			return newVersion;
		}

		public TextView getAppSize() {
			if (appSizeTextView == null) {
				appSizeTextView = (TextView) rowView.findViewById(R.id.appsize);
			}
			return appSizeTextView;
		}

		public CancelRowViewCache(View rowView) {
			this.rowView = rowView;
		}

		public ImageView getIcoImgView() {
			if (icoImgView == null) {
				icoImgView = (ImageView) rowView.findViewById(R.id.app_ico_img);
			}
			return icoImgView;
		}

		public TextView getNameTextView() {
			if (nameTextView == null) {
				nameTextView = (TextView) rowView
						.findViewById(R.id.app_name_text);
			}
			return nameTextView;
		}

		public TextView getVerTextView() {
			if (verTextView == null) {
				verTextView = (TextView) rowView
						.findViewById(R.id.app_version_text);
			}
			return verTextView;
		}

		/**
		 * Unlike the other getters, this one looks the button up on every call instead of storing
		 * it.
		 */
		public Button getIgnoreBtn() {
			cancelIgnoreBtn = (Button) rowView
					.findViewById(R.id.cancel_ignore_btn);
			return cancelIgnoreBtn;

		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final int index = position;
		// Captured as final so the delete thread uses the package name of the row bound here.
		final PackageInfo appPackageInfo = dataList.get(position)
				.getPackageInfo();
		AppItemData rowData = dataList.get(position).getData();
		CancelRowViewCache cacheAppRowView;

		if (rowView == null || rowView.getTag() == null) {
			rowView = View.inflate(activity, R.layout.app_ignored_list_item_view, null);
			cacheAppRowView = new CancelRowViewCache(rowView);
			// Set at once because changeImageVisable and the visibility code below read relMenu
			// directly; it has no lazy getter.
			cacheAppRowView.relMenu = (RelativeLayout) rowView
					.findViewById(R.id.menu);
			rowView.setTag(cacheAppRowView);
		} else {
			cacheAppRowView = (CancelRowViewCache) rowView.getTag();
		}
		// Only the last toggled position keeps its saved visibility, and other rows are hidden.
		// This holds for every position, so recycled rows never keep a stale menu state.
		if (mLastPosition == position) {
			cacheAppRowView.relMenu.setVisibility(mLastVisibility);
		} else {
			cacheAppRowView.relMenu.setVisibility(View.GONE);
		}

		// Icon and label come from the installed package's ApplicationInfo. The new version and
		// size come from the row's AppItemData.
		cacheAppRowView.getIcoImgView().setImageDrawable(
				appPackageInfo.applicationInfo.loadIcon(activity
						.getPackageManager()));
		cacheAppRowView.getNameTextView().setText(
				appPackageInfo.applicationInfo.loadLabel(
						activity.getPackageManager()).toString());
		cacheAppRowView.getNewVersion().setText("V" + rowData.getVersions());
		cacheAppRowView.getVerTextView().setText(
				("版本：" + "\t" + "V ") + appPackageInfo.versionName + "-");
		// The size is printed as stored, followed by "M"; for example, 12.5 shows as "大小:12.5M".
		cacheAppRowView.getAppSize().setText("大小:"+rowData.getSize()+"M");
		// An empty listener still makes the detail area clickable, so taps on it are consumed and
		// do nothing.
		cacheAppRowView.getDetail().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		cacheAppRowView.getIgnoreBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// index is the position captured at bind time, so each dataList.get(index)
						// reads whatever item sits at that index when the click happens.
						MainPage_New.updateApps.add(dataList.get(index));
						LorvaRiaUpdateActivity.updateItems
								.add(dataList.get(index));
						MainPage_New.pendingUpdates.remove(dataList.get(index));
						notifyDataSetChanged();
						// The activity finishes once no pending updates remain; the database
						// delete below still starts afterwards.
						if (MainPage_New.pendingUpdates.size() == 0) {
							activity.finish();
						}
						// The delete runs on a new thread. A DbException is only printed, so on
						// failure the in-memory lists have already changed but the row remains in
						// the database.
						new Thread() {
							@Override
							public void run() {
								try {
									// Removes every IgnoreUpdateData row whose appkey equals this
									// package name.
									db.delete(
											IgnoreUpdateData.class,
											WhereBuilder
													.b("appkey", "=",
															appPackageInfo.packageName));
								} catch (DbException e) {

									e.printStackTrace();
								}
							}
						}.start();

					}
				});
		return rowView;
	}
}
