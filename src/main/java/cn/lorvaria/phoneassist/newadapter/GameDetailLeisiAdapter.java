/*
 * Backs a list of game entries with one row each: an icon, a name and a single action button. The
 * button's label and what a click does depend on three things: the download manager's record for
 * the item's download id, the stored task record for the item's task, and the installed package's
 * version. getView binds a DownloadItemViewHolder to each row and tags the live download callback
 * with a weak reference to that holder, so progress and completion redraw the row. A click runs
 * the holder's stop method, which opens the game, claims a task reward, or passes to
 * loaddownlisten to start, pause, resume, restart or install the download. Task progress is kept
 * as a number in the task record and reported to the server with Volley requests on the
 * application's shared queue. APK files are found by title through apkPath, so every step that
 * checks, resumes or installs a file uses that one name.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MyDialogActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import timber.log.Timber;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class GameDetailLeisiAdapter extends BaseAdapter {
	/**
	 * Shared by all instances and read once when the class loads. apkPath appends the file name
	 * directly to it and adds no separator of its own.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();
	private Context context;
	/**
	 * Used only before launching or installing a task game, to ask whether usage access settings
	 * exist and whether permission has been granted.
	 */
	private UsageStatsHelper topapp;
	/**
	 * Stays null when the adapter is built with a null context. The claim flow in stop reads "uid"
	 * and "bindPhone" from it.
	 */
	private SharedPreferences preferences;
	private DownloadManager downloadManager;
	private List<AppItemData> list;
	/**
	 * Task records are saved and updated through this handle by taskid, while lookups go through
	 * TaskDownloadDao.
	 */
	private DbUtils db;

	public GameDetailLeisiAdapter(Context context, List<AppItemData> list) {
		this.context = context;
		this.list = list;
		db = DbUtils.create(context, ImageLoadUtils.dbName);
		topapp = UsageStatsHelper.getInstance(context);
		downloadManager = DownloadService.getDownloadManager(context);
		// Only the preferences lookup is guarded. The database, usage helper and download manager
		// above all receive the context as given.
		if(context!=null){
			preferences = context.getSharedPreferences("phoneassist",
					Context.MODE_PRIVATE);
		}
		
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getView reads the list without a null check and relies on
		// this count to bound position.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position still throws from list.get. Only a null element inside the
		// range yields null.
		if (list != null && list.get(position) != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Title "A/B" gives downPath + "A_B.apk", so a slash cannot create a subfolder. A null title
	 * gives "null.apk" through String.valueOf.
	 */
	private static String apkPath(String title) {
		return downPath + String.valueOf(title).replace('/', '_') + ".apk";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadItemViewHolder viewHolder = null;
		AppItemData news = list.get(position);
		// Stamps the item with its current row index on every bind, because rows are recycled.
		news.setPosition(position);
		TaskDownloadInfo taskDownloadInfo = null;
		// Task items always get a task record: if none is stored for the taskid, a placeholder is
		// built from the item and saved. A save failure is only printed, and the unsaved
		// placeholder is still bound to the row.
		if (news.getTask() != null) {
			taskDownloadInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(news.getTask().getTaskid());
			if (taskDownloadInfo == null) {
				taskDownloadInfo = new TaskDownloadInfo(news.getId(), news
						.getTask().getTaskid(), "", 0, news.getAppkey(), news
						.getTitle(), -1, -1);
				try {
					db.save(taskDownloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		// Looked up fresh on every bind. The result is null when the download manager has no entry
		// for this download id, and the row then shows the idle label.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(news
				.getDid());
		// A new view is inflated, injected and tagged with its holder. A recycled view keeps its
		// holder, which update() rebinds to this position's data.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.lorvaria_frament_detail_leisi_item, null);
			viewHolder = new DownloadItemViewHolder(downloadInfo, news,
					taskDownloadInfo);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
			viewHolder.refresh();
		} else {
			viewHolder = (DownloadItemViewHolder) convertView.getTag();
			viewHolder.update(downloadInfo, news, taskDownloadInfo);
		}

		// If a transfer is live, make sure its delegating callback forwards to a
		// DownloadRequestCallBackTY, so progress events reach this adapter's rows.
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();

			if (handler != null) {
				RequestCallBack<File> calBackTemp = handler
						.getRequestCallBack();
				if (calBackTemp instanceof DownloadManager.DelegatingCallBack) {
					DownloadManager.DelegatingCallBack calBack = (DownloadManager.DelegatingCallBack) calBackTemp;
					// An empty delegate is filled in quietly. Because it is then a
					// DownloadRequestCallBackTY, the check below does not also fire.
					if (calBack.getCallBack() == null)
						calBack.setCallBack(new DownloadRequestCallBackTY(downloadInfo,
								news));
					if (!(calBack.getCallBack() instanceof DownloadRequestCallBackTY)) {
						calBack.setCallBack(new DownloadRequestCallBackTY(downloadInfo,
								news));
						// Only replacing a foreign delegate forces a full rebind of the list.
						this.notifyDataSetChanged();
					}

				}
				// Done for every live handler, including non-delegating callbacks. refreshListItem
				// casts userTag to this same WeakReference type. Being weak, it does not keep a
				// detached holder alive.
				calBackTemp.setUserTag(new WeakReference<DownloadItemViewHolder>(
						viewHolder));
				viewHolder.refresh();
			} else {
				viewHolder.refresh();
			}
		} else {
			viewHolder.refresh();
		}
		return convertView;
	}

	/**
	 * 下载事件处理
	 */
	private void loaddownlisten(DownloadInfo downloadInfo,
			final AppItemData news, TaskDownloadInfo taskDownloadInfo,
			Button btn_download) {

		// The passed-in downloadInfo is ignored and reloaded by download id, so a stale copy held
		// by a recycled holder cannot drive the switch below.
		downloadInfo = downloadManager.getDownloadInfoByid(news.getDid());

		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			// A task item that has no task record, or one in state 0, is registered once an
			// existing download is clicked. The record is saved with state 1 and the task's
			// playtime, then the server is told. The state switch still runs afterwards.
			if (news.getTask() != null
					&& (taskDownloadInfo == null || taskDownloadInfo.getState() == 0)) {

				taskDownloadInfo = new TaskDownloadInfo(news.getId(), news
						.getTask().getTaskid(), "",
						1, news.getAppkey(), news
								.getTitle(), 0, news.getTask().getPlaytime());
				try {
					db.save(taskDownloadInfo);
					// The request carries device mac, imei, the taskid, an empty taskkey, the
					// model and the OS version. The same parameter set is rebuilt in each log line
					// below.
					String TaskUrl = NetAddress.getMyTask(new String[][] {
							{ "mac", DeviceInfo2.getMacAddress(context) },
							{ "imei", DeviceInfo2.getDeviceId(context) },
							{ "taskid", "" + news.getTask().getTaskid() },
							{ "taskkey", "" },
							{ "model", StringUtils.getDeviceModel() },
							{ "version", StringUtils.getDeviceVersion() } });
					StringRequest stringRequest = new StringRequest(TaskUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String o) {
							// getMyTaskData returns an array of status, error code and message.
							// Only the code is acted on here.
							Object[] resulttask = NetAddress
									.getMyTaskData(o.toString());
							int result_status = (Integer) resulttask[0];
							int erro_code = (Integer) resulttask[1];
							String erro_msg = (String) resulttask[2];
							Timber.tag("Lorvaria").d(
									"错误代码:" + erro_code + "*********错误信息："
											+ erro_msg
											+ "***************URL："
											+ NetAddress.getMyTask(new String[][] {
													{ "mac",
															DeviceInfo2
																	.getMacAddress(context) },
													{ "imei",
															DeviceInfo2
																	.getDeviceId(context) },
													{ "taskid",
															""
																	+ news.getTask()
																			.getTaskid() },
													{ "taskkey", "" },
													{ "model",
															StringUtils
																	.getDeviceModel() },
													{
															"version",
															StringUtils
																	.getDeviceVersion() } }));

							// Codes -14 and -15 show the same imei message. Any other code,
							// including success, only logs.
							if (erro_code == -13) {
								ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
							}
							if (erro_code == -14) {
								ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
							}
							if (erro_code == -15) {
								ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// After Volley has used up its own retries, the identical request is
							// sent exactly once more. The inner error listener only logs, so this
							// never loops.
							Timber.tag("Lorvaria").d(
									"错误代码（URL链接无结果）:" + error.toString());
							String TaskUrl = NetAddress
									.getMyTask(new String[][] {
											{ "mac",
													DeviceInfo2
															.getMacAddress(context) },
											{
													"imei",
													DeviceInfo2
															.getDeviceId(context) },
											{ "taskid",
													"" + news.getTask().getTaskid() },
											{ "taskkey", "" },
											{ "model",
													StringUtils.getDeviceModel() },
											{ "version",
													StringUtils.getDeviceVersion() } });
							StringRequest stringRequest = new StringRequest(
									TaskUrl,
									new Response.Listener<String>() {

										@Override
										public void onResponse(String o) {
											Object[] resulttask = NetAddress
													.getMyTaskData(o.toString());
											int result_status = (Integer) resulttask[0];
											int erro_code = (Integer) resulttask[1];
											String erro_msg = (String) resulttask[2];
											Timber.tag("Lorvaria")
													.d("错误代码:"
															+ erro_code
															+ "*********错误信息："
															+ erro_msg
															+ "***************URL："
															+ NetAddress
																	.getMyTask(new String[][] {
																			{
																					"mac",
																					DeviceInfo2
																							.getMacAddress(context) },
																			{
																					"imei",
																					DeviceInfo2
																							.getDeviceId(context) },
																			{
																					"taskid",
																					""
																							+ news.getTask()
																									.getTaskid() },
																			{
																					"taskkey",
																					"" },
																			{
																					"model",
																					StringUtils
																							.getDeviceModel() },
																			{
																					"version",
																					StringUtils
																							.getDeviceVersion() } }));
											if (erro_code == -13) {
												ToastUtils
														.show(context,
																"对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
											}
											if (erro_code == -14) {
												ToastUtils
														.show(context,
																"imei错误,请退出助手,重新参加任务");
											}
											if (erro_code == -15) {
												ToastUtils
														.show(context,
																"imei错误,请退出助手,重新参加任务");
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											Timber.tag("Lorvaria").d(
													"错误代码（URL链接无结果）:"
															+ error.toString());
										}
									});
							// DefaultRetryPolicy(2000, 2, 1.0f) allows up to three attempts. With
							// a multiplier of 1.0 the timeout doubles each retry: 2000 ms, then
							// 4000 ms, then 8000 ms.
							stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2,
									1.0f));
							stringRequest.setShouldCache(false); // 不缓存
							MainApplication.imageQueue.add(stringRequest);
						}
					});
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
					stringRequest.setShouldCache(false); // 不缓存
					MainApplication.imageQueue.add(stringRequest);

				} catch (DbException e) {
					e.printStackTrace();
				}

			}

			// Each state is handled as a toggle. Waiting or running downloads are stopped.
			// Cancelled or failed ones are resumed or restarted. Finished ones are installed, or
			// downloaded again if the file is gone.
			switch (state) {
			// A queued download is taken out of the queue. The label "等待" stays until the next
			// refresh recomputes it.
			case WAITING:
				btn_download.setText("等待");
				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case STARTED:

				btn_download.setText("准备");
				// With no handler nothing is transferring, so a partial file is resumed with a
				// fresh callback. Without a file the record is dropped and a new download is added
				// to the same path and id.
				if (downloadInfo.getHandler() == null) { // 如果handler为null,
															// 需要重新添加callback
					File file = new File(apkPath(news.getTitle()));
					if (file.exists()) {
						try {
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBackTY(
											downloadInfo, news));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(
									news.getWlink(),
									news.getTitle(),
									apkPath(news.getTitle()), true, false,
									new DownloadRequestCallBackTY(
											downloadInfo, news), news.getDid(),
									news);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				} else {
					// A live handler means the transfer is running. The "准备" label set above is
					// replaced, and the download is stopped.
					btn_download.setText("暂停");
					btn_download.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {

						e.printStackTrace();
					}
				}
				break;
			case LOADING:
				// An analytics event is recorded before the same resume-or-stop logic used for
				// STARTED runs.
				MobclickAgent.onEvent(MainApplication.instance,
						"new_phoneassist_pause");
				if (downloadInfo.getHandler() == null) { // 如果handler为null,
															// 需要重新添加callback
					File file = new File(apkPath(news.getTitle()));
					if (file.exists()) {
						try {
							downloadManager.resumeDownload(downloadInfo,
									new DownloadRequestCallBackTY(
											downloadInfo, news));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager.addNewDownload(
									news.getWlink(),
									news.getTitle(),
									apkPath(news.getTitle()), true, false,
									new DownloadRequestCallBackTY(
											downloadInfo, news), news.getDid(),
									news);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				} else {
					btn_download.setText("暂停");
					btn_download.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {

						e.printStackTrace();
					}
				}

				break;
			// Resuming needs the partial file. If it was deleted, the download starts over from
			// the item's wlink.
			case CANCELLED:
				btn_download.setText("继续");
				File file = new File(apkPath(news.getTitle()));
				if (file.exists()) {
					try {
						downloadManager.resumeDownload(downloadInfo,
								new DownloadRequestCallBackTY(downloadInfo,
										news));
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					try {
						downloadManager.removeDownload(downloadInfo);
						downloadManager.addNewDownload(news.getWlink(),
								news.getTitle(), apkPath(news.getTitle()),
								true, false,
								new DownloadRequestCallBackTY(downloadInfo,
										news), news.getDid(), news);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				break;
			// The button text is not changed here. The label comes from the next refresh through
			// loaddown, which shows "继续" for FAILURE.
			case FAILURE:
				try {
					File apkFile = new File(apkPath(news.getTitle()));
					if (apkFile.exists()) {
						downloadManager.resumeDownload(downloadInfo,
								new DownloadRequestCallBackTY(downloadInfo,
										news));
					} else {
						downloadManager.removeDownload(downloadInfo);
						downloadManager.addNewDownload(news.getWlink(),
								news.getTitle(), apkPath(news.getTitle()),
								true, false,
								new DownloadRequestCallBackTY(downloadInfo,
										news), news.getDid(), news);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case SUCCESS:
				// The install path depends on the file still existing. If it was removed after
				// completion, the stale record is dropped and a new download is queued.
				File filezhuangaiu = new File(apkPath(news.getTitle()));
				if (!filezhuangaiu.exists()) {
					btn_download.setText("下载");
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {

						e.printStackTrace();
					}
					try {
						downloadManager.addNewDownload(news.getWlink(),
								news.getTitle(), apkPath(news.getTitle()),
								true, false,
								new DownloadRequestCallBackTY(downloadInfo,
										news), news.getDid(), news);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					btn_download.setText("安装");
					// The state is written back as SUCCESS before the system installer is launched
					// with the file's absolute path.
					if (downloadInfo != null) {
						try {
							downloadInfo.setState(HttpHandler.State.SUCCESS);
							db.saveOrUpdate(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					PackageUtils.installNormal(context,
							filezhuangaiu.getAbsolutePath());
				}
			default:
				break;
			}

		} else {
			// No record exists, so any leftover file with this title is deleted first. This keeps
			// the new download from being mixed with old bytes.
			try {
				File filezhuangaiu = new File(apkPath(news.getTitle()));// 删除安装包
				if (filezhuangaiu.exists()) {
					filezhuangaiu.delete();
				}
				downloadManager.addNewDownload(news.getWlink(), news.getTitle(),
						apkPath(news.getTitle()), true, false,
						new DownloadRequestCallBackTY(downloadInfo, news),
						news.getDid(), news);
				btn_download.setText("等待");
				MobclickAgent.onEvent(MainApplication.instance,
						"new_phoneassist_start");
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Items without a task stop here. Task items go on to record and report that the
			// download started.
			if (news.getTask() == null) {
				return;
			}
			try {
				// This saves a second record beside any placeholder from getView, now with state 1
				// and the task's playtime.
				taskDownloadInfo = new TaskDownloadInfo(news.getId(), news
						.getTask().getTaskid(), "",
						1, news.getAppkey(), news
								.getTitle(), 0, news.getTask().getPlaytime());
				db.save(taskDownloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// The same report as the one sent for an existing download. Here an error only logs
			// and is not re-sent.
			String TaskUrl = NetAddress
					.getMyTask(new String[][] {
							{ "mac", DeviceInfo2.getMacAddress(context) },
							{ "imei", DeviceInfo2.getDeviceId(context) },
							{ "taskid", "" + news.getTask().getTaskid() },
							{ "taskkey", "" },
							{ "model", StringUtils.getDeviceModel() },
							{ "version", StringUtils.getDeviceVersion() } });
			StringRequest stringRequest = new StringRequest(
					TaskUrl,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Object[] resulttask = NetAddress
									.getMyTaskData(response.toString());
							int result_status = (Integer) resulttask[0];
							int erro_code = (Integer) resulttask[1];
							String erro_msg = (String) resulttask[2];
							Timber.tag("Lorvaria").d(
									"错误代码:" + erro_code + "*********错误信息："
											+ erro_msg
											+ "***************URL："
											+ NetAddress.getMyTask(new String[][] {
													{ "mac",
															DeviceInfo2
																	.getMacAddress(context) },
													{ "imei",
															DeviceInfo2
																	.getDeviceId(context) },
													{ "taskid",
															""
																	+ news.getTask()
																			.getTaskid() },
													{ "taskkey", "" },
													{ "model",
															StringUtils
																	.getDeviceModel() },
													{
															"version",
															StringUtils
																	.getDeviceVersion() } }));
							if (erro_code == -13) {
								ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
							}
							if (erro_code == -14) {
								ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
							}
							if (erro_code == -15) {
								ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Timber.tag("Lorvaria").d(
									"错误代码（URL链接无结果）:" + error.toString());
						}
					});

			stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
			stringRequest.setShouldCache(true);
			MainApplication.imageQueue.add(stringRequest);

		}

	}

	/**
	 * 根据下载状态设置按钮文字
	 */
	private void loaddown(Button btn_download, DownloadInfo downloadInfo,
			AppItemData app, String idleLabel) {
		// Sets the button text only, except SUCCESS with a missing file, which also drops the
		// download record. idleLabel is "下载" or "更新".
		if (downloadInfo != null) {
			// A null handler means no live transfer in this process. Waiting or started entries
			// then fall back to idleLabel, and an unfinished transfer shows "继续".
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
				if (downloadInfo.getHandler() == null) {
					btn_download.setText(idleLabel);
				} else {
					btn_download.setText("等待");
				}
				break;
			case STARTED:
				if (downloadInfo.getHandler() == null) {
					btn_download.setText(idleLabel);
				} else {
					btn_download.setText("准备");
				}
				break;
			case LOADING:
				if (downloadInfo.getHandler() == null) {
					btn_download.setText("继续");
				} else {
					btn_download.setText("暂停");
				}
				break;
			case CANCELLED:
				// The file decides between resuming and starting over, which matches the CANCELLED
				// branch of loaddownlisten.
				File file = new File(apkPath(app.getTitle()));
				if (file.exists()) {
					btn_download.setText("继续");
				} else {
					btn_download.setText(idleLabel);
				}
				break;
			case FAILURE:
				btn_download.setText("继续");
				break;
			case SUCCESS:
				File apkFile = new File(apkPath(app.getTitle()));
				// This rendering path also drops a finished record whose APK file is gone, so the
				// next click starts a fresh download.
				if (!apkFile.exists()) {
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					btn_download.setText(idleLabel);
				} else {
					btn_download.setText("安装");
				}
				break;
			default:
				break;
			}
		} else {
			btn_download.setText(idleLabel);
		}
	}

	private class DownloadItemViewHolder {
		private ListView lview;
		@ViewInject(R.id.lorvaria_tyadapter_icon)
		ImageView icon;
		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;
		private AppItemData news;
		private DownloadInfo downloadInfo;
		private TaskDownloadInfo taskDownloadInfo;

		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				AppItemData news, TaskDownloadInfo taskDownloadInfo) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskDownloadInfo = taskDownloadInfo;
		}

		/**
		 * Click handler for the row's button. The order of checks is: network, then outdated
		 * install, then task state, then installed or not.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			// Without a network the click is dropped with no message, even for actions that do not
			// need the network, such as opening a game.
			if (!NetworkChecker.isAvailable()) {
				return;
			}
			PackageInfo pi = PackageUtils.getInstalledAppInfoByPackageName(
					context, news.getAppkey());
			// An installed version code below the server's version code always goes to the
			// download path, before any task state is looked at.
			if (pi != null && pi.versionCode < news.getVersioncode()) {
				loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn);
			} else {
				// Task records in state 6 or 5, as the inline comments mark them, are handled here
				// and return. Any other state falls through to the install checks below.
				if (news.getTask() != null) {// 来源于手游助手
					if (taskDownloadInfo != null
							&& taskDownloadInfo.getState() == 6) {// 任务已结束
						if (PackageUtils.checkApkExist(context,
								news.getAppkey())) {
							PackageUtils.startAPPFromPackageName(context,
									news.getAppkey());// 如果安装，直接打开
						} else { // 已卸载，清除任务记录
							// When the game has been uninstalled after its task ended, the task is
							// removed from both local stores and the row returns to the download
							// label.
							if (TaskDownloadDao.getInstance(context).getTaskDownloadInfo(
									news.getAppkey()) != null) {
								TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(news.getAppkey());
							}
							if (TaskStatusStore.getInstance(context).getByAppkey(
									news.getAppkey()) != null) {
								TaskStatusStore.getInstance(context).deleteByAppkey(news.getAppkey());
							}

							ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
							stopBtn.setText("下载");
							// Clearing the record means the next click on this row is no longer
							// treated as a finished task.
							taskDownloadInfo = null;
						}
						return;
					} else if (taskDownloadInfo != null
							&& taskDownloadInfo.getState() == 5) {// 体验中
						// The playtime has a floor of one minute. A playtime of 0 or -1 checks for
						// 1 minute, and 3 checks for 3.
						int minute = taskDownloadInfo.getPlaytime() <= 0 ? 1
								: taskDownloadInfo.getPlaytime();
						boolean f = TaskDownloadDao.getInstance(context).isRunOneMin(
								news.getAppkey(), minute);// 判断当前时间是否超过指定时间
						if (f) {// 超过指定时间，显示领取
							stopBtn.setText("领取");
							// Claiming needs a logged-in user, where a stored uid of -1 means
							// none, and a bound phone, where bindPhone must be 1. Otherwise the
							// matching screen opens and the claim is abandoned.
							if (preferences.getInt("uid", -1) == -1) {
								context.startActivity(new Intent(context,
										UserLoginPage.class));
								return;
							}
							if (preferences.getInt("bindPhone", -1) != 1) {// 账号未绑定手机
								context.startActivity(new Intent(context,
										UserBindPhone.class));
								return;
							}
							// The button is hidden while the claim request is in flight so it
							// cannot be pressed twice. Both listeners below make it visible again.
							stopBtn.setVisibility(View.GONE);
							// The reward is requested only if the status store has this task and
							// marks it as opened. Otherwise postNorOpenStatus is called instead.
							if (TaskStatusStore.getInstance(context).getByTaskId(
									news.getTask().getTaskid()) != null
									&& TaskStatusStore.getInstance(context).isOpened(
											news.getTask().getTaskid())) {
								String URL = NetAddress.setGold(new String[][] {
										{
												"mac",
												DeviceInfo2
														.getMacAddress(context) },
										{
												"imei",
												DeviceInfo2
														.getDeviceId(context) },
										{ "taskid",
												"" + news.getTask().getTaskid() },
										{ "taskkey", "" }, });
								// The item and record are captured now because update() may rebind
								// this holder to another row before the response arrives.
								final AppItemData claimNews = news;
								final TaskDownloadInfo claimTask = taskDownloadInfo;
								StringRequest stringRequest = new StringRequest(
										URL, new Response.Listener<String>() {

											@Override
											public void onResponse(String o) {
												Object[] result = NetAddress
														.setGoldData(o);
												stopBtn.setVisibility(View.VISIBLE);
												// result: boolean state, 错误代码, 错误信息
												boolean state = (Boolean) result[0];
												int errcode = (Integer) result[1];
												String errmsg = (String) result[2];
												if (state) {
													ToastUtils.show(context,
															"任务完成，获取"
																	+ claimNews.getTask()
																			.getBonus()
																	+ "金币");
													// Compares by reference, so the label changes only
													// if the holder still shows the item that was
													// claimed.
													if (news == claimNews) {
														stopBtn.setText("打开");
													}
													try {
														claimTask
																.setState(6);
														// Only the "state" column is written, and it matches
														// by taskid rather than by the record's own key.
														db.update(
																claimTask,
																WhereBuilder
																		.b("taskid",
																				"=",
																				claimNews.getTask()
																						.getTaskid()),
																"state");
													} catch (DbException e) {

														e.printStackTrace();
													}
													// Receivers of cn.lorvaria.LOGIN use moneyrefresh to
													// reload the coin balance.
													Intent refresh = new Intent();
													refresh.setAction("cn.lorvaria.LOGIN");
													refresh.putExtra(
															"moneyrefresh",
															true);
													context.sendBroadcast(refresh);
												} else {
													// An expired login clears the stored uid, and the
													// state is left at 5, so the next click goes through
													// login again and then retries the claim.
													if (errcode == -2) {
														ToastUtils
																.show(context,
																		"登录过期，请退出后重新登录");
														PreferencesUtils
																.putInt(context,
																		"uid",
																		-1);
													} else if (errcode == -6) {
														ToastUtils
																.show(context,
																		"不符合领取条件,请重新尝试");
													} else {
														switch (errcode) {
														case -20:
															ToastUtils
																	.show(context,
																			"参数错误，领取失败！");
															break;
														case -1:
															ToastUtils
																	.show(context,
																			"手机机器码验证错误，领取失败！");
															break;

														case -3:
															// 验证错误
															ToastUtils
																	.show(context,
																			"任务秘钥错误，领取失败！");
															break;

														case -4:
															// 任务id无效
															ToastUtils
																	.show(context,
																			"任务id无效，领取失败！");
															break;

														case -5:
															// 任务次数已经用完
															ToastUtils
																	.show(context,
																			"对不起，该任务次数已经用完，无法继续参与！");
															break;

														case -10:
															// 任务执行失败
															ToastUtils
																	.show(context,
																			"任务执行失败，领取失败！");
															break;

														case -11:
															// 任务过期
															ToastUtils
																	.show(context,
																			"对不起，任务过期！");
															break;

														case -12:
															// 任务未开始
															ToastUtils
																	.show(context,
																			"任务未开始！");
															break;

														case -13:
															ToastUtils
																	.show(context,
																			"对不起，您已经参加过该任务 ！");
															break;
														default:
															ToastUtils
																	.show(context,
																			errmsg);
															break;
														}
													}
													// A refused claim, other than an expired login or a
													// retryable refusal, also sets state 6, so this row
													// does not offer the claim again.
													if (errcode != -2 && errcode != -6) {
														if (news == claimNews) {
															stopBtn.setText("打开");
														}
														try {
															claimTask
																	.setState(6);
															db.update(
																	claimTask,
																	WhereBuilder
																			.b("taskid",
																					"=",
																					claimNews.getTask()
																							.getTaskid()),
																	"state");
														} catch (DbException e) {

															e.printStackTrace();
														}
													}
												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(VolleyError error) {
												// A network failure only shows the button again. The
												// record keeps state 5, so the next click retries
												// the claim.
												stopBtn.setVisibility(View.VISIBLE);
											}
										});
								stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
								MainApplication.imageQueue.add(stringRequest);
							} else {
								TaskStatusUtils.postNorOpenStatus(context, db,
										taskDownloadInfo, null, stopBtn,
										news.getTask());
							}
						} else {
							// Playtime is not reached yet, so an installed game is launched again.
							// On Lollipop and later this first checks usage access, and shows
							// MyDialogActivity when permission is missing.
							stopBtn.setText("继续体验");
							if (PackageUtils.checkApkExist(context,
									news.getAppkey())) {
								PackageInfo packageInfo = PackageUtils
										.getInstalledAppInfoByPackageName(
												context, news.getAppkey());
								if (packageInfo != null) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										if (!topapp
												.isUsageAccessSettingAvailable()) {// 判断是否支持使用情况统计
											PackageUtils
													.startAPPFromPackageName(
															context,
															news.getAppkey());
											return;
										} else {
											if (!topapp
													.hasUsageStatsPermission(context)) {
												// 需要用户手动开启“有权查看使用权限的应用”权限
												Intent intent = new Intent(
														context,
														MyDialogActivity.class);
												context.startActivity(intent);
											} else {
												PackageUtils
														.startAPPFromPackageName(
																context,
																news.getAppkey());
											}
										}
									} else {// 5.0.0以下正常可以跳转
										PackageUtils.startAPPFromPackageName(
												context, news.getAppkey());
									}
								}
							}
						}
						return;
					}
				}
				// Reached by items without a task, and by task items whose record is in a state
				// other than 5 or 6.
				if (PackageUtils.checkApkExist(context, news.getAppkey())) {
					PackageInfo packageInfo = PackageUtils
							.getInstalledAppInfoByPackageName(context,
									news.getAppkey());
					if (packageInfo != null) {
						if (packageInfo.versionCode < news.getVersioncode()) {
							loaddownlisten(downloadInfo, news,
									taskDownloadInfo, stopBtn);
						} else {
							if (news.getTask() == null) {// 没有任务时，安装后点击打开游戏
								PackageUtils
										.startAPPFromPackageName(context,
												news.getAppkey());
								return;
							}
							// An installed task game with no task record, or one still in state 0,
							// was not downloaded through this list, so no trial is started.
							if (taskDownloadInfo == null
									|| taskDownloadInfo.getState() == 0) {
								ToastUtils
										.show(context,
												"游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
							} else {
								// The record moves to state 5 before the game is launched. A
								// DbException from the update skips the launch but still reaches
								// the server report below.
								try {
									taskDownloadInfo
											.setState(5);
									db.update(
											taskDownloadInfo,
											WhereBuilder.b("taskid", "=",
													news.getTask()
															.getTaskid()),
											"state");
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										if (!topapp
												.isUsageAccessSettingAvailable()) {// 判断是否支持使用情况统计
											PackageUtils
													.startAPPFromPackageName(
															context,
															news.getAppkey());
										} else {
											if (!topapp
													.hasUsageStatsPermission(context)) {
												// 是否获得了PACKAGE_USAGE_STATS权限
												Intent intent = new Intent(
														context,
														MyDialogActivity.class);
												context.startActivity(intent);
											} else {
												PackageUtils
														.startAPPFromPackageName(
																context,
																news.getAppkey());
											}
										}
									} else {// 正常
										PackageUtils
												.startAPPFromPackageName(
														context,
														news.getAppkey());
									}
								} catch (DbException e) {

									e.printStackTrace();
								}

								// If the status store already has the task, the server is told
								// with status "2", and the task is marked opened locally once any
								// response arrives. Otherwise the downloaded status is posted
								// through TaskStatusUtils.
								if (TaskStatusStore.getInstance(context).getByTaskId(
										news.getTask().getTaskid()) != null) {
									String url = NetAddress
											.setMytask(new String[][] {
													{
															"mac",
															DeviceInfo2
																	.getMacAddress(context) },
													{
															"imei",
															DeviceInfo2
																	.getDeviceId(context) },
													{
															"taskid",
															""
																	+ news.getTask()
																			.getTaskid() },
													{ "taskkey", "" },
													{ "status", "2" },

											});
									StringRequest stringRequest = new StringRequest(
											url, new Response.Listener<String>() {

												@Override
												public void onResponse(
														String o) {
													// markOpened runs for any successful HTTP response,
													// whatever the body says. This opened flag is what
													// lets a later claim call setGold.
													TaskStatusStore
															.getInstance(context)
															.markOpened(news.getTask().getTaskid());
													Timber.tag("Lorvaria").d(
															"错误代码:"
																	+ o
																	+ "*********错误信息："
																	+ "***************URL："
																	+ NetAddress
																			.getMyTask(new String[][] {
																					{
																							"mac",
																							DeviceInfo2
																									.getMacAddress(context) },
																					{
																							"imei",
																							DeviceInfo2
																									.getDeviceId(context) },
																					{
																							"taskid",
																							""
																									+ news.getTask()
																											.getTaskid() },
																					{
																							"taskkey",
																							"" },
																					{
																							"model",
																							StringUtils
																									.getDeviceModel() },
																					{
																							"version",
																							StringUtils
																									.getDeviceVersion() } }));
												}
											},
											new Response.ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError error) {
												}
											});
									stringRequest
											.setRetryPolicy(new DefaultRetryPolicy(
													2000, 2, 1.0f));

									stringRequest.setShouldCache(true);
									MainApplication.imageQueue
											.add(stringRequest);
								} else {
									TaskStatusUtils.postDownloadedStatus(
											context, news.getTask()
													.getTaskid(), "");
								}
							}
						}
					}
				} else {
					// The game is not installed, so the click starts, resumes or pauses its
					// download.
					loaddownlisten(downloadInfo, news, taskDownloadInfo,
							stopBtn);
				}
			}
		}

		
		/**
		 * Called by getView when a row view is reused. All three fields are replaced together
		 * before the labels are recomputed.
		 */
		public void update(DownloadInfo downloadInfo, AppItemData news,
				TaskDownloadInfo taskDownloadInfo) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskDownloadInfo = taskDownloadInfo;
			refresh();
		}

		/**
		 * Fills in the title and icon, then picks the button label. The order is: task state 6,
		 * task state 5, then installed version against server version, then the download state
		 * through loaddown.
		 */
		public void refresh() {
			if (news.getTitle() != null) {
				txttitle.setText(news.getTitle());
			}
			if (!TextUtils.isEmpty(news.getIcon())) {
				ImageLoadUtils.loadImage(icon, news.getIcon(), context);
			}
			if (news.getTask() != null) {// 来源于手游助手
				// A finished task always shows "打开" here, even if the game has since been
				// uninstalled. stop() sorts that case out when clicked.
				if (taskDownloadInfo != null
						&& taskDownloadInfo.getState() == 6) {// 任务已结束
					stopBtn.setText("打开");
					return;
				} else if (taskDownloadInfo != null
						&& taskDownloadInfo.getState() == 5) {// 体验中
					// Uses the same one-minute floor as stop(), so the label and the click agree
					// on whether a claim is due.
					int minute = taskDownloadInfo.getPlaytime() <= 0 ? 1
							: taskDownloadInfo.getPlaytime();
					boolean f = TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(),
							minute);
					if (f) {
						stopBtn.setText("领取");
					} else {
						stopBtn.setText("继续体验");
					}
					return;
				}
			}
			if (PackageUtils.checkApkExist(context, news.getAppkey())) { // 判断游戏是否安装了
				PackageInfo packageInfo = PackageUtils
						.getInstalledAppInfoByPackageName(context,
								news.getAppkey());
				if (packageInfo != null) {
					// "更新" is set first, and loaddown may then replace it with a download-state
					// label such as "暂停" or "安装".
					if (packageInfo.versionCode < news.getVersioncode()) {// 判断安装版本和服务器上的版本
						stopBtn.setText("更新");
						loaddown(stopBtn, downloadInfo, news, "更新");
					} else {
						if (news.getTask() == null) {// 没有任务
							stopBtn.setText("打开");
							return;
						}
						// An installed game whose task record is missing or in state 0 shows "打开".
						// A record in any other state, apart from the 5 and 6 handled above, shows
						// "体验".
						if (taskDownloadInfo == null
								|| taskDownloadInfo.getState() == 0) {// 游戏安装了，task信息没有下载下来
							stopBtn.setText("打开");
						} else {// 游戏安装了，task信息已存在
							stopBtn.setText("体验");
						}
					}
				}
			} else {// 未安装，包括更新时未安装的时候
				// Covers games never installed and games uninstalled partway through an update.
				// Both show "下载" unless a download record says otherwise.
				loaddown(stopBtn, downloadInfo, news, "下载");
			}
		}

	}

	/**
	 * Download progress listener that redraws the row it is tagged with. On success it installs
	 * the APK and, for task items, moves the task record to state 3 and reports status "1".
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private AppItemData news;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo,
				AppItemData news) {
			this.downloadInfo = downloadInfo;
			this.news = news;
		}

		/**
		 * userTag is expected to be the WeakReference set in getView. If nothing is tagged or the
		 * holder was collected, nothing is redrawn.
		 */
		private void refreshListItem() {

			if (userTag == null) {
				return;
			}
			DownloadItemViewHolder holder = ((WeakReference<DownloadItemViewHolder>) userTag)
					.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		/**
		 * Besides its own row, the whole list is rebound, so other rows pick up the new download
		 * state.
		 */
		@Override
		public void onStart() {
			refreshListItem();
			GameDetailLeisiAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			// Items without a task are installed at once. Task items install only when usage
			// access is either unsupported or already granted.
			if (news.getTask() == null) {
				PackageUtils.installNormal(context, apkPath(news.getTitle()));
				GameDetailLeisiAdapter.this.notifyDataSetChanged();
			} else {
				// 5.0.0判断是否支持有权查看使用权限的应用
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// When the permission is missing, MyDialogActivity is shown and this
					// completion does not start the install. The task record update and the server
					// report below still run.
					if (!topapp.isUsageAccessSettingAvailable()) {// 判断是否支持使用情况统计
						PackageUtils.installNormal(context,
								apkPath(news.getTitle()));
					} else {
						// 需要用户手动开启“有权查看使用权限的应用”权限
						if (!topapp.hasUsageStatsPermission(context)) {
							Intent intent = new Intent(context,
									MyDialogActivity.class);
							context.startActivity(intent);
						} else {
							PackageUtils.installNormal(context,
									apkPath(news.getTitle()));
						}
					}
				} else {// 5.0.0以下正常可以跳转
					PackageUtils.installNormal(context,
							apkPath(news.getTitle()));
				}
				// The record is found by appkey but written back matched by taskid, setting only
				// its "state" column to 3.
				TaskDownloadInfo taskdowninfo = TaskDownloadDao.getInstance(context)
						.getTaskDownloadInfo(news.getAppkey());
				if (taskdowninfo != null) {
					taskdowninfo
							.setState(3);
					try {
						db.update(
								taskdowninfo,
								WhereBuilder.b("taskid", "=", news.getTask()
										.getTaskid()), "state");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				// Reports status "1" for this task. On any successful response, a TaskStatusRecord
				// for the task and appkey is saved in the status store.
				String url = NetAddress.setMytask(new String[][] {
						{ "mac", DeviceInfo2.getMacAddress(context) },
						{ "imei", DeviceInfo2.getDeviceId(context) },
						{ "taskid", "" + news.getTask().getTaskid() },
						{ "taskkey", "" }, { "status", "1" }, });
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String o) {
								TaskStatusRecord status = new TaskStatusRecord(
										news.getTask().getTaskid(), news
												.getAppkey(), 0,
										1,
										0);
								TaskStatusStore.getInstance(context).save(status); // 保存起来
								Timber.tag("Lorvaria").d(
										"错误代码:"
												+ o
												+ "*********错误信息："
												+ "***************URL："
												+ NetAddress
														.getMyTask(new String[][] {
																{
																		"mac",
																		DeviceInfo2
																				.getMacAddress(context) },
																{
																		"imei",
																		DeviceInfo2
																				.getDeviceId(context) },
																{
																		"taskid",
																		""
																				+ news.getTask()
																						.getTaskid() },
																{ "taskkey",
																		"" },
																{
																		"model",
																		StringUtils
																				.getDeviceModel() },
																{
																		"version",
																		StringUtils
																				.getDeviceVersion() } }));

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Timber.tag("Lorvaria").d(
										"错误代码（URL链接无结果）:" + error.toString());

							}
						});
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
				stringRequest.setShouldCache(true);
				MainApplication.imageQueue.add(stringRequest);

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The toast is picked by substring of the failure message. For example, a message
			// containing "SocketTimeout" shows the timeout text, and anything that matches neither
			// substring shows the generic retry text.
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
			// The row is only redrawn. loaddown then shows "继续" if a partial file exists,
			// otherwise the idle label.
			refreshListItem();
		}
	}
}
