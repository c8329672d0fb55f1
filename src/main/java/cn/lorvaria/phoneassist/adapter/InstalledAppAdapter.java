/*
 * Lists installed packages with each one's icon, label, version name and APK file size, plus an
 * uninstall button. The button records its row position in the static clickedPosition and then
 * asks ApkInstaller to uninstall that package. The view holder looks up most of its views once per
 * row and keeps them.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;

import java.io.File;
import java.util.List;

public class InstalledAppAdapter extends ArrayAdapter<PackageInfo> {

	/**
	 * Static, so it is shared by every instance and holds the position from the most recent
	 * uninstall click until the next one.
	 */
	public static int clickedPosition;// 点击卸载按钮的位置

	private final Context context;

	public InstalledAppAdapter(Activity activity, List<PackageInfo> objects) {
		super(activity, 0, objects);
		this.context = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PackageInfo packageInfo = getItem(position);
		InstalledAppViewHolder viewHolder = null;

		if (convertView == null) {
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.installed_app_list_item_view, null);
			viewHolder = new InstalledAppViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InstalledAppViewHolder) convertView.getTag();
		}
		// 图标
		viewHolder.getIconView().setImageDrawable(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
		// 大小
		File app = new File(packageInfo.applicationInfo.publicSourceDir);
		// File.length gives the APK size in bytes, and it returns 0 when the file cannot be read.
		long size = app.length();
		// Integer division truncates: 5,500,000 bytes shows "5M", 3,000 bytes shows "2KB", and
		// exactly 1,048,576 bytes fails the first test and shows "1024KB".
		if (size > 1024 * 1024) {
			viewHolder.getSizeView().setText((size / 1024 / 1024) + "M");
		} else if (size > 1024) {
			viewHolder.getSizeView().setText((size / 1024) + "KB");
		} else if (size < 1024) {
			viewHolder.getSizeView().setText(size + "B");
		}
		// 名称
		viewHolder.getNameView().setText(packageInfo.applicationInfo.loadLabel(getContext().getPackageManager()).toString());
		// 版本
		viewHolder.getVersionView().setText("V" + packageInfo.versionName);

		viewHolder.getUninstallButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured when this row was bound, and it is stored before
				// the uninstall request is made.
				clickedPosition = position;
				ApkInstaller.uninstallApp(packageInfo.packageName);
			}
		});

		return convertView;
	}

	public class InstalledAppViewHolder {

		private ImageView iconView;
		private TextView nameView;
		private TextView versionView;
		private TextView sizeView;
		private Button uninstallButton;

		private final View itemView;

		public InstalledAppViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * The icon, name, version and size getters each look up their view on first use and keep
		 * it. getUninstallButton repeats its lookup on every call.
		 */
		public ImageView getIconView() {
			if (null == iconView) {
				iconView = (ImageView) itemView.findViewById(R.id.app_ico_img);
			}
			return iconView;
		}

		public TextView getNameView() {
			if (null == nameView) {
				nameView = (TextView) itemView.findViewById(R.id.app_name_text);
			}
			return nameView;
		}

		public TextView getVersionView() {
			if (null == versionView) {
				versionView = (TextView) itemView.findViewById(R.id.app_version_text);
			}
			return versionView;
		}

		public TextView getSizeView() {
			if (null == sizeView) {
				sizeView = (TextView) itemView.findViewById(R.id.app_size_text);
			}
			return sizeView;
		}

		public Button getUninstallButton() {
			uninstallButton = (Button) itemView.findViewById(R.id.uninstall_app_btn);
			return uninstallButton;
		}
	}
}
