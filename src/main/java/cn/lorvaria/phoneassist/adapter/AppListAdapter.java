package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of the older game lists: icon, name, type and size, and one download button that shows the
 * item's state (0 none, DownloadDb's mission states, 4 downloaded, 7 installed). A tap on "download"
 * asks the server for the game's detail and hands its link to the download manager.
 */
public class AppListAdapter extends ArrayAdapter<AppListItemData> {
	private final Activity activity;
	private final ImageLoader imageLoader = new ImageLoader(MainApplication.requestQueue, new BitmapCache2());

	public AppListAdapter(Activity activity, List<AppListItemData> items, AbsListView listView) {
		super(activity, 0, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.app_list_item, parent, false);
			row.setTag(new GameListViewCache(row));
		}
		GameListViewCache cache = (GameListViewCache) row.getTag();
		final AppListItemData item = getItem(position);
		cache.getGameName().setText(item.getName());
		cache.getGameType().setText(item.getTypename());
		cache.getGameSize().setText(item.getSize() + "M");
		cache.getImgGameItemIcon().setImageResource(R.drawable.default_image);
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
			imageLoader.get(item.getImageUrl(), ImageLoader.getImageListener(cache.getImgGameItemIcon(),
					R.drawable.default_image, R.drawable.default_image));
		}
		Button[] buttons = { cache.getBtnDownLoad(), cache.getBtnPause(), (Button) cache.getBtnZanting(),
				cache.getBtnInstall(), cache.getBtnStart(), cache.getBtnWait() };
		int shown = item.getState() == DownloadDb.DOWNLOADING ? 1 : item.getState() == DownloadDb.PAUSED ? 2
				: item.getState() == 4 ? 3 : item.getState() == 7 ? 4 : item.getState() == DownloadDb.WAITING ? 5 : 0;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(i == shown ? View.VISIBLE : View.GONE);
		}
		cache.getBtnDownLoad().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(item);
			}
		});
		return row;
	}

	/**
	 * The game's detail carries its download link; the download manager then downloads the apk.
	 */
	void startDownload(final AppListItemData item) {
		item.setState(DownloadDb.WAITING);
		notifyDataSetChanged();
		String url = NetAddress.getAppdetail(new String[][] { { "aid", "" + item.getId() } });
		MainApplication.requestQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppItemData app = new Gson().fromJson(response.toString(), AppItemData.class);
				try {
					DownloadService.getDownloadManager(activity).addNewDownload(app.getWlink(), app.getTitle(),
							DownloadManagerActivity.downloadDir + app.getTitle() + ".apk", true, false, null,
							app.getDid(), app);
				} catch (Exception e) {
					downloadFailed(item);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				downloadFailed(item);
			}
		}));
	}

	private void downloadFailed(AppListItemData item) {
		item.setState(0);
		notifyDataSetChanged();
		Toast.makeText(activity, R.string.i12_download_failed, Toast.LENGTH_SHORT).show();
	}
}
