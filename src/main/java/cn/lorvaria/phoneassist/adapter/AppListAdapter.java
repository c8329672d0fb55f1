/*
 * One ArrayAdapter serves two kinds of item, chosen by the constructor: download rows for
 * AppListItemData and selectable cells for PackageInfo. The packages flag routes getView. A
 * download row shows one of six buttons based on its state, and its download button calls
 * startDownload. That method marks the item waiting, requests the game's detail with Volley and
 * queues the APK with the download manager, resetting the row on failure. Package cells share a
 * checked list that taps, setAllChecked and getChecked all work on.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.DownloadManagerActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.RowIcons;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the older game lists: icon, name, type and size, and one download button that shows the
 * item's state (0 none, DownloadDb's mission states, 4 downloaded, 7 installed). A tap on "download"
 * asks the server for the game's detail and hands its link to the download manager.
 * Over installed packages (face sharing's select page) each cell shows the app's icon, name and
 * size, and a tap checks or unchecks it.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class AppListAdapter extends ArrayAdapter<Object> {
	// Fixed at construction and true only for the PackageInfo constructor; getView's branch
	// depends on it.
	private final boolean packages;
	// Used only in package mode, in the order of the taps; contains and remove rely on PackageInfo
	// equality.
	private final List<PackageInfo> checked = new ArrayList<PackageInfo>();
	// Null in package mode, where icons come from the PackageManager instead.
	private final ImageLoader imageLoader;

	public AppListAdapter(Activity activity, List<AppListItemData> items, AbsListView listView) {
		// The raw List cast lets one ArrayAdapter<Object> hold either item type; getView casts
		// items back.
		super(activity, 0, (List) items);
		packages = false;
		imageLoader = new ImageLoader(MainApplication.requestQueue, new BitmapCache2());
	}

	public AppListAdapter(Context context, List<PackageInfo> apps, GridView gridView) {
		super(context, 0, (List) apps);
		packages = true;
		imageLoader = null;
	}

	/** The checked packages, in the order they were checked. */
	public List<PackageInfo> getChecked() {
		// Returns the live list, not a copy, so later taps change what a caller holds.
		return checked;
	}

	public void setAllChecked(boolean all) {
		// Clearing first prevents duplicates, and with all false the result is an empty selection.
		checked.clear();
		if (all) {
			// Adds items in adapter order, so getChecked then follows list order.
			for (int i = 0; i < getCount(); i++) {
				checked.add((PackageInfo) getItem(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (packages) {
			return getPackageView((PackageInfo) getItem(position), convertView, parent);
		}
		View row = convertView;
		// Inflates only for a fresh row; a recycled row reuses the GameListViewCache kept in its
		// tag.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.app_list_item, parent, false);
			row.setTag(new GameListViewCache(row));
		}
		GameListViewCache cache = (GameListViewCache) row.getTag();
		final AppListItemData item = (AppListItemData) getItem(position);
		cache.getGameName().setText(item.getName());
		cache.getGameType().setText(item.getTypename());
		cache.getGameSize().setText(item.getSize() + "M");
		// The default image is set first so a recycled row never shows the previous item's icon.
		cache.getImgGameItemIcon().setImageResource(R.drawable.default_image);
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
			RowIcons.load(imageLoader, cache.getImgGameItemIcon(), item.getImageUrl(), R.drawable.default_image);
		} else {
			// With no URL, the icon keeps the default set above, and RowIcons.cancel is given the
			// view.
			RowIcons.cancel(cache.getImgGameItemIcon());
		}
		// Array order matches the index below: 0 download, 1 pause, 2 getBtnZanting's button, 3
		// install, 4 start, 5 wait.
		Button[] buttons = { cache.getBtnDownLoad(), cache.getBtnPause(), (Button) cache.getBtnZanting(),
				cache.getBtnInstall(), cache.getBtnStart(), cache.getBtnWait() };
		// For example, state 4 shows index 3 and state 7 shows index 4; any unlisted state, 0
		// included, shows the download button.
		int shown = item.getState() == DownloadDb.DOWNLOADING ? 1 : item.getState() == DownloadDb.PAUSED ? 2
				: item.getState() == 4 ? 3 : item.getState() == 7 ? 4 : item.getState() == DownloadDb.WAITING ? 5 : 0;
		// Exactly one of the six buttons is visible per row.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(i == shown ? View.VISIBLE : View.GONE);
		}
		// Replaced on every bind so a recycled row's button targets its current item.
		cache.getBtnDownLoad().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(item);
			}
		});
		return row;
	}

	private View getPackageView(final PackageInfo app, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			// Cells carry no view cache, so each bind looks up its views again.
			cell = LayoutInflater.from(getContext()).inflate(R.layout.face_sharing_select_item, parent, false);
		}
		PackageManager manager = getContext().getPackageManager();
		((ImageView) cell.findViewById(R.id.shareAppIcon)).setImageDrawable(app.applicationInfo.loadIcon(manager));
		((TextView) cell.findViewById(R.id.shareAppName)).setText(app.applicationInfo.loadLabel(manager));
		((TextView) cell.findViewById(R.id.shareAppSize)).setText(String.format("%.2fM", sizeOf(app)));
		((CheckBox) cell.findViewById(R.id.shareAppCheck)).setChecked(checked.contains(app));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the app was absent, so one call both unchecks and
				// detects a new check.
				if (!checked.remove(app)) {
					checked.add(app);
				}
				// The redraw refreshes every box from the list.
				notifyDataSetChanged();
			}
		});
		return cell;
	}

	/** The size of the app's APK in MB. */
	public static float sizeOf(PackageInfo app) {
		String apk = app.applicationInfo.sourceDir;
		// File.length of the installed APK path converted to MB; for example, 15,728,640 bytes
		// gives 15.0.
		return apk == null ? 0 : new File(apk).length() / 1024f / 1024f;
	}

	/**
	 * The game's detail carries its download link; the download manager then downloads the apk.
	 */
	void startDownload(final AppListItemData item) {
		// Marked waiting before the request, so the row at once hides the download button and
		// shows the wait button.
		item.setState(DownloadDb.WAITING);
		notifyDataSetChanged();
		// The item's id goes as the single "aid" query pair.
		String url = NetAddress.getAppdetail(new String[][] { { "aid", "" + item.getId() } });
		MainApplication.requestQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The whole detail JSON is mapped onto AppItemData; wlink supplies the URL and
				// title names the file.
				AppItemData app = new Gson().fromJson(response.toString(), AppItemData.class);
				try {
					// The target path is downloadDir plus the title plus ".apk"; for example,
					// title Foo gives downloadDir + "Foo.apk".
					DownloadService.getDownloadManager(getContext()).addNewDownload(app.getWlink(), app.getTitle(),
							DownloadManagerActivity.downloadDir + app.getTitle() + ".apk", true, false, null,
							app.getDid(), app);
				} catch (Exception e) {
					// Any exception while queuing resets the row the same way a network error
					// does.
					downloadFailed(item);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and server errors take the same reset path as a failed queue.
				downloadFailed(item);
			}
		}));
	}

	private void downloadFailed(AppListItemData item) {
		// State 0 shows the download button again, so the user can retry.
		item.setState(0);
		notifyDataSetChanged();
		Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
	}
}
