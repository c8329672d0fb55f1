/*
 * Binds the downloads in progress to rows that show each download's name, icon, size and progress,
 * with a button that pauses, resumes or installs it and a menu to delete it or open its detail
 * page. getView reads the DownloadManager's live record for each row and points the running
 * download's callback at a DowningRequestCallBack of this adapter, with the current row holder as
 * a weak user tag, so progress events refresh only the row still showing that download. Clicks
 * change the download through the manager and then redraw the list.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.view.PercentRelativeLayout;

import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

/**
 * 下载管理页中正在下载的列表：每行显示进度，按钮暂停或继续该下载；菜单中可删除下载或打开详情。
 */
public class GameDowningAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadInfo> list;
	/**
	 * Folder of the downloaded files, read once when the class loads; a download's file is
	 * downPath + fileName + ".apk" in delete, the button and onSuccess.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();
	private DownloadManager downloadManager;

	public GameDowningAdapter(Context context, List<DownloadInfo> list, ListView listview) {
		this.context = context;
		this.list = list;
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null when there is no list or when the entry itself is null.
		return (list == null || list.get(position) == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// the manager's own record, which the running download updates
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(list.get(position).getDid());
		// When the manager holds no record with this did, the row shows the list's stored copy
		// instead.
		if (downloadInfo == null) {
			downloadInfo = list.get(position);
		}
		DowningItemViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lorvaria_activity_downing_item, null);
			holder = new DowningItemViewHolder(downloadInfo);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (DowningItemViewHolder) convertView.getTag();
			// A recycled row gets the new record, so its clicks and refresh act on the download
			// now shown.
			holder.downloadInfo = downloadInfo;
		}
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {
			// route the running download's events to this adapter and the current row
			RequestCallBack<File> callBack = handler.getRequestCallBack();
			if (callBack instanceof DownloadManager.DelegatingCallBack) {
				DownloadManager.DelegatingCallBack delegatingCallBack = (DownloadManager.DelegatingCallBack) callBack;
				// Replaces the forwarded callback unless it is already a DowningRequestCallBack of
				// this adapter, so a callback set by another adapter or screen stops receiving
				// this download's events.
				if (!(delegatingCallBack.getCallBack() instanceof DowningRequestCallBack)
						|| ((DowningRequestCallBack) delegatingCallBack.getCallBack()).getAdapter() != this) {
					delegatingCallBack.setCallBack(new DowningRequestCallBack(downloadInfo));
				}
			}
			// The tag is renewed on each bind because rows are recycled; holding it weakly leaves
			// the holder free to be collected.
			callBack.setUserTag(new WeakReference<DowningItemViewHolder>(holder));
		}
		holder.refresh();
		return convertView;
	}

	private class DowningItemViewHolder {
		@ViewInject(R.id.lorvaria_downing_appname)
		TextView txttitle;
		@ViewInject(R.id.lorvaria_dowing_size)
		TextView downloadsize;
		@ViewInject(R.id.lorvaria_downing_progress)
		ProgressBar progressBar;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;
		@ViewInject(R.id.lorvaria_downing_icon)
		ImageView icon;
		@ViewInject(R.id.menu_item)
		LinearLayout menu_item;
		@ViewInject(R.id.menu_delete)
		RelativeLayout menu_delete;
		@ViewInject(R.id.menu_detail)
		RelativeLayout menu_detail;
		@ViewInject(R.id.show_menu)
		PercentRelativeLayout show_menu;
		private DownloadInfo downloadInfo;

		public DowningItemViewHolder(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			loaddownlisten(downloadInfo);
		}

		@OnClick(R.id.show_menu)
		public void showMenu(View view) {
			// The menu's open state is stored on the record (1 open, 0 closed) so that refresh
			// restores it after the row is recycled.
			if (menu_item.getVisibility() == View.VISIBLE) {
				menu_item.setVisibility(View.GONE);
				downloadInfo.setPosition(0);
			} else {
				menu_item.setVisibility(View.VISIBLE);
				downloadInfo.setPosition(1);
			}
		}

		@OnClick(R.id.menu_delete)
		public void delete(View view) {
			try {
				// Removes the partial file, then the list entry, then the manager's record, before
				// redrawing.
				File file = new File(downPath + downloadInfo.getFileName() + ".apk");
				if (file.exists()) {
					file.delete();
				}
				remove(list, downloadInfo);
				downloadManager.removeDownload(downloadInfo);
				notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		@OnClick(R.id.menu_detail)
		public void detail(View view) {
			Intent intent = new Intent(context, LorvaRiaAppDetailActivity.class);
			Bundle bundle = new Bundle();
			// Rebuilds the game's list data from the download record and passes it under "data",
			// so the detail page opens for this game.
			AppItemData app = new AppItemData();
			app.setTitle(downloadInfo.getFileName());
			app.setAppkey(downloadInfo.getAppkey());
			app.setDid(downloadInfo.getDid());
			app.setIcon(downloadInfo.getIcon());
			app.setTypename(downloadInfo.getTypename());
			app.setZq(downloadInfo.getZq());
			app.setImgurls(downloadInfo.getImgUrl());
			app.setWlink(downloadInfo.getDownloadUrl());
			app.setId(downloadInfo.getAppid());
			app.setRank(downloadInfo.getRank());
			bundle.putSerializable("data", app);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

		public void refresh() {
			if (downloadInfo.getFileName() != null) {
				txttitle.setText(downloadInfo.getFileName());
			}
			menu_item.setVisibility(downloadInfo.getPosition() == 0 ? View.GONE : View.VISIBLE);
			if (!TextUtils.isEmpty(downloadInfo.getIcon())) {
				ImageLoadUtils.loadImage(icon, downloadInfo.getIcon(), context);
			}
			if (downloadInfo.getFileLength() > 0) {
				// Shown only once the length is known; for example, 5,767,168 bytes done of
				// 11,534,336 gives "5.5M/" followed by getSize() and "M", and a progress of
				// 5,767,168 * 100 / 11,534,336 = 50.
				BigDecimal b = new BigDecimal(downloadInfo.getProgress() / 1024.0 / 1024.0);
				double curS = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				downloadsize.setText(curS + "M/" + downloadInfo.getSize() + "M");
				progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
			} else {
				progressBar.setProgress(0);
			}
			// While a handler exists, the label names the state and a click stops the download;
			// with no handler the download is not running, so each of these states offers to
			// continue.
			switch (downloadInfo.getState()) {
			case WAITING:
				stopBtn.setText(downloadInfo.getHandler() == null ? "继续" : "等待");
				break;
			case STARTED:
				stopBtn.setText(downloadInfo.getHandler() == null ? "继续" : "准备");
				break;
			case LOADING:
				stopBtn.setText(downloadInfo.getHandler() == null ? "继续" : "暂停");
				break;
			case CANCELLED:
			case FAILURE:
				stopBtn.setText("继续");
				break;
			case SUCCESS:
				stopBtn.setText("安装");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes the entry with the download's did: the download page's lists hold stored copies, not
	 * the manager's records.
	 */
	static void remove(List<DownloadInfo> list, DownloadInfo info) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDid() == info.getDid()) {
				// Only the first entry with that did is removed.
				list.remove(i);
				return;
			}
		}
	}

	/**
	 * 按钮点击：进行中的下载暂停；已暂停或失败的下载从已下载的部分继续，本地没有文件时删除该下载；已完成的安装。
	 */
	private void loaddownlisten(DownloadInfo downloadInfo) {
		File file = new File(downPath + downloadInfo.getFileName() + ".apk");
		HttpHandler.State state = downloadInfo.getState();
		try {
			// The checks run in order: a finished download installs, a running one stops, a
			// stopped one with its file on disk resumes, and one whose file is gone is dropped.
			if (state == HttpHandler.State.SUCCESS) {
				PackageUtils.installNormal(context, file.getAbsolutePath());
			} else if (downloadInfo.getHandler() != null && (state == HttpHandler.State.WAITING
					|| state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING)) {
				downloadManager.stopDownload(downloadInfo);
			} else if (file.exists()) {
				// Without a network the resume is skipped, and only the redraw below happens.
				if (NetworkChecker.isAvailable()) {
					downloadManager.resumeDownload(downloadInfo, new DowningRequestCallBack(downloadInfo));
				}
			} else {
				remove(list, downloadInfo);
				downloadManager.removeDownload(downloadInfo);
				ToastUtils.show(context, "此文件已经不存在");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Redraws after every branch so the button label follows the new state.
		notifyDataSetChanged();
	}

	private class DowningRequestCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;

		public DowningRequestCallBack(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		private GameDowningAdapter getAdapter() {
			return GameDowningAdapter.this;
		}

		private void refreshListItem() {
			// Stays null until getView tags the running download's callback, and until then no row
			// is refreshed.
			if (userTag == null) {
				return;
			}
			DowningItemViewHolder holder = ((WeakReference<DowningItemViewHolder>) userTag).get();
			// Skips the refresh when the holder has since been rebound to another download.
			if (holder != null && holder.downloadInfo == downloadInfo) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
			// The start also redraws the whole list, not just this row.
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// A finished download leaves this list, and its file is handed to the installer right
			// away.
			remove(list, downloadInfo);
			notifyDataSetChanged();
			PackageUtils.installNormal(context, downPath + downloadInfo.getFileName() + ".apk");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The toast is chosen by substrings of the failure message, and then the row is
			// refreshed.
			if (msg.contains("SocketTimeout")) {
				ToastUtils.show(context, "网络连接超时，请重新下载");
			} else if (msg.contains("Unable to resolve host ")) {
				ToastUtils.show(context, "网络连接慢，请检查网络后重试");
			} else {
				ToastUtils.show(context, "下载失败请重新尝试");
			}
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
