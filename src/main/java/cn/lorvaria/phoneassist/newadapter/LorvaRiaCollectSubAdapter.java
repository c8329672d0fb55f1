/*
 * Backs a ListView of app entries, drawing each row's title, type, size, star grade, optional
 * screenshot strip and task banner, and one button that downloads, pauses, resumes, installs,
 * opens or runs a coin task. getView binds an AppItemData to a DownloadItemViewHolder, saves a
 * placeholder TaskDownloadInfo for task items that have none, and points a running download's
 * delegating callback at a DownloadRequestCallBackTY. Taps go to stop(), which either hands off to
 * loaddownlisten to drive the shared DownloadManager or moves the task record on through setState
 * (3, 5 and 6 are written here). refresh() and loaddown turn that state into labels and visible
 * views. Download callbacks redraw the row, install the finished apk and report task steps through
 * the Volley queue in MainApplication.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.ImagePreviewActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MyDialogActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.newview.HorizontalListView;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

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
import java.math.BigDecimal;
import java.util.List;

public class LorvaRiaCollectSubAdapter extends BaseAdapter {
	/**
	 * Holds the "uid" and "bindPhone" ints that stop() checks before a coin claim: a uid of -1
	 * opens the login page, and any bindPhone other than 1 opens phone binding.
	 */
	private SharedPreferences preferences;
	private DownloadManager downloadManager;
	private Context context;

	/**
	 * Handle to the xUtils database named by ImageLoadUtils.dbName. Task records are saved here
	 * and updated by their "taskid" column, and download info is saved here on install.
	 */
	private final DbUtils db;
	private UsageStatsHelper usageStatsHelper;
	private List<AppItemData> list;
	/**
	 * Folder prefix for every path that apkPath builds. It is public, static and not final, so
	 * assigning it changes where every row looks for its apk file.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();
	/**
	 * When set, only the row at position 0 shows the horizontal screenshot strip.
	 */
	private boolean fristPicshow;
	/**
	 * When set, each row shows its 1-based rank number, with separate colours for the first three
	 * positions.
	 */
	private boolean showTop;

	/**
	 * Parent list. While the screenshot strip is being dragged, it is told not to intercept
	 * touches.
	 */
	private ListView listview;
	/**
	 * Passed to LorvariaImageAdapter each time the screenshot strip is built.
	 */
	private int width;

	/**
	 * The list is stored by reference with no copy, so changes to it appear after
	 * notifyDataSetChanged. Each adapter opens its own DbUtils handle but fetches the shared
	 * download manager and UsageStatsHelper instance.
	 */
	public LorvaRiaCollectSubAdapter(Context context, List<AppItemData> list,boolean fristShow,boolean showtop,ListView lview,int middleWidth) {
		super();
		this.context = context;
		this.list = list;
		this.fristPicshow=fristShow;
		this.listview=lview;
		this.showTop=showtop;
		this.width=middleWidth;
		this.db = DbUtils.create(context, ImageLoadUtils.dbName);
		downloadManager = DownloadService.getDownloadManager(context);
		usageStatsHelper = UsageStatsHelper.getInstance(context);
		preferences = context.getSharedPreferences("phoneassist",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of failing.
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		// Returns null for a null list or a null entry. An index out of range still throws from
		// List.get.
		if (list != null) {
			if (list.get(i) != null) {
				return list.get(i);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids follow row order and are not stable across list
		// changes.
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		// The row index is stored on the item itself. refresh() reads it for the screenshot strip
		// and the rank number, so it has to be set before the holder is refreshed.
		final AppItemData news = list.get(i);
		news.setPosition(i);
		TaskDownloadInfo taskDownloadInfo;
		// For a task item, the local record is looked up by task id. If it is missing, a
		// placeholder is saved at once, so clicks and later refreshes on this item find a stored
		// record. Items without a task carry no record.
		if (news.getTask() != null) {
			taskDownloadInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(
					news.getTask().getTaskid());
			if (taskDownloadInfo == null) {
				if (taskDownloadInfo == null) {
					taskDownloadInfo = new TaskDownloadInfo(
							news.getId(), news.getTask().getTaskid(), "", 0,
							news.getAppkey(), news.getTitle(), -1, -1);
					try {
						db.save(taskDownloadInfo);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
			}

		} else {
			taskDownloadInfo = null;
		}

		// Looked up by did on every bind. Null means the download manager holds no download for
		// this item, and the row is then drawn as idle.
		final DownloadInfo downloadInfo = downloadManager
				.getDownloadInfoByid(news.getDid());
		final DownloadItemViewHolder holder;
		// A new row inflates the layout, injects the @ViewInject fields and keeps the holder as
		// the view tag. A recycled row reuses its holder and rebinds it through update(), which
		// also redraws it.
		if (v == null) {
			v = View.inflate(context, R.layout.lorvaria_activity_collectsublist_item,
					null);

			holder = new DownloadItemViewHolder(downloadInfo, news,
					taskDownloadInfo,listview);
			ViewUtils.inject(holder, v);
			v.setTag(holder);
			holder.refresh();
		} else {
			holder = (DownloadItemViewHolder) v.getTag();
			holder.update(downloadInfo, news, taskDownloadInfo);
		}
		// While a transfer is running, the delegating callback gets a DownloadRequestCallBackTY if
		// it has no inner callback or one of another type. The handler's callback tag then gets a
		// weak reference to the holder now showing this item, so progress repaints the row that
		// displays it.
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> currentCallback = handler.getRequestCallBack();
				if (currentCallback instanceof DownloadManager.DelegatingCallBack) {
					DownloadManager.DelegatingCallBack callBack = (DownloadManager.DelegatingCallBack) currentCallback;
					if (callBack.getCallBack() == null) {
						callBack.setCallBack(new DownloadRequestCallBackTY(downloadInfo,
								news));
					}
					if (!(callBack.getCallBack() instanceof DownloadRequestCallBackTY)) {
						callBack.setCallBack(new DownloadRequestCallBackTY(downloadInfo,
								news));
						// After another type of callback has been replaced, the whole list is
						// redrawn so every row reflects the new binding.
						notifyDataSetChanged();
					}
				}
				// A weak reference does not keep a discarded holder alive. refreshListItem skips
				// the repaint when the reference has been cleared.
				handler.getRequestCallBack().setUserTag(
						new WeakReference<DownloadItemViewHolder>(holder));
			} else {
				// With no handler nothing is transferring, so the row is drawn only from the
				// stored download and task state.
				holder.refresh();
			}
		} else {
			holder.refresh();
		}
		return v;
	}

	/**
	 * Keeps the injected views of one row together with the item, download record and task record
	 * it currently shows. update() replaces all three, so a recycled row stops using the previous
	 * item's state.
	 */
	private class DownloadItemViewHolder {
		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle;
		@ViewInject(R.id.lorvaria_tyadapter_apptype)
		TextView txttype;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;
		@ViewInject(R.id.progress_bar)
		NumberProgressBar progressBar;
		@ViewInject(R.id.progress_txt)
		TextView progresstxt;
		@ViewInject(value = R.id.processBar)
		ProgressBar taskBar;
		@ViewInject(R.id.progress_layout)
		LinearLayout progresslayout;
		@ViewInject(R.id.game_app_start_level)
		ImageView app_start_level;
		@ViewInject(R.id.lin_app_info)
		LinearLayout lin_app_info;
		@ViewInject(value = R.id.lorvaria_tyadapter_appsize)
		TextView appsize;
		@ViewInject(R.id.lorvaria_tyadapter_icon)
		ImageView icon;
		@ViewInject(R.id.top_txt)
		TextView txttop;
		@ViewInject(R.id.lin_mark)
		LinearLayout lin_mark;
		@ViewInject(R.id.mark_icon)
		ImageView mark_icon;
		@ViewInject(R.id.mark_txt)
		TextView mark_txt;
		@ViewInject(R.id.horizeon_list)
		HorizontalListView horizon;
		@ViewInject(R.id.mark_txt_left)
		TextView mark_txt_left;
		private AppItemData news;
		private DownloadInfo downloadInfo;
		private TaskDownloadInfo taskDownloadInfo;
		private ListView lview;

		/**
		 * The ListView is kept so the screenshot strip's touch listener can switch its parent's
		 * touch interception on and off.
		 */
		public DownloadItemViewHolder(DownloadInfo downloadInfo,
				AppItemData news, TaskDownloadInfo taskDownloadInfo,ListView lview) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskDownloadInfo = taskDownloadInfo;
			this.lview=lview;

		}

		/**
		 * Click handler for the row button, where the order of checks picks the action. Offline
		 * does nothing. An outdated install starts the update. A task record in state 6 or 5 runs
		 * the open or claim path. An installed app opens or starts the task trial. Anything else
		 * goes to loaddownlisten to download.
		 */
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View view) {

			// Taps while offline are dropped without any message.
			if(!NetworkChecker.isAvailable()){
				return;
			}
			PackageInfo m_localPackageInfo = PackageUtils
					.getInstalledAppInfoByPackageName(context,
							news.getAppkey());
			if (m_localPackageInfo != null) {
				// An installed version below the listed one sends the tap to the update download
				// before any task logic. For example, installed versionCode 10 and listed 12
				// starts loaddownlisten.
				if (m_localPackageInfo.versionCode < news.getVersioncode()){
					loaddownlisten(downloadInfo, news, taskDownloadInfo,
							stopBtn, progressBar, progresstxt, progresslayout);
					return;
				}
			}
			if (news.getTask() != null) {
				// State 6 opens the game if it is installed. If the game is gone, both local task
				// stores forget the appkey and the label goes back to "download", so the next tap
				// starts a fresh download.
				if (taskDownloadInfo != null && taskDownloadInfo.getState() == 6) {
					if (PackageUtils.checkApkExist(context, news.getAppkey())) {
						PackageUtils.startAPPFromPackageName(context,
								news.getAppkey());
					} else {
						// Each store is checked before its delete, so delete runs only for an
						// existing entry.
						if (TaskDownloadDao.getInstance(context).getTaskDownloadInfo(news.getAppkey()) != null) {
							TaskDownloadDao.getInstance(context)
									.deleteTaskDownloadInfo(news.getAppkey());
						}
						if (TaskStatusStore.getInstance(context).getByAppkey(news.getAppkey()) != null) {
							TaskStatusStore.getInstance(context)
									.deleteByAppkey(news.getAppkey());
						}
						ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
						stopBtn.setText("下载");
						// With the record cleared, the next tap on this holder skips both state
						// checks and falls through to the installed or download branch.
						taskDownloadInfo = null;
					}
					return;
				} else if (taskDownloadInfo != null && taskDownloadInfo.getState() == 5) {

					// A stored play time of 0 or less is passed to isRunOneMin as 1. For example,
					// playtime 0 is checked as 1 and playtime 3 stays 3.
					int play = taskDownloadInfo.getPlaytime();
					if (play <= 0) {
						play = 1;
					}
					boolean isClickedget = TaskDownloadDao.getInstance(context).isRunOneMin(
							news.getAppkey(), play);
					// When isRunOneMin is true, the label becomes "claim" and execution goes on to
					// the login checks. Otherwise the label becomes "continue trial", the
					// installed game is relaunched and the click ends.
					if (isClickedget) {
						stopBtn.setText("领取");
					} else {
						stopBtn.setText("继续体验");
						if (PackageUtils.checkApkExist(context,news.getAppkey())) {
							PackageInfo m_localPackageInfo1 = PackageUtils.getInstalledAppInfoByPackageName(context,news.getAppkey());
							if (m_localPackageInfo1 != null) {
								// From Lollipop on, the game is launched directly if the
								// usage-access setting does not exist or permission is already
								// granted. Without permission, MyDialogActivity opens instead and
								// the game is not launched.
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {


									if (!usageStatsHelper.isUsageAccessSettingAvailable()) {
										PackageUtils.startAPPFromPackageName(context,news.getAppkey());
									} else {

										if(!usageStatsHelper.hasUsageStatsPermission(context)){
											Intent intent = new Intent(context,MyDialogActivity.class);
													context.startActivity(intent);

										} else {
											PackageUtils.startAPPFromPackageName(context,news.getAppkey());

										}


									}

								} else {

									PackageUtils.startAPPFromPackageName(context,news.getAppkey());

								}

							}
						}
						return;
					}

					// Both account checks return before any request is sent. A missing uid opens
					// the login page, and an unbound phone opens the phone-binding page.
					int uid = preferences.getInt("uid", -1);
					if (uid == -1) {
						context.startActivity(new Intent(context,
								UserLoginPage.class));
						return;
					}

					int bindPhone = preferences.getInt("bindPhone", -1);
					if (bindPhone != 1) {
						// 绑定手机
						context.startActivity(new Intent(context,
								UserBindPhone.class));
						return;
					}
					// A spinner replaces the button while the claim is in progress. The Volley
					// listeners below restore both views, and the other paths hand both views to
					// TaskStatusUtils.postNorOpenStatus.
					taskBar.setVisibility(View.VISIBLE);
					stopBtn.setVisibility(View.GONE);

					// The coin request is sent only when a TaskStatusStore entry exists for the
					// task and deleting it succeeds. A missing entry or a failed delete sends the
					// click to postNorOpenStatus instead.
					if (TaskStatusStore.getInstance(context).getByTaskId(news.getTask().getTaskid()) != null) {
						boolean delect = TaskStatusStore.getInstance(context).deleteByTaskId(
								news.getTask().getTaskid());
						if (delect) {

							String url = NetAddress.setGold(
									new String[][] {
											{
													"mac",
													DeviceInfo2.getMacAddress(context) },
											{
													"imei",
													DeviceInfo2.getDeviceId(context) },
											{ "taskid",
													news.getTask().getTaskid()
															+ "" },
											{ "taskkey", "" } });
							// These locals pin the item and record for this click. The holder may
							// be rebound to another item before the response arrives, so the
							// listener compares news with claimNews and changes the label only
							// when the holder still shows the claimed item.
							final AppItemData claimNews = news;
							final TaskDownloadInfo claimTask = taskDownloadInfo;
							StringRequest m_localStringRequest = new StringRequest(
									url,
									new Response.Listener<String>() {
										@Override
										public void onResponse(
												String s) {
											taskBar.setVisibility(View.GONE);
											stopBtn.setVisibility(View.VISIBLE);
											// setGoldData returns a success flag, an error code
											// and a message at indices 0, 1 and 2, as the casts
											// below require.
											Object[] data = NetAddress.setGoldData(s);
											boolean haourl = (Boolean) data[0];
											int error = (Integer) data[1];
											String errorinfo = (String) data[2];
											if (haourl) {
												// 成功
												ToastUtils
														.show(context,
																"任务完成，获取"
																		+ claimNews.getTask()
																				.getBonus()
																		+ "金币");
												// Success and every error code but -2 (login expired)
												// and -6 (to be tried again) end with state 6 and the
												// open label. After such a response the row no longer
												// offers the claim.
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
												// Listeners of cn.lorvaria.LOGIN are asked to refresh
												// the coin balance.
												Intent intent = new Intent();
												intent.setAction("cn.lorvaria.LOGIN");
												intent.putExtra(
														"moneyrefresh", true);
												context.sendBroadcast(intent);
											} else {
												if (error == -2) {
													ToastUtils
															.show(context,
																	"登录过期，请退出后重新登录");
													return;
												} else if (error == -20) {
													ToastUtils
															.show(context,
																	"参数错误，领取失败！");
												} else if (error == -6) {
													ToastUtils
															.show(context,
																	"不符合领取条件,请重新尝试");
													return;
												} else if (error == -1) {
													ToastUtils
															.show(context,
																	"手机机器码验证错误，领取失败！");
												} else {
													// Codes not handled by the if chain land in this
													// switch. Any code it does not list shows the
													// server's own message.
													switch (error) {
													case -12:
														ToastUtils
																.show(context,
																		"任务未开始！");
														break;
													case -13:
														ToastUtils
																.show(context,
																		"对不起，您已经参加过该任务 ！");
														break;
													case -11:
														ToastUtils
																.show(context,
																		"对不起，任务过期！");
														break;
													case -5:
														ToastUtils
																.show(context,
																		"对不起，该任务次数已经用完，无法继续参与！");
														break;
													case -4:
														ToastUtils
																.show(context,
																		"任务id无效，领取失败！");
														break;
													case -10:
														ToastUtils
																.show(context,
																		"任务执行失败，领取失败！");
														break;
													case -3:
														ToastUtils
																.show(context,
																		"任务秘钥错误，领取失败！");
														break;
													default:
														ToastUtils
																.show(context,
																		errorinfo);
														break;
													}
												}
												// Reached for -20, -1 and every switch case. These
												// also end with state 6, so the row stops offering
												// the claim.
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
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											// On a network failure, the record keeps its state and
											// the row still offers the claim. The TaskStatusStore
											// entry deleted above is not restored.
											taskBar.setVisibility(View.GONE);
											stopBtn.setVisibility(View.VISIBLE);
											ToastUtils.show(context,
													"领取失败，请检查网络后重试");
										}
									});
							// Volley's DefaultRetryPolicy(timeout, retries, multiplier) grows the
							// timeout by timeout times multiplier on each retry. With 2000, 2 and
							// 1.0, the three attempts wait 2000, 4000 and 8000 ms.
							m_localStringRequest
									.setRetryPolicy(new DefaultRetryPolicy(
											2000, 2, 1.0F));
							// Every task request in this file goes through the shared
							// MainApplication.imageQueue.
							MainApplication.imageQueue
									.add(m_localStringRequest);
						} else {
							TaskStatusUtils.postNorOpenStatus(
									context, db, taskDownloadInfo, taskBar,
									stopBtn, news.getTask());
						}
					} else {
						TaskStatusUtils.postNorOpenStatus(context, db,
								taskDownloadInfo, taskBar, stopBtn,
								news.getTask());
					}
					return;
				}

			}
			// Reached for plain items and for task items whose record is null or in any state
			// other than 5 or 6.
			if (PackageUtils.checkApkExist(context, news.getAppkey())) {
				PackageInfo m_localPackageInfo1 = PackageUtils
						.getInstalledAppInfoByPackageName(context,
								news.getAppkey());
				if (m_localPackageInfo1 != null) {
					if (m_localPackageInfo1.versionCode < news
							.getVersioncode()) {
						loaddownlisten(downloadInfo, news, taskDownloadInfo,
								stopBtn, progressBar, progresstxt,
								progresslayout);
					} else {

						if (news.getTask() == null) {
							PackageUtils.startAPPFromPackageName(context,
									news.getAppkey());
						} else {
							// A record in any state other than 0 is moved to state 5 and the game
							// is launched, starting the trial. State 0 or no record only opens the
							// game and shows a toast saying coins cannot be claimed unless the
							// game is reinstalled through this assistant.
							if (taskDownloadInfo != null
									&& taskDownloadInfo.getState() != 0) {
								try {
									// The update goes through a freshly loaded record, so the
									// holder's taskDownloadInfo keeps its old state until the row
									// is bound again.
									TaskDownloadInfo tinfo  = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(
											news.getTask().getTaskid());
									tinfo.setState(5);
									db.update(
											tinfo,
											WhereBuilder.b(
													"taskid",
													"=",
													news.getTask()
															.getTaskid()),
											"state");

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

										if (!usageStatsHelper
												.isUsageAccessSettingAvailable()) {
											PackageUtils
													.startAPPFromPackageName(
															context, news
																	.getAppkey());
										} else {

											if (!usageStatsHelper
													.hasUsageStatsPermission(context)) {
												// Prompt user to allow usage
												// access to apps which this app wants
												// to monitor.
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
									} else {
										PackageUtils.startAPPFromPackageName(
												context, news.getAppkey());

									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// If TaskStatusStore has an entry for the task, a worker thread
								// waits 500 ms, then reports status 2 through setMytask and marks
								// the entry opened on any response. Without an entry,
								// postDownloadedStatus sends the report instead.
								if (TaskStatusStore.getInstance(context).getByTaskId(
										news.getTask().getTaskid()) != null) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(500);
												String url = NetAddress.setMytask(new String[][] {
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
																news.getTask()
																		.getTaskid()
																		+ "" },
														{ "taskkey", "" },
														{ "status", "2" } });

												StringRequest m_stringrequest = new StringRequest(
														url,
														new Response.Listener<String>() {

															@Override
															public void onResponse(
																	String s) {
																// 根据返回信息进行下一步操作
																TaskStatusStore
																		.getInstance(context)
																		.markOpened(news.getTask()
																				.getTaskid());
																Timber.tag("Lorvaria")
																		.d("错误代码:"
																				+ s
																				+ "*********错误信息："
																				+ "***************URL："
																				+ NetAddress.getMyTask(new String[][] {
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
																								news.getTask()
																										.getTaskid()
																										+ "" },
																						{
																								"taskkey",
																								"" },
																						{
																								"status",
																								"2" } }));
															}
														},
														new Response.ErrorListener() {
															// A failed status 2 report is dropped, so markOpened
															// is not called for it.
															@Override
															public void onErrorResponse(
																	VolleyError error) {
															}
														});
												m_stringrequest
														.setRetryPolicy(new DefaultRetryPolicy(
																2000, 2, 1.0F));
												// Caching is turned off here so Volley does not
												// answer this report from its cache.
												m_stringrequest
														.setShouldCache(false);
												MainApplication.imageQueue
														.add(m_stringrequest);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();

								} else {
									TaskStatusUtils.postDownloadedStatus(
											context, news.getTask().getTaskid(),
											"");
								}
							} else {
								PackageUtils.startAPPFromPackageName(context,
										news.getAppkey());
								ToastUtils
										.show(context,
												"游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
							}

						}

					}
				}

			} else {
				loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn,
						progressBar, progresstxt, progresslayout);
			}
		}

		/**
		 * Called for recycled rows. It rebinds all three references before redrawing, so nothing
		 * from the previous item is used.
		 */
		public void update(DownloadInfo downloadInfo, AppItemData news,
						   TaskDownloadInfo taskDownloadInfo) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskDownloadInfo = taskDownloadInfo;
			refresh();
		}

		/**
		 * Redraws the row only from news, downloadInfo and taskDownloadInfo. It runs on every bind
		 * and from download callbacks, and each call checks installed packages. The SUCCESS branch
		 * of loaddown can also remove a download whose file is gone.
		 */
		public void refresh() {

			// The strip is shown only when fristPicshow is set and the item is at position 0. Each
			// refresh builds a new LorvariaImageAdapter and new listeners for it.
			if(fristPicshow==true){
				if(news.getPosition()==0){
					horizon.setVisibility(View.VISIBLE);
					LorvariaImageAdapter adapter=new LorvariaImageAdapter(context,news.getImgurls(),width);
					horizon.setAdapter(adapter);
					horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The preview opens at position minus one. For example, tapping the
							// strip entry at position 1 opens image index 0 of news.getImgurls().
							ImagePreviewActivity.start(context, position-1, news.getImgurls());

						}
					});

					horizon.setOnTouchListener(
							new View.OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {
									// Move, scroll and up stop the ListView from intercepting, so
									// horizontal drags stay in the strip, while cancel gives
									// interception back. Returning false lets the strip handle the
									// event as well.
									switch (motionEvent.getAction()) {
										case MotionEvent.ACTION_UP:
											lview.requestDisallowInterceptTouchEvent(true);
											break;
										case MotionEvent.ACTION_CANCEL:
											lview.requestDisallowInterceptTouchEvent(false);
											break;
										case MotionEvent.ACTION_MOVE:
											lview.requestDisallowInterceptTouchEvent(true);
											break;
										case MotionEvent.ACTION_SCROLL:

											lview.requestDisallowInterceptTouchEvent(true);
											break;
									}
									return false;
								}
							});
				}else{
					horizon.setVisibility(View.GONE);
				}

			}else{
				horizon.setVisibility(View.GONE);
			}

			// A size of 0 shows "0M". Otherwise the raw size gets an "M" suffix, so size 35 shows
			// "35M".
			if (news != null && news.getSize() != 0) {

				appsize.setText(news.getSize() + "M");

			} else {
				appsize.setText("0M");
			}
			if(news.getTask()==null){
				lin_mark.setVisibility(View.GONE);
				mark_icon.setVisibility(View.GONE);
			}else{
				lin_mark.setVisibility(View.VISIBLE);
				mark_icon.setVisibility(View.VISIBLE);
				// A task play time of 0 is shown as one minute. For example, playtime 3 with bonus
				// 50 reads "download and play 3 minutes for 50 coins".
				if(news.getTask().getPlaytime()==0){
					mark_txt.setText("下载试玩1分钟领"+news.getTask().getBonus()+"金币，可兑换Q币等奖品");
				}else{
					mark_txt.setText("下载试玩"+news.getTask().getPlaytime()+"分钟送"+news.getTask().getBonus()+"金币，可兑换Q币等奖品");
				}
			}
			// Positions 0, 1 and 2 each get their own warm colour and all others near-black. The
			// number shown is position plus one, so position 0 shows "1".
			if (showTop) {
				if (news.getPosition() == 0) {
					txttop.setTextColor(0xffff7900);
				} else if (news.getPosition() == 1) {
					txttop.setTextColor(0xffffaf00);
				} else if (news.getPosition() == 2) {
					txttop.setTextColor(0xffffc100);
				} else {
					txttop.setTextColor(0xff1b1b1b);
				}
				txttop.setText((news.getPosition() + 1) + "");
				txttop.setVisibility(View.VISIBLE);
				// mark_txt_left is only switched for task items, appearing with the ranking and
				// hidden without it.
				if(news.getTask()!=null){
					mark_txt_left.setVisibility(View.VISIBLE);
				}

			} else {
				txttop.setVisibility(View.GONE);
				if(news.getTask()!=null){
					mark_txt_left.setVisibility(View.GONE);
				}
			}
			if (news.getTitle() != null) {
				txttitle.setText(news.getTitle());
			}
			// rank starts at 5. Ranks 0 and 1 share grade 1, ranks 2 to 4 map to their own grade,
			// and any other value, including negatives and 5 or more, gets grade 5.
			int rank = 5;
			if (news != null) {
				rank = news.getRank();
			}
			if (news != null && news.getTypename() != null) {
				txttype.setText(news.getTypename());
			} else {
				txttype.setText("其他");
			}
			if (rank == 0) {
				app_start_level.setBackgroundResource(R.drawable.app_grade_1);
			} else if (rank == 1) {
				app_start_level.setBackgroundResource(R.drawable.app_grade_1);
			} else if (rank == 2) {
				app_start_level.setBackgroundResource(R.drawable.app_grade_2);
			} else if (rank == 3) {
				app_start_level.setBackgroundResource(R.drawable.app_grade_3);
			} else if (rank == 4) {
				app_start_level.setBackgroundResource(R.drawable.app_grade_4);
			} else {
				app_start_level.setBackgroundResource(R.drawable.app_grade_5);
			}
			// An empty or null icon URL skips loading, so a recycled row keeps whatever image it
			// had.
			if (!TextUtils.isEmpty(news.getIcon())) {
				ImageLoadUtils.loadImage(icon, news.getIcon(), context);
			}
			// A record in state 6 or 5 fixes the label and returns early, skipping the download
			// and progress views below.
			if (news.getTask() != null) {
				if (taskDownloadInfo != null && taskDownloadInfo.getState() == 6) {
					stopBtn.setText("打开");
					return;
				} else if (taskDownloadInfo != null
						&& taskDownloadInfo.getState() == 5) {
					// The same floor as in stop(): a play time of 0 or less is checked as 1
					// minute.
					int play = 1;
					if (taskDownloadInfo.getPlaytime() > 0) {
						play = taskDownloadInfo.getPlaytime();
					}
					boolean isClickedget = TaskDownloadDao.getInstance(context).isRunOneMin(
							news.getAppkey(), play);
					if (isClickedget) {
						stopBtn.setText("领取");
					} else {
						stopBtn.setText("继续体验");
					}
					return;
				}
			}
			// Installed and up to date shows "open", or "try" for a task item whose record state
			// is not 0. Installed but outdated shows "update" with progress through loaddown. Not
			// installed is drawn by loaddown with the "download" label.
			if (PackageUtils.checkApkExist(context, news.getAppkey())) {
				PackageInfo m_localPackageInfo = PackageUtils
						.getInstalledAppInfoByPackageName(context,
								news.getAppkey());
				if (m_localPackageInfo != null) {
					if (m_localPackageInfo.versionCode < news
							.getVersioncode()) {
						stopBtn.setText("更新");
						loaddown(stopBtn, downloadInfo, news, "更新",
								progressBar, txttype, progresstxt,
								progresslayout, app_start_level, lin_app_info);
					} else {
						progresslayout.setVisibility(View.GONE);
						lin_app_info.setVisibility(View.VISIBLE);
						if (news.getTask() == null) {
							stopBtn.setText("打开");
						} else {
							if (taskDownloadInfo != null
									&& taskDownloadInfo.getState() != 0) {
								stopBtn.setText("体验");
							} else {
								stopBtn.setText("打开");
							}
						}

					}
				}

			} else {
				loaddown(stopBtn, downloadInfo, news, "下载", progressBar,
						txttype, progresstxt, progresslayout, app_start_level,
						lin_app_info);
			}
		}
	}

	/**
	 * Slashes and backslashes in the title become underscores so a title cannot add folders. A
	 * null title becomes "null" through String.valueOf. For example, "A/B" gives downPath +
	 * "A_B.apk". Items with the same title share one file.
	 */
	private static String apkPath(String title) {
		String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
		return downPath + name + ".apk";
	}

	/**
	 * This acts on the download record looked up again by did, not on the staleDownloadInfo argument.
	 * The button works as a toggle: a running download is stopped, a stopped or failed one is
	 * resumed when its partial file exists and restarted otherwise, and a finished one is
	 * installed.
	 */
	private void loaddownlisten(final DownloadInfo staleDownloadInfo,
								final AppItemData news, TaskDownloadInfo taskRecord,
								Button stopBtn, final NumberProgressBar progressBar,
								final TextView progresstxt, final LinearLayout progresslayout) {
		DownloadInfo downloadInfo = downloadManager.getDownloadInfoByid(news
				.getDid());
		if (downloadInfo != null) {
			HttpHandler.State state = downloadInfo.getState();
			// For a task item with no record, or a record in state 0, a worker thread saves a new
			// record and registers the task with getMyTask. This runs before the state switch, on
			// every tap that reaches here with such a record.
			if (news.getTask() != null) {
				if (taskRecord == null
						|| taskRecord.getState() == 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The 500 ms sleep runs on the worker thread, so it delays the
								// save and request without blocking the UI.
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							TaskDownloadInfo taskDownloadInfo = new TaskDownloadInfo(
									news.getId(), news.getTask().getTaskid(),
									"", 1, news.getAppkey(), news.getTitle(), 0,
									news.getTask().getPlaytime());
							try {
								db.save(taskDownloadInfo);
								String url = NetAddress.getMyTask(new String[][] {
										{
												"mac",
												DeviceInfo2
														.getMacAddress(context) },
										{ "imei",
												DeviceInfo2.getDeviceId(context) },
										{ "taskid", news.getTask().getTaskid() + "" },
										{ "taskkey", "" },
										{ "model", StringUtils.getDeviceModel() },
										{ "version", StringUtils.getDeviceVersion() } });
								StringRequest m_stringrequest = new StringRequest(
										url,
										new Response.Listener<String>() {
											@Override
											public void onResponse(
													String s) {
												// 根据返回信息进行下一步操作
												Object[] data = NetAddress.getMyTaskData(s
														.toString());

												int state = (Integer) data[0];
												int error = (Integer) data[1];
												String errorinfo = (String) data[2];
												Timber.tag("Lorvaria").d(
														"错误代码:" + error
																+ "*********错误信息："
																+ errorinfo
																+ "***************URL："
																+ NetAddress.getMyTask(new String[][] {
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
																				news.getTask()
																						.getTaskid()
																						+ "" },
																		{
																				"taskkey",
																				"" },
																		{
																				"model",
																				StringUtils.getDeviceModel() },
																		{
																				"version",
																				StringUtils.getDeviceVersion() } }));
												if (error == -13) {
													ToastUtils
															.show(context,
																	"对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
												}
												if (error == -14) {
													ToastUtils
															.show(context,
																	"imei错误,请退出助手,重新参加任务");
												}
												if (error == -15) {
													ToastUtils
															.show(context,
																	"imei错误,请退出助手,重新参加任务");
												}
											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												Timber.tag("Lorvaria")
														.d("错误代码（URL链接无结果）:"
																+ error.toString());
											}
										});
								m_stringrequest
										.setRetryPolicy(new DefaultRetryPolicy(
												2000, 2, 1.0F));
								MainApplication.imageQueue
										.add(m_stringrequest);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
			switch (state) {
				// No handler means nothing is transferring: the download resumes if the partial
				// apk exists, otherwise the record is removed and a fresh download is added. With
				// a handler the transfer is live and the tap stops it.
				case STARTED:
					stopBtn.setText("准备");
					if (downloadInfo.getHandler() == null) {
						if (new File(apkPath(news.getTitle()))
								.exists()) {
							try {
								downloadManager
										.resumeDownload(
												downloadInfo,
												new DownloadRequestCallBackTY(
														downloadInfo, news));
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							try {
								downloadManager.removeDownload(downloadInfo);
								downloadManager
										.addNewDownload(
												news.getWlink(),
												news.getTitle(),
												apkPath(news.getTitle()),
												true,
												false,
												new DownloadRequestCallBackTY(
														downloadInfo, news), news.getDid(), news);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						stopBtn.setText("暂停");
						progressBar.setVisibility(View.VISIBLE);
						progresslayout.setVisibility(View.VISIBLE);
						stopBtn.setClickable(true);
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				// Logs the pause analytics event, then follows the same rule as STARTED: resume or
				// restart when there is no handler, stop when there is one.
				case LOADING:
					MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_pause");
					if (downloadInfo.getHandler() == null) {
						if (new File(apkPath(news.getTitle()))
								.exists()) {
							try {
								downloadManager
										.resumeDownload(
												downloadInfo,
												new DownloadRequestCallBackTY(
														downloadInfo, news));
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							try {
								downloadManager.removeDownload(downloadInfo);
								downloadManager
										.addNewDownload(
												news.getWlink(),
												news.getTitle(),
												apkPath(news.getTitle()),
												true,
												false,
												new DownloadRequestCallBackTY(
														downloadInfo, news), news.getDid(), news);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						stopBtn.setText("暂停");
						progressBar.setVisibility(View.VISIBLE);
						progresslayout.setVisibility(View.VISIBLE);
						stopBtn.setClickable(true);
						try {
							downloadManager.stopDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				// A failed download resumes from its partial file if one exists, otherwise it
				// restarts from the link. Only a DbException is caught here.
				case FAILURE:
					try {
						if (new File(apkPath(news.getTitle()))
								.exists()) {
							downloadManager
									.resumeDownload(
											downloadInfo,
											new DownloadRequestCallBackTY(
													downloadInfo, news));
						} else {
							downloadManager.removeDownload(downloadInfo);
							downloadManager
									.addNewDownload(
											news.getWlink(),
											news.getTitle(),
											apkPath(news.getTitle()),
											true,
											false,
											new DownloadRequestCallBackTY(
													downloadInfo, news), news.getDid(), news);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				// A cancelled download resumes from its partial file if one exists, otherwise its
				// record is replaced by a fresh download.
				case CANCELLED:

					if (new File(apkPath(news.getTitle())).exists()) {
						try {
							downloadManager
									.resumeDownload(
											downloadInfo,
											new DownloadRequestCallBackTY(
													downloadInfo, news));
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
							downloadManager
									.addNewDownload(
											news.getWlink(),
											news.getTitle(),
											apkPath(news.getTitle()),
											true,
											false,
											new DownloadRequestCallBackTY(
													downloadInfo, news), news.getDid(), news);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// A tap on a queued download stops it.
				case WAITING:
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				// If the finished apk has been deleted, the record is removed and the download
				// starts again. Otherwise SUCCESS is saved again and the installer opens for the
				// file.
				case SUCCESS:
					File file = new File(apkPath(news.getTitle()));
					if (!file.exists()) {
						stopBtn.setText("下载");
						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						try {
							downloadManager
									.addNewDownload(
											news.getWlink(),
											news.getTitle(),
											apkPath(news.getTitle()),
											true,
											false,
											new DownloadRequestCallBackTY(
													downloadInfo, news), news.getDid(), news);
						} catch (DbException e) {
							e.printStackTrace();
						}

					} else {
						stopBtn.setText("安装");
						if (downloadInfo != null) {
							try {
								downloadInfo.setState(HttpHandler.State.SUCCESS);
								db.saveOrUpdate(downloadInfo);
							} catch (DbException e1) {
								e1.printStackTrace();
							}
						}
						PackageUtils.installNormal(context,
								file.getAbsolutePath());
					}

					break;
				default:
					break;
			}
		} else {
			// With no record, any earlier file at the apk path is deleted first, so the new
			// download does not pick up an old file with the same name.
			try {
				File file = new File(apkPath(news.getTitle()));
				if (file.exists()) {
					file.delete();
				}
				downloadManager
						.addNewDownload(news.getWlink(), news.getTitle(),
								apkPath(news.getTitle()), true,
								false, new DownloadRequestCallBackTY(
										downloadInfo, news), news.getDid(), news);
				MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_start");
				// Plain items return here, before the final notifyDataSetChanged. Task items go on
				// to the same save-and-register thread used above.
				if (news.getTask() == null) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						TaskDownloadInfo taskDownloadInfo = new TaskDownloadInfo(
								news.getId(), news.getTask().getTaskid(), "",
								1, news.getAppkey(), news.getTitle(), 0, news
								.getTask().getPlaytime());
						try {
							db.save(taskDownloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}

						String url = NetAddress.getMyTask(new String[][] {
								{ "mac",
										DeviceInfo2.getMacAddress(context) },
								{ "imei",
										DeviceInfo2.getDeviceId(context) },
								{ "taskid", news.getTask().getTaskid() + "" },
								{ "taskkey", "" },
								{ "model", StringUtils.getDeviceModel() },
								{ "version", StringUtils.getDeviceVersion() } });
						StringRequest m_stringrequest = new StringRequest(
								url,
								new Response.Listener<String>() {

									@Override
									public void onResponse(
											String s) {
										// 根据返回信息进行下一步操作
										Object[] data = NetAddress.getMyTaskData(s
												.toString());

										int state = (Integer) data[0];
										int error = (Integer) data[1];
										String errorinfo = (String) data[2];
										Timber.tag("Lorvaria").d(
												"错误代码:" + error
														+ "*********错误信息："
														+ errorinfo
														+ "***************URL："
														+ NetAddress.getMyTask(new String[][] {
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
																		news.getTask()
																				.getTaskid()
																				+ "" },
																{ "taskkey",
																		"" },
																{
																		"model",
																		StringUtils.getDeviceModel() },
																{
																		"version",
																		StringUtils.getDeviceVersion() } }));

										if (error == -13) {
											ToastUtils
													.show(context,
															"对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
										}
										if (error == -14) {
											ToastUtils
													.show(context,
															"imei错误,请退出助手,重新参加任务");
										}
										if (error == -15) {
											ToastUtils
													.show(context,
															"imei错误,请退出助手,重新参加任务");
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										Timber.tag("Lorvaria").d(
												"错误代码（URL链接无结果）:"
														+ error.toString());
									}
								});
						m_stringrequest.setRetryPolicy(new DefaultRetryPolicy(
								2000, 2, 1.0F));
						MainApplication.imageQueue
								.add(m_stringrequest);
					}
				}).start();
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
		// Redraws every row after the tap, so labels show the state the tap produced.
		notifyDataSetChanged();
	}

	/**
	 * Draws the download part of a row. It first sets the percentage and MB text, then picks the
	 * label, the visible views and the bar colour from the download state. idleLabel, "download"
	 * or "update", is the label shown when nothing is running.
	 */
	private void loaddown(final Button stopBtn, final DownloadInfo downloadInfo,
						  final AppItemData news, final String idleLabel, final NumberProgressBar progressBar,
						  final TextView appSize, final TextView progresstxt, final LinearLayout progresslayout,
						  final ImageView app_start_level, final LinearLayout lin_app_info) {

		if (downloadInfo != null) {
			long taskSize = downloadInfo.getFileLength();
			if (taskSize > 0) {
				long progress = downloadInfo.getProgress();
				// The percentage is progress times 100 divided by length in long arithmetic, then
				// cast to int. For example, 5,242,880 of 20,971,520 bytes gives 25.
				progressBar.setProgress((int) (progress * 100 / taskSize));
				LogUtils.i("下载中"+(int) (progress * 100 / taskSize));
				try {
					// Downloaded bytes are shown in MB with two decimals, rounded half up. For
					// example, 1,500,000 bytes is about 1.4305 MB, shown as "1.43M/" followed by
					// getSize() and "M".
					BigDecimal b = new BigDecimal(Double.valueOf(progress)
							/ 1024 / 1024);
					double f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();

					progresstxt.setText(f + "M/"
							+ downloadInfo.getSize() + "M");
				} catch (Exception e) {
				}
			} else {
				progressBar.setProgress(0);
				try {
					BigDecimal b = new BigDecimal(Double
							.valueOf(downloadInfo.getProgress()) / 1024 / 1024);
					double f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();

					progresstxt.setText(f + "M/"
							+ downloadInfo.getSize() + "M");
				} catch (Exception e) {
				}
			}
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
				// Without a handler, a queued download is shown as idle with the info row. With
				// one, it shows "wait" and the progress row. The bar is yellow either way.
				case WAITING:
					if (downloadInfo.getHandler() == null) {
						stopBtn.setText(idleLabel);
						progresslayout.setVisibility(View.GONE);
						app_start_level.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						appSize.setVisibility(View.VISIBLE);
						lin_app_info.setVisibility(View.VISIBLE);
					} else {
						stopBtn.setText("等待");
						progresslayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						app_start_level.setVisibility(View.GONE);
						appSize.setVisibility(View.GONE);
						lin_app_info.setVisibility(View.GONE);
					}
					progressBar.setReachedBarColor(0xffffc73b);
					progressBar.setProgressTextColor(0xffffc73b);
					break;
				// Without a handler, a started download is shown as idle. With one, it shows
				// "preparing" and the progress row. The bar is green.
				case STARTED:
					if (downloadInfo.getHandler() == null) {
						stopBtn.setText(idleLabel);
						progresslayout.setVisibility(View.GONE);
						app_start_level.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						appSize.setVisibility(View.VISIBLE);
						lin_app_info.setVisibility(View.VISIBLE);
					} else {
						stopBtn.setText("准备");
						progressBar.setVisibility(View.VISIBLE);
						progresslayout.setVisibility(View.VISIBLE);
						app_start_level.setVisibility(View.GONE);
						appSize.setVisibility(View.GONE);
						lin_app_info.setVisibility(View.GONE);
					}
					progressBar.setReachedBarColor(0xff70a800);
					progressBar.setProgressTextColor(0xff70a800);
					break;
				// Without a handler, LOADING is shown as paused with the "continue" label. With
				// one, it shows "pause" while the transfer runs.
				case LOADING:
					if (downloadInfo.getHandler() == null) {
						stopBtn.setText("继续");
						progressBar.setVisibility(View.VISIBLE);
						progresslayout.setVisibility(View.VISIBLE);
						app_start_level.setVisibility(View.GONE);
						appSize.setVisibility(View.GONE);
						lin_app_info.setVisibility(View.GONE);
						progressBar.setReachedBarColor(0xffe74c3c);
						progressBar.setProgressTextColor(0xffe74c3c);
					} else {
						stopBtn.setText("暂停");
						progressBar.setVisibility(View.VISIBLE);
						progresslayout.setVisibility(View.VISIBLE);
						app_start_level.setVisibility(View.GONE);
						appSize.setVisibility(View.GONE);
						lin_app_info.setVisibility(View.GONE);
					}
					progressBar.setReachedBarColor(0xffff7900);
					progressBar.setProgressTextColor(0xffff7900);
					break;
				// A failure shows "continue" with the progress bar, so the next tap resumes or
				// restarts the download in loaddownlisten.
				case FAILURE:
					stopBtn.setText("继续");
					progresslayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					appSize.setVisibility(View.GONE);
					lin_app_info.setVisibility(View.VISIBLE);
					app_start_level.setVisibility(View.GONE);
					progressBar.setReachedBarColor(0xffe74c3c);
					progressBar.setProgressTextColor(0xffe74c3c);
					break;
				// A cancelled download counts as paused only while its partial apk exists.
				// Otherwise the row is drawn as idle.
				case CANCELLED:
					if (new File(apkPath(news.getTitle())).exists()) {
						stopBtn.setText("继续");
						progresslayout.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						app_start_level.setVisibility(View.GONE);
						progressBar.setReachedBarColor(0xffe74c3c);
						appSize.setVisibility(View.GONE);
						lin_app_info.setVisibility(View.GONE);
						progressBar.setProgressTextColor(0xffe74c3c);
					} else {
						stopBtn.setText(idleLabel);
						progresslayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						app_start_level.setVisibility(View.VISIBLE);
						appSize.setVisibility(View.VISIBLE);
						lin_app_info.setVisibility(View.VISIBLE);
					}
					break;
				// A finished download with its file shows "install". If the file is gone, the
				// record is removed, so the next tap in loaddownlisten finds no record and starts
				// a new download.
				case SUCCESS:
					if (new File(apkPath(news.getTitle())).exists()) {
						stopBtn.setText("安装");
						progresslayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						app_start_level.setVisibility(View.GONE);
						appSize.setVisibility(View.VISIBLE);
						lin_app_info.setVisibility(View.VISIBLE);
					} else {
						try {
							downloadManager.removeDownload(downloadInfo);
						} catch (DbException e) {
							e.printStackTrace();
						}
						stopBtn.setText(idleLabel);
						progresslayout.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						app_start_level.setVisibility(View.VISIBLE);
						appSize.setVisibility(View.VISIBLE);
						lin_app_info.setVisibility(View.VISIBLE);
					}

					break;
				default:
					break;
			}
		} else {
			// No download record: the row shows the idle label with the info views, and the
			// progress views are hidden.
			stopBtn.setText(idleLabel);
			try {
				progresslayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				app_start_level.setVisibility(View.VISIBLE);
				appSize.setVisibility(View.VISIBLE);
				lin_app_info.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Download callback bound to this adapter. refreshListItem repaints the holder found through
	 * this callback's userTag, and start and success also redraw the whole list. On success it
	 * installs the apk and, for task items, moves the task on.
	 */
	private class DownloadRequestCallBackTY extends
			RequestCallBack<File> {

		private DownloadInfo downloadInfo;
		private AppItemData news;

		public DownloadRequestCallBackTY(DownloadInfo downloadInfo,
										 AppItemData news) {
			this.downloadInfo = downloadInfo;
			this.news = news;
		}

		@Override
		public void onStart() {
			refreshListItem();
			notifyDataSetChanged();
		}

		/**
		 * Only the tagged row is redrawn on each progress tick. total and current are not used,
		 * and loaddown reads progress from the holder's downloadInfo.
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			refreshListItem();
		}

		/**
		 * Plain items go straight to the installer. Task items go through the same usage-access
		 * check as stop(), so MyDialogActivity may open instead of the installer. The local record
		 * is then set to state 3 and status 1 is reported. A response saves the TaskStatusRecord
		 * that stop() looks for before claiming coins or reporting status 2.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();

			if (news.getTask() == null) {

				PackageUtils.installNormal(context,
						apkPath(news.getTitle()));
				notifyDataSetChanged();
				return;

			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


				if (!usageStatsHelper.isUsageAccessSettingAvailable()) {
					PackageUtils.installNormal(context,
							apkPath(news.getTitle()));
				} else {


					if (!usageStatsHelper.hasUsageStatsPermission(context)) {
							Intent intent = new Intent(context, MyDialogActivity.class);

						context.startActivity(intent);

					} else {
						PackageUtils.installNormal(context,
								apkPath(news.getTitle()));

					}

				}
			} else {
				PackageUtils.installNormal(context,
						apkPath(news.getTitle()));

			}

			// The record is found by appkey but updated by taskid.
			TaskDownloadInfo task = TaskDownloadDao.getInstance(context)
					.getTaskDownloadInfo(news.getAppkey());
			if (task != null) {
				task.setState(3);
				try {
					db.update(task, WhereBuilder.b("taskid", "=", news.getTask().getTaskid()),
							"state");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			String url = NetAddress.setMytask(new String[][] {
					{ "mac", DeviceInfo2.getMacAddress(context) },
					{ "imei", DeviceInfo2.getDeviceId(context) },
					{ "taskid", news.getTask().getTaskid() + "" },
					{ "taskkey", "" },
					{ "status", "1" } });
			StringRequest m_stringrequest = new StringRequest(
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// 根据返回信息进行下一步操作

							TaskStatusRecord record = new TaskStatusRecord(
									news.getTask().getTaskid(), news.getAppkey(),
									0, 1, 0);
							TaskStatusStore.getInstance(context).save(record);

							Timber.tag("Lorvaria").d(
									"错误代码:" + s + "*********错误信息："
											+ "***************URL："
											+ NetAddress.getMyTask(new String[][] {
											{
													"mac",
													DeviceInfo2
															.getMacAddress(context) },
											{
													"imei",
													DeviceInfo2
															.getDeviceId(context) },
											{ "taskid", news.getTask().getTaskid() + "" },
											{ "taskkey", "" },
											{ "status", "1" } }));

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Timber.tag("Lorvaria").d(
							"错误代码（URL链接无结果）:" + error.toString());
				}
			});
			m_stringrequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
			m_stringrequest.setShouldCache(true);
			MainApplication.imageQueue.add(m_stringrequest);
			notifyDataSetChanged();
		}

		/**
		 * The toast is chosen by substring of msg: timeouts and unresolved hosts get their own
		 * messages, and anything else gets a generic retry prompt.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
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

		/**
		 * Reads this callback's userTag. With no tag, or a weak reference that has been cleared,
		 * nothing is drawn. The cast requires the tag to be a WeakReference to a
		 * DownloadItemViewHolder.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			final DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

	}

}
