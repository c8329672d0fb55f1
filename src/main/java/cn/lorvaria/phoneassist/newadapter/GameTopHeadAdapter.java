/*
 * Binds a list of game items to rows that show a title, an icon, a rank-flag image for the first
 * three positions and one action button. getView looks up each item's download record and task
 * record, builds or reuses a DownloadItemViewHolder, and hooks a DownloadRequestCallBackTY into
 * any live download so progress can redraw the row through a weak reference stored as the
 * callback's user tag. The holder's refresh sets the button label from install status, task record
 * state and download state. Its click handler uses the same checks to start, pause, resume or
 * install a download, launch the game, or report task progress and claim a reward with Volley
 * requests on MainApplication.imageQueue. The adapter's DbUtils, DownloadManager, preferences and
 * UsageStatsHelper are shared by every row, holder and callback.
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter whose rows all share the helpers created in the constructor; holders and callbacks are
 * inner classes so they can reach those helpers and call notifyDataSetChanged on this adapter.
 */
public class GameTopHeadAdapter extends BaseAdapter {
	/**
	 * Backing items. getCount treats null as empty, but getView indexes it directly, so getView is
	 * only reached for positions that getCount reported.
	 */
	private List<AppItemData> list;
	private Context context;
	/**
	 * xUtils database handle; task download records are saved here and later updated one column at
	 * a time, matched by taskid.
	 */
	private DbUtils db;
	/**
	 * Private "phoneassist" preferences; the claim flow reads "uid" and "bindPhone" from it to
	 * decide whether to open the login or phone-binding screen.
	 */
	private SharedPreferences preferences;
	/**
	 * Decides, on Lollipop and later, whether a launch or install may go ahead or whether
	 * MyDialogActivity is shown first because usage access is missing.
	 */
	private UsageStatsHelper usageStatsHelper;
	// 下载状态实时更新 下面代码
	private DownloadManager downloadManager;
	/**
	 * Static, so it is read once when the class loads and shared by every adapter instance;
	 * getApkSavePath prefixes it to every APK path.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();

	/**
	 * Builds all the shared helpers up front, so getView and the click handlers never have to
	 * check them for null.
	 */
	public GameTopHeadAdapter(Context context, List<AppItemData> list) {
		this.context = context;
		this.list = list;

		// Opens the database named by ImageLoadUtils.dbName, so these records sit in the same
		// database the download code uses.
		db = DbUtils.create(context, ImageLoadUtils.dbName);
		usageStatsHelper = UsageStatsHelper.getInstance(context);
		// 下载状态实时更新 下面代码
		downloadManager = DownloadService.getDownloadManager(context);
		// The preferences file is opened once here and kept, so the claim flow reads the values
		// current at click time without reopening it.
		preferences = context.getSharedPreferences("phoneassist",
				context.MODE_PRIVATE);
	}

	/**
	 * File.getName keeps only the last path segment of the title, and ".apk" is appended with no
	 * separator of its own. For example, title "x/Game" gives downPath + "Game.apk", and a null
	 * title gives downPath + "null.apk". Every file-existence check and every download target in
	 * this class goes through here, so any two items whose titles end in the same segment resolve
	 * to the same file.
	 */
	private static String getApkSavePath(String title) {
		return downPath + new File(String.valueOf(title)).getName() + ".apk";
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the ListView never asks getView for an item.
		if (list != null)
			return list.size();
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a null element; a position outside the list still throws
		// from List.get.
		if (list != null) {
			if (list.get(position) != null)
				return list.get(position);
		}
		return null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Stamps the current position on the item so other code holding the item can tell which
		// row shows it.
		final AppItemData news = list.get(position);
		news.setPosition(position);

		TaskDownloadInfo taskDownload = null;
		// Only items carrying a task need a task record. If none exists for the taskid, a fresh
		// one is built from the item with 0 and -1 values and saved, so the holder and the click
		// flow always receive a non-null record here. A failed save is only printed, and the
		// unsaved object is still used for this row.
		if (news.getTask() != null) {
			taskDownload = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(
					news.getTask().getTaskid());
			if (taskDownload == null) {
				taskDownload = new TaskDownloadInfo(news.getId(), news
						.getTask().getTaskid(), "", 0,
						news.getAppkey(), news.getTitle(), -1, -1);
				try {
					db.save(taskDownload);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
		}
		// 下载状态实时更新 下面代码
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(news
				.getDid());
		DownloadItemViewHolder viewHolder = null;
		// downloadInfo was looked up by the item's did and is null when nothing has been queued
		// for it. A new row inflates the layout, lets ViewUtils fill the @ViewInject fields and
		// wire @OnClick, and keeps the holder as the view tag. A recycled row reuses that holder,
		// and update rebinds it to this item and refreshes it.
		if (view == null) {
			view = View.inflate(context, R.layout.lorvaria_top_head_item, null);
			viewHolder = new DownloadItemViewHolder(downloadInfo, news,
					taskDownload);
			ViewUtils.inject(viewHolder, view);
			view.setTag(viewHolder);
			viewHolder.refresh();
		} else {
			viewHolder = (DownloadItemViewHolder) view.getTag();
			viewHolder.update(downloadInfo, news, taskDownload);
		}

		// Position 1 is drawn larger (88dp icon, 100dp background) than the others (68dp, 80dp).
		// Both branches set all three sizes because recycled views keep whatever layout params the
		// last row gave them.
		if (position == 1) {
			viewHolder.icon.getLayoutParams().width = NetworkChecker.dpToPx(
					context.getResources(), 88);
			viewHolder.icon.getLayoutParams().height = NetworkChecker.dpToPx(
					context.getResources(), 88);
			viewHolder.background.getLayoutParams().height = NetworkChecker.dpToPx(
					context.getResources(), 100);
		} else {
			viewHolder.icon.getLayoutParams().width = NetworkChecker.dpToPx(
					context.getResources(), 68);
			viewHolder.icon.getLayoutParams().height = NetworkChecker.dpToPx(
					context.getResources(), 68);
			viewHolder.background.getLayoutParams().height = NetworkChecker.dpToPx(
					context.getResources(), 80);
		}

		// Position 0 gets top_two, 1 gets top_one and 2 gets top_three, so the larger middle row
		// carries the first-place flag. Rows past position 2 get no new image and keep the flag of
		// the view they were recycled from.
		switch (position) {
		case 0:
			viewHolder.sortflag.setImageResource(R.drawable.top_two);
			break;
		case 1:
			viewHolder.sortflag.setImageResource(R.drawable.top_one);
			break;
		case 2:
			viewHolder.sortflag.setImageResource(R.drawable.top_three);
			break;
		}

		// Only a download with a live handler can deliver progress, so only then is a callback
		// attached. Every branch ends in refresh so the label reflects the current state.
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				// The download's real callback is a DelegatingCallBack wrapper, and this adapter
				// swaps its inner callback. An empty slot is filled quietly. A slot holding some
				// other callback type is replaced, and the list is then redrawn.
				if (callBack instanceof DownloadManager.DelegatingCallBack) {
					DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) callBack;
					// After this fill the instanceof check below passes, so a null slot never
					// triggers notifyDataSetChanged; only replacing a foreign callback does.
					if (delegating.getCallBack() == null) {

						delegating
								.setCallBack(new DownloadRequestCallBackTY(downloadInfo,
										news));
					}
					if (!(delegating.getCallBack() instanceof DownloadRequestCallBackTY)) {

						delegating.setCallBack(new DownloadRequestCallBackTY(
								downloadInfo, news));
						this.notifyDataSetChanged();

					}
				}
				// The user tag is reset on every bind, so progress events redraw whichever holder
				// currently shows this item. The weak reference keeps a running download from
				// holding a scrolled-away row in memory.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
						viewHolder));

