/*
 * Backs a ListView of downloaded or downloading apps, where each row shows a name, an icon, size
 * progress and an action button whose label follows the download state and whether the app is
 * installed. getView prefers the live DownloadInfo kept by the shared DownloadManager over the
 * list entry and binds it to a recycled DownloadItemViewHolder. It also hooks a running download's
 * callback so progress events redraw that row through a weak reference. Button presses go through
 * loaddownlisten, which pauses, resumes, installs or drops a download by its state, while loaddown
 * only sets labels. The list, the manager and the database handle are shared by every row.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

import com.lidroid.xutils.DbUtils;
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

public class GameDownedAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadInfo> list;
	private ListView listview;
	/**
	 * Every APK path in this adapter is this prefix plus the file name plus ".apk". It is read
	 * once when the class loads and shared by all instances.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();
	private DownloadManager downloadManager;
	private DbUtils db;

	public GameDownedAdapter(Context context, List<DownloadInfo> list, ListView listview) {
		this.context = context;
		this.list = list;
		this.listview = listview;
		// Opened on the download database name; only the SUCCESS branch of loaddownlisten writes
		// through it.
		db = DbUtils.create(context, ImageLoadUtils.dbName);
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty ListView, so getView is never reached with a null list.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list == null || list.get(position) == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View parent, ViewGroup viewGroup) {
		// The manager's record, looked up by did, carries the current state and handler; the list
		// entry is used only when the manager has no record for that did.
		DownloadInfo downloadInfoByid = downloadManager.getDownloadInfoByid(list.get(position).getDid());
		if (downloadInfoByid == null) {
			downloadInfoByid = list.get(position);
		}
		DownloadItemViewHolder mDownloadItemViewHolder;
		// parent is the recycled row. When it is null, a row is inflated, its views are injected
		// by id into a new holder, and the holder is kept in the tag. A recycled row reuses its
		// holder and swaps in this position's info through update.
		if (parent == null) {
			parent = View.inflate(context, R.layout.lorvaria_activity_downed_item, null);
			mDownloadItemViewHolder = new DownloadItemViewHolder(downloadInfoByid, listview, list);
			ViewUtils.inject(mDownloadItemViewHolder, parent);
			parent.setTag(mDownloadItemViewHolder);
			mDownloadItemViewHolder.refresh();
		} else {
			mDownloadItemViewHolder = (DownloadItemViewHolder) parent.getTag();
			mDownloadItemViewHolder.update(downloadInfoByid);
		}
		if (downloadInfoByid != null) {
			HttpHandler<File> handler = downloadInfoByid.getHandler();
			if (handler != null) {
				// route a running download's progress to this adapter and the current row
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				// Only a delegating callback can be re-pointed. An existing
				// DownloadRequestCallBackTY is kept, so repeated binds do not stack new callbacks.
				if (callBack instanceof DownloadManager.DelegatingCallBack) {
					DownloadManager.DelegatingCallBack delegatingCallBack = (DownloadManager.DelegatingCallBack) callBack;
					if (delegatingCallBack.getCallBack() == null
							|| !(delegatingCallBack.getCallBack() instanceof DownloadRequestCallBackTY)) {
						delegatingCallBack.setCallBack(new DownloadRequestCallBackTY(downloadInfoByid));
					}
				}
				// The tag is set on every bind, so events go to whichever holder shows this item
				// now. The weak reference does not keep a discarded holder alive.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(mDownloadItemViewHolder));
			} else {
				// Without a handler no progress events arrive, so the row is drawn once here. A
				// freshly inflated row was already refreshed above and is drawn twice.
				mDownloadItemViewHolder.refresh();
			}
		} else {
			mDownloadItemViewHolder.refresh();
		}
		return parent;
	}

	private class DownloadItemViewHolder {
		@ViewInject(R.id.lorvaria_downing_appname)
		TextView txttitle;
		@ViewInject(R.id.lorvaria_dowing_size)
		TextView downloadsize;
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
		/**
		 * Replaced by update when the row is recycled, so listeners read whichever info the row
		 * currently shows.
		 */
		private DownloadInfo downloadInfo;
		private List<DownloadInfo> list;

		public DownloadItemViewHolder(DownloadInfo downloadInfo, ListView listview, List<DownloadInfo> list) {
			this.downloadInfo = downloadInfo;
			this.list = list;
		}

		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			// An installed app with a lower versionCode than the download is handled as an update.
			// An equal or newer install is launched instead. If the package exists but its info is
			// null, the press does nothing.
			if (PackageUtils.checkApkExist(context, downloadInfo.getAppkey())) {
				PackageInfo pi = PackageUtils.getInstalledAppInfoByPackageName(context, downloadInfo.getAppkey());
				if (pi != null) {
					if (pi.versionCode < downloadInfo.getVersionCode()) {
						loaddownlisten(downloadInfo, stopBtn);
					} else {
						PackageUtils.startAPPFromPackageName(context, downloadInfo.getAppkey());
					}
				}
			} else {
				loaddownlisten(downloadInfo, stopBtn);
			}
		}

		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}

		public void refresh() {
			if (downloadInfo == null) {
				return;
			}
			if (downloadInfo.getFileName() != null) {
				txttitle.setText(downloadInfo.getFileName());
			}
			// The info's position value acts as the menu-open flag: 0 hides the menu and any other
			// value shows it. Because it is kept on the info, the open state survives row
			// recycling.
			if(downloadInfo.getPosition()==0){
				menu_item.setVisibility(View.GONE);
			}else{
				menu_item.setVisibility(View.VISIBLE);
			}
			menu_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
					    // The APK is deleted before the entry leaves the list and the manager. A
					    // DbException from the manager leaves the list already edited and skips
					    // the redraw.
					    File file = new File(downPath + downloadInfo.getFileName()+".apk");
					    if(file.exists())
					    file.delete();
					    GameDowningAdapter.remove(list, downloadInfo);
						downloadManager.removeDownload(downloadInfo);
						notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			show_menu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the menu and records the new state as 0 or 1 so the next refresh
					// restores it.
					if(menu_item.getVisibility()==View.VISIBLE){
						menu_item.setVisibility(View.GONE);
						downloadInfo.setPosition(0);
					}else{
						menu_item.setVisibility(View.VISIBLE);
						downloadInfo.setPosition(1);
					}
				}
			});
			menu_detail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The detail screen gets the row's fields copied into an AppItemData, passed
					// as the serializable extra "data".
					Intent i = new Intent(context, LorvaRiaAppDetailActivity.class);
					Bundle myBundle = new Bundle();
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
					myBundle.putSerializable("data", app);
					i.putExtras(myBundle);
					context.startActivity(i);
				}
			});
			if (!TextUtils.isEmpty(downloadInfo.getIcon())) {
				ImageLoadUtils.loadImage(icon, downloadInfo.getIcon(), context);
			}
			// Installed and older: the button shows "更新", and that text is also the idle label for
			// loaddown. Installed and current: the button shows "打开" with no progress text. Not
			// installed: the idle label is "继续".
			if (PackageUtils.checkApkExist(context, downloadInfo.getAppkey())) {
				PackageInfo pi = PackageUtils.getInstalledAppInfoByPackageName(context, downloadInfo.getAppkey());
				if (pi != null) {
					if (pi.versionCode < downloadInfo.getVersionCode()) {
						stopBtn.setText("更新");
						loaddown(stopBtn, downloadInfo, "更新", downloadsize);
					} else {
						stopBtn.setText("打开");
					}
				}
			} else {
				loaddown(stopBtn, downloadInfo, "继续", downloadsize);
			}

		}
	}

	/**
	 * Sets labels only. The size text converts progress bytes to MB rounded half-up to two places.
	 * For example, 5,767,168 bytes / 1,048,576 = 5.5, giving "5.5M/" followed by getSize() and
	 * "M". It runs only when the file length is positive. A failure there is swallowed and the old
	 * text stays.
	 */
	private void loaddown(Button button, DownloadInfo info, String idleLabel, TextView size) {
		HttpHandler.State state;
		if (info != null) {
			if (info.getFileLength() > 0) {
				try {
					Double progress = Double.valueOf(info.getProgress());
					BigDecimal b = new BigDecimal((progress / 1024.0 / 1024.0));
					double curS = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					size.setText(curS + "M/" + info.getSize() + "M");
				} catch (Exception e) {
				}
			}
			state = info.getState();
			switch (state) {
			case WAITING:
				// No handler means nothing is running in this process, so the idle label wins over
				// the stored state.
				if (info.getHandler() == null) {
					button.setText(idleLabel);
				} else {
					button.setText("等待");
				}

				notifyDataSetChanged();
				break;
			case STARTED:
				if (info.getHandler() == null) {
					button.setText(idleLabel);
				} else {
					button.setText("准备");
				}
				break;
			case LOADING:
				if (info.getHandler() == null) {
					button.setText(idleLabel);
				} else {
					button.setText("暂停");
				}

				break;
			case CANCELLED:
				// A partial APK on disk means the download can resume, whatever idleLabel was
				// passed.
				if (new File((downPath + info.getFileName() + ".apk")).exists()) {
					button.setText("继续");
				} else {
					button.setText(idleLabel);
				}
				break;
			case SUCCESS:
				// A finished download whose APK is gone is dropped from the list and the manager,
				// and the button falls back to the idle label.
				File apkFile = new File((downPath + info.getFileName() + ".apk"));
				if (apkFile.exists()) {
					button.setText("安装");
				} else {
					try {
						GameDowningAdapter.remove(list, info);
						downloadManager.removeDownload(info);
						notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					button.setText(idleLabel);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Acts on a button press. It re-reads the manager's record by did so it sees the live state.
	 * With no record, it only redraws. Every path ends in notifyDataSetChanged, so loaddown then
	 * recomputes the labels.
	 */
	private void loaddownlisten(DownloadInfo info, Button button) {
		HttpHandler.State state;
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(info.getDid());
		if (downloadInfo != null) {
			state = downloadInfo.getState();
			switch (state) {
			case WAITING:
				try {

					downloadManager.stopDownload(downloadInfo);

				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case STARTED:

				button.setText("准备");
				// STARTED without a handler is a stale start. A partial file resumes it, and no
				// file removes the manager record.
				if (downloadInfo.getHandler() == null) {

					File apkFile = new File((downPath + downloadInfo.getFileName() + ".apk"));
					if (apkFile.exists()) {
						try {
							// Resuming passes a new DownloadRequestCallBackTY so events reach this
							// adapter. Without a network connection nothing is resumed.
							if (NetworkChecker.isAvailable()) {
								downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBackTY(downloadInfo));
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {

					button.setText("暂停");
					button.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case LOADING:

				button.setText("暂停");
				button.setClickable(true);
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case CANCELLED:
				File apkFile = new File((downPath + downloadInfo.getFileName() + ".apk"));
				if (apkFile.exists()) {
					try {
						if (NetworkChecker.isAvailable()) {
							downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBackTY(downloadInfo));
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {

					try {
						GameDowningAdapter.remove(list, downloadInfo);
						downloadManager.removeDownload(downloadInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case SUCCESS:
				// An existing APK has its SUCCESS state saved to the database before the installer
				// opens. A missing one drops the record and shows a toast.
				File file = new File((downPath + downloadInfo.getFileName() + ".apk"));
				if (file.exists()) {
					button.setText("安装");
					if (downloadInfo != null) {
						try {
							downloadInfo.setState(HttpHandler.State.SUCCESS);
							db.saveOrUpdate(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					PackageUtils.installNormal(context, file.getAbsolutePath());
				} else {
					try {
						GameDowningAdapter.remove(list, downloadInfo);
						downloadManager.removeDownload(downloadInfo);
						notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
					ToastUtils.show(context, "此文件已经不存在");

				}
				break;
			case FAILURE:
				try {
					// Same resume-or-drop rule as CANCELLED: a partial file resumes when the
					// network is up, and no file removes the entry from the list and the manager.
					if ((new File((downPath + downloadInfo.getFileName() + ".apk"))).exists()) {
						if (NetworkChecker.isAvailable()) {
							downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBackTY(downloadInfo));
						}
					} else {
						GameDowningAdapter.remove(list, downloadInfo);
						downloadManager.removeDownload(downloadInfo);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}
		notifyDataSetChanged();
	}

	/**
	 * Receives a download's events and redraws the row found through the weak user tag set in
	 * getView. A null tag or a collected holder means only the list-wide redraws happen.
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			DownloadItemViewHolder holder = ((WeakReference<DownloadItemViewHolder>) userTag).get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			// The finished entry leaves the list before the redraw, and the installer is then
			// started on the APK path built from downPath.
			list.remove(downloadInfo);
			notifyDataSetChanged();
			PackageUtils.installNormal(context, downPath + downloadInfo.getFileName() + ".apk");

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Picks a toast by substring of the failure message: socket timeout, unresolved host,
			// or any other failure.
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
