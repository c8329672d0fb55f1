/*
 * Binds each row of a list of installed apps that have updates, and drives each row's download and
 * install through the shared DownloadManager. getView pairs each row view with a holder, and the
 * holder's refresh draws the app data and calls loaddown to set the button label and progress bar
 * from the row's current DownloadInfo. A tap on the update button goes to loaddownlisten, which
 * reloads the DownloadInfo and pauses, resumes, restarts or installs depending on its state.
 * DownloadRequestCallBackUpdate handles the download events and redraws whichever holder its weak
 * user tag still points to. Three fields (mLastPosition, mLastVisibility, mLastView) track which
 * row's expandable menu was last toggled, so a recycled view shows that menu state again.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainPage_New;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class LorvaRiaUpdateListAdapter extends BaseAdapter {
	private Context context;
	private List<UpdateAppListItemData> list;
	private ListView listview;
	/**
	 * Computed once when the class loads; apkPath joins it directly to the file name, so it must
	 * already end with a path separator.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();
	private DownloadManager downloadManager;
	/**
	 * Used only for the ignore-update record and for saving a completed DownloadInfo; download
	 * records themselves go through downloadManager.
	 */
	private DbUtils db;
	/**
	 * Position of the row whose menu was last toggled in changeImageVisable; -1 means no row yet,
	 * so refresh closes every menu.
	 */
	private int mLastPosition = -1;
	private int mLastVisibility = View.VISIBLE;
	private View mLastView;

	/**
	 * The list is kept by reference, so removing an ignored item here also changes the caller's
	 * list.
	 */
	public LorvaRiaUpdateListAdapter(Context context,
	        List<UpdateAppListItemData> list, ListView listview) {
		this.context = context;
		this.list = list;
		this.listview = listview;
		db = DbUtils.create(context, ImageLoadUtils.dbName);
		downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			if (list.get(position) != null) {
				return list.get(position);
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The DownloadInfo is looked up by the item's did on every bind, so a recycled view always
	 * shows the download belonging to its new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdateItemViewHolder holder;
		UpdateAppListItemData updateInfo = list.get(position);
		AppItemData news = updateInfo.getData();
		// refresh compares this stored position with mLastPosition to decide whether the menu
		// should stay open.
		news.setPosition(position);
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(news
		        .getDid());
		// A new view gets its widgets injected before refresh, because refresh writes to them; a
		// recycled view reuses its holder and rebinds it through update, which also calls refresh.
		if (convertView == null) {
			convertView = View
			        .inflate(context, R.layout.lorvaria_update_app_item,
			                null);
			holder = new UpdateItemViewHolder(context, updateInfo, downloadInfo, news,
			        listview);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			holder = (UpdateItemViewHolder) convertView.getTag();
			holder.update(updateInfo, downloadInfo, news);
		}
		// A download with a live handler reports its events to a callback, and the steps below
		// point that callback at this row.
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				// If the DelegatingCallBack wraps no callback, or a callback of another type, it
				// gets a DownloadRequestCallBackUpdate, so progress events reach this adapter; one
				// already of that type is kept.
				if (callBack instanceof DownloadManager.DelegatingCallBack) {
					DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) callBack;
					if (delegating.getCallBack() == null
					        || !(delegating.getCallBack() instanceof DownloadRequestCallBackUpdate)) {
						delegating
						        .setCallBack(new DownloadRequestCallBackUpdate(
						                downloadInfo, news));
					}
				}
				// A weak reference lets the holder be collected while a download still runs; the
				// tag is set again on every bind, so after recycling it points to the holder now
				// showing this row.
				callBack.setUserTag(new WeakReference<UpdateItemViewHolder>(holder));
			} else {
				holder.refresh();
			}
		} else {
			holder.refresh();
		}
		return convertView;
	}

	/**
	 * Holds the injected widgets of one row and the data that row currently shows; update swaps
	 * the data when ListView recycles the view.
	 */
	private class UpdateItemViewHolder {
		@ViewInject(R.id.update_app_btn)
		Button updateBtn;

		@ViewInject(R.id.imageflag)
		ImageView arrowIcon;

		@ViewInject(R.id.app_ico_img)
		ImageView icon;

		@ViewInject(R.id.appsize)
		TextView appsize;

		@ViewInject(R.id.rel_delete)
		RelativeLayout uptateDelete;

		@ViewInject(R.id.update_menu)
		RelativeLayout uptateMenu;

		@ViewInject(R.id.rel_hulue)
		RelativeLayout uptateIgnore;

		@ViewInject(R.id.rel_detail)
		RelativeLayout uptateDetail;

		@ViewInject(R.id.app_version_text)
		TextView app_version_current;

		@ViewInject(R.id.app_name_text)
		TextView txttitle;

		@ViewInject(R.id.app_new_version)
		TextView app_version_new;
		@ViewInject(R.id.numberbar1)
		NumberProgressBar progressBar;

		private UpdateAppListItemData updateInfo;
		private DownloadInfo downloadInfo;
		private AppItemData news;
		private ListView lview;
		private Context context;

		public UpdateItemViewHolder(Context context, UpdateAppListItemData updataItems,
		        DownloadInfo downloadInfo, AppItemData news, ListView mllistview) {
			this.updateInfo = updataItems;
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.lview = mllistview;
			this.context = context;
		}

		/**
		 * Does nothing when NetworkChecker reports no network; otherwise passes this row's widgets
		 * to loaddownlisten, which acts on the download's stored state.
		 */
		@OnClick(R.id.update_app_btn)
		public void update(View view) {
			if (!NetworkChecker.isAvailable()) {
				return;
			}
			LorvaRiaUpdateListAdapter.this.loaddownlisten(downloadInfo, news,
			        updateBtn, progressBar, uptateIgnore, uptateDelete);
		}

		@OnClick({ R.id.rel_hulue })
		public void ignoreUpdate(View view) {
			MainPage_New.pendingUpdates.add(updateInfo);
			MainPage_New.updateApps.remove(updateInfo);
			LorvaRiaUpdateActivity.updateItems.remove(updateInfo);
			LorvaRiaUpdateActivity.showTotalSizeAndQueueAll();
			list.remove(updateInfo);
			notifyDataSetChanged();
			new Thread() {
				@Override
				public void run() {
					try {
						// The record pairs the installed versionCode with the app key.
						db.saveBindingId(new IgnoreUpdateData(updateInfo
						        .getPackageInfo().versionCode, news.getAppkey()));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		/**
		 * Opens the detail screen with the item as the serializable "data" extra; "issoft" is
		 * false when the item is flagged ka or zt or has a non-empty zq value, and true otherwise.
		 */
		@OnClick({ R.id.rel_detail })
		public void lookUpdateDetail(View view) {
			Intent intent = new Intent(context,
			        LorvaRiaAppDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", news);
			boolean isSoft = true;
			if (news.isKa() || news.isZt()
			        || !news.getZq().isEmpty()) {
				isSoft = false;
			}
			bundle.putBoolean("issoft", isSoft);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

		/**
		 * Asks for confirmation before deleting this row's downloaded package.
		 */
		@OnClick({ R.id.rel_delete })
		public void uptateDelete(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("确定删除?");
			builder.setMessage(news.getTitle());
			builder.setPositiveButton("确定",
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        try {
						        // Deletes the package file first, then the download record; the
						        // refresh that follows sees no DownloadInfo and shows the idle
						        // update label again.
						        File saveFile = new File(apkPath(news));
						        if (saveFile.exists()) {
							        saveFile.delete();
						        }
						        downloadManager.removeDownload(downloadInfo);
						        notifyDataSetChanged();
					        } catch (DbException e) {
						        e.printStackTrace();
					        }

					        dialog.dismiss();
				        }
			        });
			builder.setNegativeButton("取消",
			        new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        dialog.dismiss();
				        }
			        });
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * Called on a recycled view; replaces all three data fields before redrawing, so refresh
		 * never mixes data from two rows.
		 */
		public void update(UpdateAppListItemData updateInfo,
		        DownloadInfo downloadInfo, AppItemData news) {
			this.updateInfo = updateInfo;
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.refresh();
		}

		/**
		 * Redraws the whole row from the current fields: icon, label and version come from the
		 * installed PackageInfo, and the new version and size come from the server item.
		 */
		public void refresh() {
			if (context.getPackageManager() != null) {
				icon.setImageDrawable(updateInfo.getPackageInfo().applicationInfo
				        .loadIcon(context.getPackageManager()));
			} else {
				icon.setImageResource(R.drawable.default_image);
			}
			txttitle.setText(updateInfo.getPackageInfo().applicationInfo
			        .loadLabel(context.getPackageManager()).toString());

			// When the new versionName equals the installed one, the version code is added to tell
			// them apart: both "2.1" with code 35 gives "V2.1-35", while a new "2.2" gives "V2.2".
			if (news.getVersions().equals(
			        updateInfo.getPackageInfo().versionName)) {
				app_version_new.setText("V" + news.getVersions() + "-"
				        + news.getVersioncode());
			} else {
				app_version_new.setText("V" + news.getVersions());
			}
			app_version_current.setText("版本：\tV "
			        + updateInfo.getPackageInfo().versionName + "-");
			appsize.setText("大小:" + news.getSize() + "M");
			// Only the row at mLastPosition keeps its last menu state; every other row that gets
			// redrawn has its menu closed.
			if (mLastPosition == news.getPosition()) {
				uptateMenu.setVisibility(mLastVisibility);
				if (mLastVisibility == View.VISIBLE) {
					arrowIcon.setBackgroundResource(R.drawable.shouqi);
				} else {
					arrowIcon.setBackgroundResource(R.drawable.zhankai);
				}
			} else {
				uptateMenu.setVisibility(View.GONE);
				arrowIcon.setBackgroundResource(R.drawable.zhankai);
			}
			// The last-but-two argument is the label shown when there is no active download.
			loaddown(this.updateBtn, downloadInfo, news,
			        "更新", progressBar, uptateIgnore, uptateDelete);
		}
	}

	/**
	 * Receives download events for one item and redraws the row through the holder stored in
	 * userTag.
	 */
	private class DownloadRequestCallBackUpdate extends
	        RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private AppItemData news;

		public DownloadRequestCallBackUpdate(DownloadInfo downloadInfo,
		        AppItemData news) {
			this.downloadInfo = downloadInfo;
			this.news = news;
		}

		/**
		 * Does nothing when no tag is set or the holder has been collected.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<UpdateItemViewHolder> tag = (WeakReference<UpdateItemViewHolder>) userTag;
			UpdateItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			// Besides redrawing its own row, it asks the whole list to rebind, since other rows
			// may depend on the new state.
			refreshListItem();
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("更新中..............");
			refreshListItem();
		}

		/**
		 * Starts the install from the package at apkPath; this path must match the save path
		 * passed to addNewDownload.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			PackageUtils.installNormal(context, apkPath(news));
			notifyDataSetChanged();
		}

		/**
		 * Picks the toast by searching the error message: a timeout message, a host-lookup
		 * message, or a general retry hint.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			if (msg.contains("SocketTimeout")) {
				ToastUtils.show(context, "网络连接超时，请重新更新");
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

	/**
	 * 更新按钮点击处理：按当前下载状态暂停、继续或重新下载，已下载完成且本地有安装包时直接安装
	 */
	private void loaddownlisten(DownloadInfo downloadInfo, AppItemData news,
	        Button downloadbtn, NumberProgressBar progressBar,
	        RelativeLayout uptateIgnore, RelativeLayout uptateDelete) {
		// The passed-in DownloadInfo is overwritten by a fresh lookup, since the holder's copy was
		// taken when the row was bound and may be out of date.
		downloadInfo = downloadManager.getDownloadInfoByid(news.getDid());
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			// A running download is stopped, so the button works as pause.
			case LOADING:
				downloadbtn.setText("暂停");
				progressBar.setVisibility(View.VISIBLE);
				downloadbtn.setClickable(true);
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			// A cancelled download resumes only if its partial file still exists; without the
			// file, the old record is removed and a new download starts from the beginning.
			case CANCELLED:
				File apkFile = new File(apkPath(news));
				if (apkFile.exists()) {
					try {
						downloadManager.resumeDownload(downloadInfo,
						        new DownloadRequestCallBackUpdate(downloadInfo,
						                news));
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						downloadManager.removeDownload(downloadInfo);
						downloadManager.addNewDownload(news.getWlink(),
						        news.getTitle(), apkPath(news), true, false,
						        new DownloadRequestCallBackUpdate(downloadInfo,
						                news), news.getDid(), news);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// SUCCESS with the file missing means the package is gone, so the download starts
			// again. With the file present, the state is saved again and the installer opens.
			case SUCCESS:
				File saveFile = new File(apkPath(news));
				if (!saveFile.exists()) {
					downloadbtn.setText("更新");
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					try {
						downloadManager.addNewDownload(news.getWlink(),
						        news.getTitle(), apkPath(news), true, false,
						        new DownloadRequestCallBackUpdate(downloadInfo,
						                news), news.getDid(), news);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					uptateIgnore.setVisibility(View.GONE);
					uptateDelete.setVisibility(View.VISIBLE);
					downloadbtn.setText("安装");
					if (downloadInfo != null) {
						try {
							downloadInfo.setState(HttpHandler.State.SUCCESS);
							db.saveOrUpdate(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					PackageUtils.installNormal(context,
					        saveFile.getAbsolutePath());
				}
				break;
			// WAITING and STARTED use the same rule: with a live handler the download is stopped;
			// without one, the partial file decides between resume and restart, as in CANCELLED.
			case WAITING:

				if (downloadInfo.getHandler() != null) {
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					if (new File(apkPath(news)).exists()) {
						try {
							downloadManager.resumeDownload(downloadInfo,
							        new DownloadRequestCallBackUpdate(
							                downloadInfo, news));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(news.getWlink(),
							        news.getTitle(), apkPath(news), true, false,
							        new DownloadRequestCallBackUpdate(
							                downloadInfo, news), news.getDid(),
							        news);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case STARTED:
				downloadbtn.setText("准备");
				if (downloadInfo.getHandler() != null) {
					downloadbtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
					downloadbtn.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					if (new File(apkPath(news)).exists()) {
						try {
							downloadManager.resumeDownload(downloadInfo,
							        new DownloadRequestCallBackUpdate(
							                downloadInfo, news));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(news.getWlink(),
							        news.getTitle(), apkPath(news), true, false,
							        new DownloadRequestCallBackUpdate(
							                downloadInfo, news), news.getDid(),
							        news);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// A failed download tries to resume when the partial file exists, and otherwise
			// restarts.
			case FAILURE:
				try {
					if (new File(apkPath(news)).exists()) {
						downloadManager.resumeDownload(downloadInfo,
						        new DownloadRequestCallBackUpdate(downloadInfo,
						                news));
					} else {
						downloadManager.removeDownload(downloadInfo);
						downloadManager.addNewDownload(news.getWlink(),
						        news.getTitle(), apkPath(news), true, false,
						        new DownloadRequestCallBackUpdate(downloadInfo,
						                news), news.getDid(), news);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {// 第一次下载
			// No record yet: any file already at the save path is deleted first, so the new
			// download does not pick up an old package.
			try {
				File f = new File(apkPath(news));
				if (f.exists()) {
					f.delete();
				}
				downloadManager.addNewDownload(news.getWlink(),
				        news.getTitle(), apkPath(news),
				        true, false, new DownloadRequestCallBackUpdate(
				                downloadInfo, news), news.getDid(), news);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Every path ends with a rebind, so loaddown shows the new state in all visible rows.
		notifyDataSetChanged();
	}

	/**
	 * Sets the button label, progress bar and menu entries from the download state. It changes no
	 * download, except that a SUCCESS record whose file is gone is removed so the row goes back to
	 * idle.
	 */
	private void loaddown(Button downloadbtn, DownloadInfo downloadInfo,
	        AppItemData news, String filters,
	        NumberProgressBar progressBar, RelativeLayout uptateIgnore,
	        RelativeLayout uptateDelete) {
		if (downloadInfo != null) {
			// The product is computed as a long before the cast, so large files do not overflow:
			// 2,500,000 of 10,000,000 bytes gives 25. A length of zero or less shows 0 and avoids
			// dividing by zero.
			if (downloadInfo.getFileLength() > 0) {
				progressBar
				        .setProgress((int) ((downloadInfo.getProgress() * 100) / downloadInfo
				                .getFileLength()));
				LogUtils.i("更新中"
				        + ((int) ((downloadInfo.getProgress() * 100) / downloadInfo
				                .getFileLength())));
			} else {
				progressBar.setProgress(0);
			}
			
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			// Each state sets its own bar and text color; CANCELLED with a partial file shows the
			// continue label, and without one it looks idle.
			case CANCELLED:
				if (new File(apkPath(news)).exists()) {
					downloadbtn.setText("继续");
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setReachedBarColor(Color.rgb(0xE7, 0x4C, 0x3C));
					progressBar
					        .setProgressTextColor(Color.rgb(0xE7, 0x4C, 0x3C));
				} else {
					downloadbtn.setText(filters);
					progressBar.setVisibility(View.GONE);
				}
				break;
			case LOADING:
				// A LOADING or WAITING record with no handler is not running in this session, so
				// the row shows the idle label instead of pause or wait.
				if (downloadInfo.getHandler() == null) {
					downloadbtn.setText(filters);
					progressBar.setVisibility(View.GONE);
				} else {
					downloadbtn.setText("暂停");
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setReachedBarColor(Color.rgb(0xFF, 0x79, 0x00));
				progressBar.setProgressTextColor(Color.rgb(0xFF, 0x79, 0x00));
				break;

			case WAITING:
				if (downloadInfo.getHandler() == null) {
					downloadbtn.setText(filters);
					progressBar.setVisibility(View.GONE);
				} else {
					downloadbtn.setText("等待");
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setReachedBarColor(Color.rgb(0xFF, 0xC7, 0x3B));
				progressBar.setProgressTextColor(Color.rgb(0xFF, 0xC7, 0x3B));
				break;
			case STARTED:
				progressBar.setReachedBarColor(Color.rgb(0x70, 0xA8, 0x00));
				progressBar.setProgressTextColor(Color.rgb(0x70, 0xA8, 0x00));
				if (downloadInfo.getHandler() == null) {
					downloadbtn.setText(filters);
					progressBar.setVisibility(View.GONE);
				} else {
					downloadbtn.setText("准备");
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case FAILURE:
				downloadbtn.setText("继续");
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setReachedBarColor(Color.rgb(0xE7, 0x4C, 0x3C));
				progressBar.setProgressTextColor(Color.rgb(0xE7, 0x4C, 0x3C));
				break;
			// Only a finished download whose file exists swaps the ignore entry for the delete
			// entry and shows the install label.
			case SUCCESS:
				File saveFile = new File(apkPath(news));
				if (saveFile.exists()) {
					uptateIgnore.setVisibility(View.GONE);
					uptateDelete.setVisibility(View.VISIBLE);
					downloadbtn.setText("安装");
					progressBar.setVisibility(View.GONE);
				} else {
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					downloadbtn.setText(filters);
					progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		} else {
			downloadbtn.setText(filters);
			progressBar.setVisibility(View.GONE);
			uptateIgnore.setVisibility(View.VISIBLE);
			uptateDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the last part of the title is used, so "games/Chess" becomes downPath + "Chess.apk"; a
	 * null title is joined as the text "null".
	 */
	private static String apkPath(AppItemData news) {
		String title = news.getTitle();
		String name = title == null ? null : new File(title).getName();
		return downPath + name + ".apk";
	}

	/**
	 * Opens or closes a row's menu when the row is tapped and records that row as the last one
	 * toggled; any exception is caught and printed.
	 */
	public void changeImageVisable(View view, int position) {
		try {
			// When a different row is tapped than last time, an open menu on the tapped view is
			// closed and mLastVisibility is set to GONE before the toggle below.
			if (mLastView != null && mLastPosition != position) {
				UpdateItemViewHolder holder = (UpdateItemViewHolder) view.getTag();
				if (holder.uptateMenu.getVisibility() == View.VISIBLE) {
					holder.arrowIcon.setBackgroundResource(R.drawable.zhankai);
					holder.uptateMenu.setVisibility(View.GONE);
					mLastVisibility = View.GONE;
				}
			}
			mLastPosition = position;
			mLastView = view;

			// Flips the tapped row's menu and arrow drawable, and stores the new visibility so
			// refresh can restore it on recycle.
			UpdateItemViewHolder holder = (UpdateItemViewHolder) view.getTag();
			int vvl = holder.uptateMenu.getVisibility();
			switch (vvl) {
			case View.VISIBLE:
				holder.uptateMenu.setVisibility(View.GONE);
				holder.arrowIcon.setBackgroundResource(R.drawable.zhankai);
				mLastVisibility = View.GONE;
				break;
			case View.GONE:
				holder.uptateMenu.setVisibility(View.VISIBLE);
				holder.arrowIcon.setBackgroundResource(R.drawable.shouqi);
				mLastVisibility = View.VISIBLE;
				break;
			default:
				break;
			}
			// The rebind makes refresh close the menu on every other redrawn row, since only this
			// position matches mLastPosition, so at most one visible menu stays open.
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