				viewHolder.refresh();
			} else {
				viewHolder.refresh();
			}
		} else {
			viewHolder.refresh();
		}

		return view;
	}

	/**
	 * Click action for items that need downloading or updating. It looks up the download record by
	 * did itself instead of using the downloadInfo argument. With a record, it acts on the
	 * record's state; without one, it starts a fresh download and reports the task. Labels set
	 * here give immediate feedback, and callbacks refresh the row later.
	 */
	private void loaddownlisten(final DownloadInfo downloadInfo,
			final AppItemData news, final TaskDownloadInfo taskDownload,
			final Button bt) {
		// 下载状态实时更新 下面代码
		DownloadInfo downloadInfo1 = downloadManager.getDownloadInfoByid(news
				.getDid());
		// A record exists, so the task report below runs only when no task record exists yet or
		// its state is still 0.
		if (downloadInfo1 != null) {
			HttpHandler.State state = downloadInfo1.getState();

			if (news.getTask() != null) {

				// A null record or state 0 means the task was not yet joined. A new record built
				// with 1 and the task playtime is saved, and only after a successful save is the
				// join reported through getMyTask. If the save throws, no request is sent.
				if (taskDownload == null
						|| taskDownload.getState() == 0) {
					TaskDownloadInfo taskInfo = new TaskDownloadInfo(
							news.getId(), news.getTask().getTaskid(), "",
							1,
							news.getAppkey(), news.getTitle(), 0, news.getTask()
									.getPlaytime());
					try {
						db.save(taskInfo);

						String[][] param = new String[][] {
								{
										"mac",
										DeviceInfo2
												.getMacAddress(GameTopHeadAdapter.this.context) },
								{
										"imei",
										DeviceInfo2
												.getDeviceId(GameTopHeadAdapter.this.context) },
								{ "taskid", news.getTask().getTaskid() + "" },
								{ "taskkey", "" },
								{ "model", StringUtils.getDeviceModel() },
								{ "version", StringUtils.getDeviceVersion() } };
						// The device MAC, IMEI, taskid, empty taskkey, model and version become
						// the query for the join request.
						String url = NetAddress.getMyTask(param);
						StringRequest mJsonRequest = new StringRequest(
								url, new Response.Listener<String>() {
									@Override
									public void onResponse(
											String response) {
										// getMyTaskData returns {flag, code, message}. Codes -13,
										// -14 and -15 each show a toast (already joined, or an
										// IMEI problem for the last two); every other code is only
										// logged.
										Object[] result = NetAddress
												.getMyTaskData(response
														.toString());
										int flag = (Integer) result[0];
										int code = (Integer) result[1];
										String message = (String) result[2];
										Timber.tag("AssistTask").d(
												"错误代码:" + code
														+ "*********错误信息："
														+ message
														+ "***************URL："
														+ NetAddress
																.getMyTask(param));
										if (code == -13) {
											ToastUtils
													.show(GameTopHeadAdapter.this.context,
															"对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
										}
										if (code == -14) {
											ToastUtils
													.show(GameTopHeadAdapter.this.context,
															"imei错误,请退出助手,重新参加任务");
										}
										if (code == -15) {
											ToastUtils
													.show(GameTopHeadAdapter.this.context,
															"imei错误,请退出助手,重新参加任务");
										}

									}
								},
								new Response.ErrorListener() {
									// On a network error the same join request is rebuilt and sent
									// once more. That second request only logs its own error, so
									// there are at most two rounds, each with its own retry
									// policy.
									@Override
									public void onErrorResponse(
											VolleyError error) {
										Timber.tag("AssistTask").d(
												"错误代码（URL链接无结果）:"
														+ error.toString());
										// Rebuilt from scratch inside the error listener, with the
										// same values as the outer array.
										String[][] param = new String[][] {
												{
														"mac",
														DeviceInfo2
																.getMacAddress(GameTopHeadAdapter.this.context) },
												{
														"imei",
														DeviceInfo2
																.getDeviceId(GameTopHeadAdapter.this.context) },
												{
														"taskid",
														news.getTask()
																.getTaskid()
																+ "" },
												{ "taskkey", "" },
												{
														"model",
														StringUtils.getDeviceModel() },
												{
														"version",
														StringUtils.getDeviceVersion() } };
										String url = NetAddress
												.getMyTask(param);
										StringRequest mJsonRequest = new StringRequest(
												url,
												new Response.Listener<String>() {
													@Override
													public void onResponse(
															String response) {
														Object[] result = NetAddress
																.getMyTaskData(response
																		.toString());
														int flag = (Integer) result[0];
														int code = (Integer) result[1];
														String message = (String) result[2];
														Timber.tag("AssistTask")
																.d("错误代码:"
																		+ code
																		+ "*********错误信息："
																		+ message
																		+ "***************URL："
																		+ NetAddress
																				.getMyTask(param));
														if (code == -13) {
															ToastUtils
																	.show(GameTopHeadAdapter.this.context,
																			"对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
														}
														if (code == -14) {
															ToastUtils
																	.show(GameTopHeadAdapter.this.context,
																			"imei错误,请退出助手,重新参加任务");
														}
														if (code == -15) {
															ToastUtils
																	.show(GameTopHeadAdapter.this.context,
																			"imei错误,请退出助手,重新参加任务");
														}
													}
												},
												new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														Timber.tag("AssistTask")
																.d("错误代码（URL链接无结果）:"
																		+ error.toString());
													}
												});
										// 2000 ms timeout with 2 retries and a backoff multiplier
										// of 1.0, so each of up to three attempts waits 2000 ms.
										mJsonRequest
												.setRetryPolicy(new DefaultRetryPolicy(
														2000,
														2,
														1.0F));
										mJsonRequest.setShouldCache(false);
										MainApplication.imageQueue
												.add(mJsonRequest);
									}
								});
						// Same policy for the first join request. Caching is disabled so a
						// repeated join is always sent to the server.
						mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
								2000,
								2,
								1.0F));
						mJsonRequest.setShouldCache(false);
						MainApplication.imageQueue.add(mJsonRequest);
					} catch (DbException e1) {
						e1.printStackTrace();
					}

				}
			}

			// Transitions on click: WAITING stops the download; STARTED or LOADING with a live
			// handler stops it; the same states without a handler, CANCELLED and FAILURE resume
			// into the partial file, or re-add the download when that file is missing; SUCCESS
			// installs the file, or downloads again when it is missing.
			switch (state) {
			// A queued download is stopped on click, so a second tap on a waiting item cancels it.
			case WAITING:
				bt.setText("等待");
				try {
					downloadManager.stopDownload(downloadInfo1);
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			// STARTED with no handler means the record exists but nothing is running, so the
			// download is restarted here rather than stopped.
			case STARTED:
				bt.setText("准备");
				// A missing partial file cannot be resumed, so the old record is removed before a
				// new download is added under the same did and path.
				if (downloadInfo1.getHandler() == null) {

					String saveFileString = getApkSavePath(news.getTitle());
					File file = new File(saveFileString);
					if (!file.exists()) {
						try {
							downloadManager.removeDownload(downloadInfo1);
							downloadManager.addNewDownload(news.getWlink(),
									news.getTitle(),
									getApkSavePath(news.getTitle()), true, false,
									new DownloadRequestCallBackTY(downloadInfo1,
											news), news.getDid(), news);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.resumeDownload(
									downloadInfo1,
									new DownloadRequestCallBackTY(downloadInfo1,
											news));

						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A live handler means the transfer is active, so the click pauses it and the
					// label shows "暂停" (pause).
					bt.setText("暂停");
					bt.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo1);
					} catch (DbException e) {
						e.printStackTrace();
					}

				}

				break;
			case LOADING:

				// The analytics event is logged on every click in LOADING, before the code checks
				// whether a handler is running.
				MobclickAgent.onEvent(MainApplication.instance,
						"new_phoneassist_pause");
				// Same restart-or-resume rule as STARTED: no handler with no file re-adds the
				// download, and no handler with a file resumes it.
				if (downloadInfo1.getHandler() == null) {

					String saveFileString = getApkSavePath(news.getTitle());
					File file = new File(saveFileString);
					if (!file.exists()) {
						try {
							downloadManager.removeDownload(downloadInfo1);
							downloadManager.addNewDownload(news.getWlink(),
									news.getTitle(),
									getApkSavePath(news.getTitle()), true, false,
									new DownloadRequestCallBackTY(
											downloadInfo1, news),
											news.getDid(), news);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.resumeDownload(
									downloadInfo1,
									new DownloadRequestCallBackTY(
											downloadInfo1, news));

						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				} else {
					bt.setText("暂停");
					bt.setClickable(true);
					try {
						downloadManager.stopDownload(downloadInfo1);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// A cancelled download resumes into its partial file when one exists; otherwise the
			// record is replaced by a new download.
			case CANCELLED:
				bt.setText("继续");
				String saveFileString = getApkSavePath(news.getTitle());
				File file = new File(saveFileString);
				if (!file.exists()) {
					try {
						downloadManager.removeDownload(downloadInfo1);
						downloadManager.addNewDownload(news.getWlink(),
								news.getTitle(),
								getApkSavePath(news.getTitle()), true, false,
								new DownloadRequestCallBackTY(downloadInfo1,
										news), news.getDid(), news);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						downloadManager.resumeDownload(
								downloadInfo1,
								new DownloadRequestCallBackTY(downloadInfo1,
										news));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			// A failed download likewise resumes when part of the file exists, or is removed and
			// re-added. A DbException from either path is only printed.
			case FAILURE:
				try {
					String saveFileFailure = getApkSavePath(news.getTitle());
					File fileFailure = new File(saveFileFailure);
					if (fileFailure.exists()) {

						downloadManager.resumeDownload(
								downloadInfo1,
								new DownloadRequestCallBackTY(downloadInfo1,
										news));
					} else {
						downloadManager.removeDownload(downloadInfo1);
						downloadManager.addNewDownload(news.getWlink(),
								news.getTitle(),
								getApkSavePath(news.getTitle()), true, false,
								new DownloadRequestCallBackTY(downloadInfo1,
										news), news.getDid(), news);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			// SUCCESS is trusted only if the APK is still on disk; otherwise the stale record is
			// removed and the download starts again.
			case SUCCESS:
				File apkFile = new File(getApkSavePath(news.getTitle()));
				if (apkFile.exists()) {
					bt.setText("安装");

					// The SUCCESS state is written back with saveOrUpdate so the stored record
					// matches before the installer is opened.
					if (downloadInfo1 != null) {
						try {
							downloadInfo1.setState(HttpHandler.State.SUCCESS);
							db.saveOrUpdate(downloadInfo1);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					// Hands the APK to the system installer through PackageUtils; the install
					// result is not tracked here.
					PackageUtils.installNormal(context, apkFile.getAbsolutePath());

				} else {
					// The two steps are guarded separately, so a failed removal does not prevent
					// the new download from being added.
					bt.setText("下载");
					try {
						downloadManager.removeDownload(downloadInfo1);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						downloadManager.addNewDownload(news.getWlink(),
								news.getTitle(),
								getApkSavePath(news.getTitle()), true, false,
								new DownloadRequestCallBackTY(downloadInfo1,
										news), news.getDid(), news);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} else {
			// No download record exists. Any file already at the target path is deleted first so
			// the new download starts from an empty file. The callback receives downloadInfo1,
			// which is null on this branch.
			try {

				File file = new File(getApkSavePath(news.getTitle()));
				if (file.exists()) {
					file.delete();
				}
				// If adding the download throws, the exception is only printed and the task report
				// below still runs.
				downloadManager.addNewDownload(news.getWlink(),
						news.getTitle(), getApkSavePath(news.getTitle()),
						true, false, new DownloadRequestCallBackTY(
								downloadInfo1, news), news.getDid(), news);
				bt.setText("等待");
				MobclickAgent.onEvent(MainApplication.instance,
						"new_phoneassist_start");
			} catch (DbException e1) {
				e1.printStackTrace();
			}

			// Items without a task stop after queuing the download; only task items are saved and
			// reported.
			if (news.getTask() == null) {
				return;
			}

			// Unlike the record branch, this saves a new task record without checking for an
			// existing one.
			try {
				TaskDownloadInfo taskInfo = new TaskDownloadInfo(news.getId(),
						news.getTask().getTaskid(), "",
						1,
						news.getAppkey(), news.getTitle(), 0, news.getTask()
								.getPlaytime());
				db.save(taskInfo);
			} catch (DbException e1) {
				e1.printStackTrace();
			}

			// Same join report as the record branch, but without the retry on error.
			String[][] param = new String[][] {
					{
							"mac",
							DeviceInfo2
									.getMacAddress(GameTopHeadAdapter.this.context) },
					{
							"imei",
							DeviceInfo2
									.getDeviceId(GameTopHeadAdapter.this.context) },
					{ "taskid", news.getTask().getTaskid() + "" },
					{ "taskkey", "" }, { "model", StringUtils.getDeviceModel() },
					{ "version", StringUtils.getDeviceVersion() } };
			String url = NetAddress.getMyTask(param);
			StringRequest mJsonRequest = new StringRequest(
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Object[] result = NetAddress
									.getMyTaskData(response.toString());
							int flag = (Integer) result[0];
							int code = (Integer) result[1];
							String message = (String) result[2];
							Timber.tag("AssistTask").d(
									"错误代码:" + code + "*********错误信息："
											+ message + "***************URL："
											+ NetAddress.getMyTask(param));
							if (code == -13) {
								ToastUtils
										.show(GameTopHeadAdapter.this.context,
												"对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
							}
							if (code == -14) {
								ToastUtils
										.show(GameTopHeadAdapter.this.context,
												"imei错误,请退出助手,重新参加任务");
							}
							if (code == -15) {
								ToastUtils
										.show(GameTopHeadAdapter.this.context,
												"imei错误,请退出助手,重新参加任务");
							}

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Timber.tag("AssistTask").d(
									"错误代码（URL链接无结果）:" + error.toString());
						}
					});
			mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
					2,
					1.0F));
			// This join request allows Volley caching, unlike the record-branch request, which
			// disables it.
			mJsonRequest.setShouldCache(true);
			MainApplication.imageQueue.add(mJsonRequest);
		}
	}

	/**
	 * Maps download state to a button label without changing state, except that a SUCCESS record
	 * whose APK is gone gets removed. idleLabel is "下载" (download) or "更新" (update) depending on
	 * whether the game is installed, and is shown whenever nothing useful is queued. A null record
	 * gives idleLabel.
	 */
	private void loaddown(Button child, DownloadInfo downloadInfo, AppItemData news,
			String idleLabel) {
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			// Summary: WAITING or STARTED without a handler give idleLabel; LOADING without one
			// gives "继续" (continue); CANCELLED gives "继续" only when a partial file exists; FAILURE
			// always gives "继续"; SUCCESS gives "安装" (install) only when the APK exists.
			switch (state) {
			// A record with no handler is not really waiting, so the idle label is shown instead
			// of "等待" (wait).
			case WAITING:
				if (downloadInfo.getHandler() == null) {
					child.setText(idleLabel);
				} else {
					child.setText("等待");
				}
				break;
			case STARTED:
				if (downloadInfo.getHandler() == null) {
					child.setText(idleLabel);
				} else {
					child.setText("准备");
				}
				break;
			// A paused transfer shows "继续" and an active one shows "暂停", matching what a click on
			// this row will do in loaddownlisten.
			case LOADING:
				if (downloadInfo.getHandler() == null) {
					child.setText("继续");
				} else {
					child.setText("暂停");
				}
				break;
			// With a partial file the download can be resumed; without one the row goes back to
			// the idle label.
			case CANCELLED:
				String saveFileString = getApkSavePath(news.getTitle());
				File file = new File(saveFileString);
				if (file.exists()) {
					child.setText("继续");
				} else {
					child.setText(idleLabel);
				}

				break;
			// Shows "继续" even when no partial file exists, because loaddownlisten re-adds the
			// download in that case.
			case FAILURE:
				child.setText("继续");
				break;
			// A SUCCESS record whose file was deleted is removed here, so the next bind reaches
			// the null-record branch and shows idleLabel.
			case SUCCESS:
				String apkPath = getApkSavePath(news.getTitle());
				File apkFile = new File(apkPath);
				if (apkFile.exists()) {
					child.setText("安装");
				} else {
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					child.setText(idleLabel);
				}
				break;
			}
		} else {
			child.setText(idleLabel);
		}
	}

	/**
	 * Progress callback placed inside the download's DelegatingCallBack. It finds the row to
	 * redraw through userTag, which getView sets, and after a finished download it installs the
	 * APK and reports task progress.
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
		 * Redraws only the holder currently bound to this download; nothing happens before getView
		 * has set a tag.
		 */
		private void refreshListItem() {

			// userTag stays null until getView has attached this callback to a visible row.
			if (userTag == null)
				return;
			// The cast relies on getView storing only WeakReference<DownloadItemViewHolder> as the
			// tag; a holder that has been garbage-collected is skipped.
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}

		}

		/**
		 * Besides the row refresh, the whole list is redrawn so rows that share the file path also
		 * update.
		 */
		@Override
		public void onStart() {

			refreshListItem();
			GameTopHeadAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Progress is not drawn as numbers. Each tick only re-runs refresh, which recomputes the
		 * label from the download state.
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			refreshListItem();

		}

		/**
		 * Items without a task install at once. Task items install only if usage access is
		 * unavailable or already granted; otherwise MyDialogActivity opens instead of the
		 * installer. The task record found by appkey is then set to state 3 (only the state
		 * column, matched by taskid), and status 1 is posted through setMytask.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			refreshListItem();

			// notifyDataSetChanged runs only on this no-task path; task items rely on the row
			// refresh above.
			if (news.getTask() == null) {
				PackageUtils.installNormal(context,
						getApkSavePath(news.getTitle()));
				GameTopHeadAdapter.this.notifyDataSetChanged();
				return;
			}
			// Before Lollipop there is no usage-access gate, so the installer is opened directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (!usageStatsHelper.isUsageAccessSettingAvailable()) {
					PackageUtils.installNormal(context,
							getApkSavePath(news.getTitle()));
				} else {
					// The setting exists but permission is missing, so the permission dialog
					// activity is shown instead of the installer.
					if (!usageStatsHelper.hasUsageStatsPermission(context)) {
						Intent dialog = new Intent(context,
								MyDialogActivity.class);
						context.startActivity(dialog);
					} else {

						PackageUtils.installNormal(context,
								getApkSavePath(news.getTitle()));

					}
				}

			} else {
				PackageUtils.installNormal(context,
						getApkSavePath(news.getTitle()));
			}
			// The record is found by appkey but updated by taskid, so the row written is the one
			// whose taskid matches the item's task.
			TaskDownloadInfo task = TaskDownloadDao.getInstance(context).getTaskDownloadInfo(
					news.getAppkey());
			if (task != null) {
				task.setState(3);
				try {
					db.update(task, WhereBuilder.b("taskid", "=", news
							.getTask().getTaskid()), "state");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			// Reports status "1" for the task with the same device identifiers as the join
			// request.
			String[][] statusParams = new String[][] {
					{
							"mac",
							DeviceInfo2
									.getMacAddress(GameTopHeadAdapter.this.context) },
					{
							"imei",
							DeviceInfo2
									.getDeviceId(GameTopHeadAdapter.this.context) },
					{ "taskid", news.getTask().getTaskid() + "" },
					{ "taskkey", "" }, { "status", "1" } };
			String url = NetAddress.setMytask(statusParams);
			StringRequest mJsonRequest = new StringRequest(
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// A TaskStatusRecord (taskid, appkey, 0, 1, 0) is stored on any server
							// response; the response body is not inspected. The click handler
							// later reads this record to choose between setGold and
							// postNorOpenStatus.
							TaskStatusRecord status = new TaskStatusRecord(
									news.getTask().getTaskid(), news.getAppkey(),
									0, 1, 0);
							// 插入
							TaskStatusStore.getInstance(context).save(status);

							// The getMyTask URL in this log line is built only for the log text;
							// no request is made with it.
							Timber.tag("AssistTask").d(
									"错误代码:"
											+ response
											+ "*********错误信息：***************URL："
											+ NetAddress.getMyTask(new String[][] {
													{
															"mac",
															DeviceInfo2
																	.getMacAddress(GameTopHeadAdapter.this.context) },
													{
															"imei",
															DeviceInfo2
																	.getDeviceId(GameTopHeadAdapter.this.context) },
													{
															"taskid",
															news.getTask()
																	.getTaskid()
																	+ "" },
													{ "taskkey", "" },
													{
															"model",
															StringUtils.getDeviceModel() },
													{
															"version",
															StringUtils.getDeviceVersion() } }));
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Timber.tag("AssistTask").d(
									"错误代码（URL链接无结果）:" + error.toString());

						}
					});
			mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
					2,
					1.0F));
			mJsonRequest.setShouldCache(true);
			MainApplication.imageQueue.add(mJsonRequest);

		}

		/**
		 * Picks a toast by substring of msg: timeout text is checked first, then a host-resolution
		 * failure, and anything else gets a generic retry message. The row is refreshed in every
		 * case so the label moves to "继续".
		 */
		@Override
		public void onFailure(HttpException error, String msg) {

			if (msg.contains("SocketTimeout")) {
				ToastUtils.show(context, "网络连接超时，请重新下载");
			} else {
				if (msg.contains("Unable to resolve host ")) {
					ToastUtils.show(context, "网络连接慢，请检查网络后重试");
				} else {
					ToastUtils.show(context, "下载失败请重新尝试");
				}
			}
			refreshListItem();

		}

		/**
		 * Cancellation only redraws the row; loaddown then derives the label from whether a
		 * partial file exists.
		 */
		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

	/**
	 * Per-row holder. ViewUtils.inject fills the annotated views, and update rebinds the three
	 * data fields when the row is recycled, so click handling always reads the item the row
	 * currently shows.
	 */
	private class DownloadItemViewHolder {
		private DownloadInfo downloadInfo;
		private TaskDownloadInfo taskDownloadInfo;

		private AppItemData news;

		@ViewInject(R.id.bg)
		View background;
		@ViewInject(R.id.sort_flag)
		ImageView sortflag;

		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;

		private ListView lview;

		@ViewInject(R.id.lorvaria_tyadapter_icon)
		RoundedImageView icon;

		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle;

		/**
		 * The holder is created only for newly inflated rows; recycled rows receive their data
		 * through update.
		 */
		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				AppItemData news, TaskDownloadInfo taskDownloadInfo) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskDownloadInfo = taskDownloadInfo;
		}

		/**
		 * Click dispatch, checked in order: an older installed version goes to the download flow;
		 * a task record in state 6 opens the game, or clears the task data if the game is gone;
		 * state 5 either resumes play or claims the reward; an up-to-date install opens the game
		 * and advances the task; anything else goes to the download flow.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {
			// The same version check is repeated below, but this early copy runs before the task
			// branches, so an outdated install always updates first, even in task state 5 or 6.
			PackageInfo localPackageInfo = PackageUtils
					.getInstalledAppInfoByPackageName(context, news.getAppkey());

			if (localPackageInfo != null
					&& localPackageInfo.versionCode < news.getVersioncode()) {

				loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn);
				return;
			}

			// Task state checks apply only to items with a task; other items fall through to the
			// install checks.
			if (news.getTask() != null) {
				// In state 6, an installed game is simply launched.
				if (taskDownloadInfo != null
						&& taskDownloadInfo.getState() == 6) {
					if (PackageUtils.checkApkExist(context, news.getAppkey())) {
						PackageUtils
								.startAPPFromPackageName(context, news.getAppkey());
						return;
					} else {
						// The game is no longer installed, so both the task download record and
						// the task status record for this appkey are deleted and the row goes back
						// to "下载".
						if (TaskDownloadDao.getInstance(context).getTaskDownloadInfo(news.getAppkey()) != null) {
							TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(news.getAppkey());
						}
						if (TaskStatusStore.getInstance(context).getByAppkey(news.getAppkey()) != null) {
							TaskStatusStore.getInstance(context).deleteByAppkey(news.getAppkey());
						}
						ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
						stopBtn.setText("下载");
						// Clears only the holder's copy; getView will create a fresh placeholder
						// record on the next bind.
						taskDownloadInfo = null;
						return;
					}
				}

				else {
					// State 5 compares play time with the task's required playtime. A playtime of
					// 0 or less is treated as 1, so, for example, playtime 0 gives time 1 and
					// playtime 10 gives time 10.
					if (taskDownloadInfo != null
							&& taskDownloadInfo.getState() == 5) {
						// 时长大于时间则显示领取 否则申请继续体验
						int time = 0;
						if (taskDownloadInfo.getPlaytime() <= 0) {
							time = 1;
						} else {
							time = taskDownloadInfo.getPlaytime();
						}
						// Not enough play time yet: the label becomes "继续体验" (keep playing), and
						// the game is relaunched if installed, behind the same usage-access gate
						// used for installs.
						if (!TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(), time)) {
							stopBtn.setText("继续体验");
							if (PackageUtils.checkApkExist(context,
									news.getAppkey())
									&& PackageUtils
											.getInstalledAppInfoByPackageName(
													context, news.getAppkey()) != null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									if (!usageStatsHelper.isUsageAccessSettingAvailable()) {
										PackageUtils
												.startAPPFromPackageName(
														context, news.getAppkey());
									} else {
										if (!usageStatsHelper.hasUsageStatsPermission(context)) {
											Intent dialog = new Intent(context,
													MyDialogActivity.class);
											context.startActivity(dialog);
										} else {
											PackageUtils
													.startAPPFromPackageName(
															context,
															news.getAppkey());
										}
									}
								} else {
									PackageUtils.startAPPFromPackageName(context,
											news.getAppkey());
								}
							}

						} else {
							// Enough play time. The claim needs a logged-in uid (otherwise the
							// login page opens) and bindPhone equal to 1 (otherwise the bind-phone
							// page opens).
							stopBtn.setText("领取");
							// 判断uid 查看绑定手机
							int uid = preferences.getInt("uid", -1);
							if (uid != -1) {
								if (preferences.getInt("bindPhone", -1) != 1) {
									Intent intent = new Intent(context,
											UserBindPhone.class);
									context.startActivity(intent);
								} else {
									// The button is hidden while the claim is in flight, and every
									// response and error path makes it visible again.
									stopBtn.setVisibility(View.GONE);
									// setGold is called only when a status record exists and
									// reports opened; otherwise postNorOpenStatus is handed the
									// button and the record.
									if (TaskStatusStore.getInstance(context)
											.getByTaskId(news.getTask().getTaskid()) != null
											&& TaskStatusStore.getInstance(context).isOpened(
													news.getTask().getTaskid())) {
										String[][] param = new String[][] {
												{
														"mac",
														DeviceInfo2
																.getMacAddress(GameTopHeadAdapter.this.context) },
												{
														"imei",
														DeviceInfo2
																.getDeviceId(GameTopHeadAdapter.this.context) },
												{ "taskid",
														news.getTask().getTaskid()
																+ "" },
												{ "taskkey", "" } };
										String url = NetAddress.setGold(param);
										// Captured before sending because the holder's news and
										// taskDownloadInfo may be rebound to another row's item
										// while the request runs.
										final AppItemData claimNews = news;
										final TaskDownloadInfo claimTask = taskDownloadInfo;
										StringRequest mJsonRequest = new StringRequest(
												url, new Response.Listener<String>() {
													@Override
													public void onResponse(
															String response) {
														// setGoldData returns {Boolean flag, Integer code,
														// String message}; flag true means the reward was
														// granted.
														Object[] result = NetAddress
																.setGoldData(response);
														stopBtn.setVisibility(View.VISIBLE);
														boolean flag = (Boolean) result[0];
														int code = (Integer) result[1];
														String message = (String) result[2];
														// Success shows the bonus, marks the captured task
														// record state 6 and broadcasts "cn.lorvaria.LOGIN"
														// with moneyrefresh so listeners reload the balance.
														if (flag) {
															ToastUtils.show(
																	context,
																	"任务完成，获取"
																			+ claimNews.getTask().getBonus()
																			+ "金币");
															// news is the holder's current field, so the label
															// changes only if this row still shows the claimed
															// item.
															if (news == claimNews) {
																stopBtn.setText("打开");
															}
															try {
																claimTask
																		.setState(6);
																db.update(
																		claimTask,
																		WhereBuilder.b(
																				"taskid",
																				"=",
																				claimNews.getTask()
																						.getTaskid()),
																		"state");
															} catch (DbException e) {
																e.printStackTrace();
															}
															Intent intent = new Intent();
															intent.setAction("cn.lorvaria.LOGIN");
															intent.putExtra(
																	"moneyrefresh",
																	true);
															context.sendBroadcast(intent);
														} else if (code == -2) {
															ToastUtils
																	.show(context,
																			"登录过期，请退出后重新登录");
															// Code -2 clears the stored uid so the next claim
															// goes to the login page. Codes -2 and -6 leave the
															// task state unchanged, so the claim can be tried
															// again.
															PreferencesUtils
																	.putInt(context,
																			"uid",
																			-1);
														} else if (code == -6) {
															ToastUtils
																	.show(context,
																			"不符合领取条件,请重新尝试");
														} else {

															// Every other failure code shows its own message, or
															// the server message, and then also marks the task
															// state 6, the same as a success.
															if (code == -3) {
																ToastUtils
																		.show(context,
																				"任务秘钥错误，领取失败！");
															} else if (code == -4) {
																ToastUtils
																		.show(context,
																				"任务id无效，领取失败！");
															} else if (code == -5) {
																ToastUtils
																		.show(context,
																				"对不起，该任务次数已经用完，无法继续参与！");
															} else if (code == -10) {
																ToastUtils
																		.show(context,
																				"任务执行失败，领取失败！");
															} else if (code == -11) {
																ToastUtils
																		.show(context,
																				"对不起，任务过期！");
															} else if (code == -12) {
																ToastUtils
																		.show(context,
																				"任务未开始！");
															} else if (code == -13) {
																ToastUtils
																		.show(context,
																				"对不起，您已经参加过该任务 ！");
															}

															else if (code == -20) {
																ToastUtils
																		.show(context,
																				"参数错误，领取失败！");
															} else if (code == -1) {
																ToastUtils
																		.show(context,
																				"手机机器码验证错误，领取失败！");
															} else {
																ToastUtils
																		.show(context,
																				message);
															}
															if (news == claimNews) {
																stopBtn.setText("打开");
															}
															try {
																claimTask
																		.setState(6);
																db.update(
																		claimTask,
																		WhereBuilder.b(
																				"taskid",
																				"=",
																				claimNews.getTask()
																						.getTaskid()),
																		"state");
															} catch (DbException e) {
																e.printStackTrace();
															}

														}
													}
												},
												new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														// On a network error only the button comes back; the
														// task state is unchanged, so the claim can be
														// retried.
														stopBtn.setVisibility(View.VISIBLE);
													}
												});
										// No setShouldCache call is made on the claim request, so
										// Volley's default caching applies.
										mJsonRequest
												.setRetryPolicy(new DefaultRetryPolicy(
														2000,
														2,
														1.0F));
										MainApplication.imageQueue.add(mJsonRequest);
									} else {
										// Without an opened status record, TaskStatusUtils posts
										// the not-opened status and is given the button to update.
										TaskStatusUtils
												.postNorOpenStatus(context, db,
														taskDownloadInfo,
														null, stopBtn,
														news.getTask());
									}
								}
							} else {
								// No uid means no login, so the login page opens before any claim
								// is made.
								Intent intent = new Intent(context,
										UserLoginPage.class);
								context.startActivity(intent);
							}
						}
						return;
					}
				}
			}
			// Reached for items without a task, or for task records not in state 5 or 6.
			if (PackageUtils.checkApkExist(context, news.getAppkey())) {
				// 判断是否更新
				PackageInfo appInfo = PackageUtils
						.getInstalledAppInfoByPackageName(context,
								news.getAppkey());
				// checkApkExist can be true while the package info is null; in that case the click
				// does nothing.
				if (appInfo != null) {

					if (appInfo.versionCode < news.getVersioncode()) {
						loaddownlisten(downloadInfo, news, taskDownloadInfo,
								stopBtn);
					} else {
						// 打开游戏关于任务
						if (news.getTask() == null) {
							// Items without a task are simply launched.
							PackageUtils.startAPPFromPackageName(context,
									news.getAppkey());
							return;
						}
						// A record state other than 0 means the game was downloaded here for this
						// task, so the state moves to 5 before launch. The next refresh then shows
						// "继续体验" or "领取".
						if (taskDownloadInfo != null
								&& taskDownloadInfo.getState() != 0) {
							try {
								taskDownloadInfo
										.setState(5);
								db.update(taskDownloadInfo, WhereBuilder.b(
										"taskid", "=", news.getTask().getTaskid()),
										"state");
								// Same usage-access gate as installs: without permission
								// MyDialogActivity opens and the game is not launched.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									if (!usageStatsHelper.isUsageAccessSettingAvailable()) {
										PackageUtils
												.startAPPFromPackageName(
														context, news.getAppkey());
									} else {
										if (!usageStatsHelper.hasUsageStatsPermission(context)) {
											Intent dialog = new Intent(context,
													MyDialogActivity.class);
											context.startActivity(dialog);
										} else {
											PackageUtils
													.startAPPFromPackageName(
															context,
															news.getAppkey());
										}
									}
								} else {
									PackageUtils.startAPPFromPackageName(context,
											news.getAppkey());
								}
							} catch (DbException e1) {
								e1.printStackTrace();
							}
							// If a status record exists, status 2 is posted and the record is
							// deleted on any response. Otherwise postDownloadedStatus reports the
							// download.
							if (TaskStatusStore.getInstance(context).getByTaskId(
									news.getTask().getTaskid()) != null) {

								String[][] param = new String[][] {
										{
												"mac",
												DeviceInfo2
														.getMacAddress(GameTopHeadAdapter.this.context) },
										{
												"imei",
												DeviceInfo2
														.getDeviceId(GameTopHeadAdapter.this.context) },
										{ "taskid",
												news.getTask().getTaskid() + "" },
										{ "taskkey", "" }, { "status", "2" } };
								String url = NetAddress.setMytask(param);
								StringRequest mJsonRequest = new StringRequest(url,
										new Response.Listener<String>() {
											@Override
											public void onResponse(
													String response) {
												// The status record is removed whatever the server
												// answered, so status 2 is posted at most once per
												// stored record.
												TaskStatusStore.getInstance(context)
														.deleteByTaskId(news.getTask()
																.getTaskid());
												Timber.tag("AssistTask").d(
														"错误代码:"
																+ response
																+ "*********错误信息：***************URL："
																+ NetAddress
																		.getMyTask(new String[][] {
																				{
																						"mac",
																						DeviceInfo2
																								.getMacAddress(GameTopHeadAdapter.this.context) },
																				{
																						"imei",
																						DeviceInfo2
																								.getDeviceId(GameTopHeadAdapter.this.context) },
																				{
																						"taskid",
																						news.getTask()
																								.getTaskid()
																								+ "" },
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
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {

											}
										});
								mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
										2000,
										2,
										1.0F));
								mJsonRequest.setShouldCache(true);
								MainApplication.imageQueue.add(mJsonRequest);
							} else {
								TaskStatusUtils
										.postDownloadedStatus(context, news
												.getTask().getTaskid(), "");
							}
						} else {
							// Shown when there is no task record or its state is 0, which the code
							// treats as the game not having been installed through this app.
							ToastUtils.show(context, "游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
						}
					}
				}
			} else {
				// Not installed, so the download state machine handles the click.
				loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn);
			}
		}

		/**
		 * Rebinds a recycled holder to the row's new item and records, then redraws it at once.
		 */
		public void update(DownloadInfo downloadInfo, AppItemData news,
				TaskDownloadInfo taskDownloadInfo) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskDownloadInfo = taskDownloadInfo;
			refresh();
		}

		/**
		 * Sets the button label using the same order of checks as the click handler, so the text
		 * matches what a tap will do. State 6 gives "打开" (open), and state 5 gives "继续体验" or "领取"
		 * by the same playtime rule. An older install gives "更新", which loaddown may replace with
		 * a download-state label. A current install gives "打开", or "体验" for task records not in
		 * state 0. No install hands off to loaddown with "下载".
		 */
		public void refresh() {

			// A null title or an empty icon URL leaves the previous row's text or image on a
			// recycled view.
			if (news.getTitle() != null) {
				txttitle.setText(news.getTitle());
			}

			if (!TextUtils.isEmpty(news.getIcon())) {
				ImageLoadUtils.loadImage(icon, news.getIcon(), context);
			}
			// For state 6 and state 5 the label depends only on the task record, so the method
			// returns before any install or download check.
			if (news.getTask() != null) {
				if (taskDownloadInfo != null
						&& taskDownloadInfo.getState() == 6) {
					stopBtn.setText("打开");
					return;
				} else {
					if (taskDownloadInfo != null
							&& taskDownloadInfo.getState() == 5) {
						// 时长大于时间则显示领取 否则申请继续体验
						int time = 0;
						// Same minimum of 1 as the click handler, so the label and the click
						// decision agree.
						if (taskDownloadInfo.getPlaytime() <= 0) {
							time = 1;
						} else {
							time = taskDownloadInfo.getPlaytime();
						}
						if (!TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(), time)) {
							stopBtn.setText("继续体验");
						} else {
							stopBtn.setText("领取");
						}
						return;
					}
				}
			}
			// If checkApkExist is true but the package info is null, the label is left unchanged.
			if (PackageUtils.checkApkExist(context, news.getAppkey())) {
				// 判断是否更新
				PackageInfo appInfo = PackageUtils
						.getInstalledAppInfoByPackageName(context,
								news.getAppkey());
				if (appInfo != null) {
					if (appInfo.versionCode < news.getVersioncode()) {
						stopBtn.setText("更新");
						// The "更新" set just above is replaced by loaddown with a download-state
						// label whenever an update download record exists.
						loaddown(stopBtn, downloadInfo, news, "更新");

					} else {
						// Without a task an installed game can only be opened.
						if (news.getTask() == null) {
							stopBtn.setText("打开");
							return;
						}
						// A task record not in state 0 shows "体验", and a click then moves it to
						// state 5 and launches the game.
						if (taskDownloadInfo != null
								&& taskDownloadInfo.getState() != 0) {
							stopBtn.setText("体验");
						} else {
							stopBtn.setText("打开");
						}
						return;
					}
				}
			} else {

				// Not installed, so the label comes entirely from the download record, with "下载"
				// as the idle text.
				loaddown(stopBtn, downloadInfo, news, "下载");
			}
		}
	}

}
