/*
 * Binds a list of download-and-trial tasks to list rows, where one button per row takes each task
 * through download, install, trial and reward claim. getView looks up the task's row in the local
 * task-download table, or seeds one, and looks up the DownloadInfo for the app's did. It hands
 * both to a recycled DownloadItemViewHolder, whose refresh picks the button label from the stored
 * state, whether the package is installed, and the download state. Clicks reach the holder's stop
 * method, which advances the stored state, launches or installs the app, or calls loaddownlisten
 * to start, pause, resume or restart the download. DownloadRequestCallBackTY gets download events
 * and reaches the row now showing the item through a weak reference kept in the callback's user
 * tag. Later steps read what earlier ones saved: for example, the claim path checks the
 * TaskStatusStore record written after a successful download.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MyDialogActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import timber.log.Timber;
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

public class TaskListAdapter extends BaseAdapter {
	/**
	 * Evaluated once when the class loads; apkPath puts every APK file name under this directory.
	 */
	public static String downPath = ImageLoadUtils.getDownloadDir();
	private DownloadManager downloadManager;
	private List<TaskData> list;
	private Context context;
	/**
	 * A database handle opened on the shared download database name; it holds the TaskDownloadInfo
	 * rows and the DownloadInfo saved on success.
	 */
	private DbUtils db;
	/**
	 * This is the application-wide Volley queue, captured when the adapter is built, so every
	 * server request made here shares it.
	 */
	private RequestQueue mQueue;
	private UsageStatsHelper topapp;
	/**
	 * The "phoneassist" preferences file; the claim flow reads the "uid" and "bindPhone" keys from
	 * it.
	 */
	private android.content.SharedPreferences preferences;
	private ListView listview;
	/**
	 * The ListView is only passed on to each new view holder; the list is kept by reference, so
	 * callers must call notifyDataSetChanged after changing it.
	 */
	public TaskListAdapter(Context context, List<TaskData> list,ListView listview) {
		this.context = context;
		this.list = list;
		this.listview=listview;
		db = DbUtils.create(context, ImageLoadUtils.dbName);
		mQueue = MainApplication.imageQueue;
		topapp=UsageStatsHelper.getInstance(context);
		downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
		preferences=context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// A null list behaves as empty, so the ListView shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a null entry; an index outside the list still throws
		// from List.get.
		return list != null && list.get(position) != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TaskData task= list.get(position);
		AppItemData news =new AppItemData();
		if(task!=null&&task.getAppinfo()!=null&&task.getAppinfo().size()>0){
			 news = (AppItemData) task.getAppinfo().get(0);
		}
		news.setPosition(position);
		// Each row needs a stored TaskDownloadInfo keyed by taskid. When none exists, a
		// placeholder built from the shown app is saved, so later clicks and refreshes find a row
		// to update.
		TaskDownloadInfo tdifo=TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(task.getTaskid());
		if(tdifo==null){
			tdifo=new TaskDownloadInfo(news.getId(), task.getTaskid(), "", 0, news.getAppkey(), news.getTitle(), -1, -1);
			try {
				db.save(tdifo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The download record is found by the app's did. A null result means this app has never
		// been queued, and loaddown shows the plain download label in that case.
		final DownloadInfo info = downloadManager.getDownloadInfoByid(news.getDid());
		DownloadItemViewHolder viewHolder = null;
		// A new view gets a holder whose annotated fields are filled by ViewUtils.inject before
		// the first refresh. A recycled view keeps its holder, and update rebinds it to this
		// position's data.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.frament_gamelist_task_item, null);
			viewHolder = new DownloadItemViewHolder(info, news, task,tdifo,listview);
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
			viewHolder.refresh();
		} else {
			viewHolder = (DownloadItemViewHolder) convertView.getTag();
			viewHolder.update(info, news, task,tdifo);
		}

		// While a download is running, its handler's callback is a DelegatingCallBack. An empty or
		// foreign inner callback is replaced with a DownloadRequestCallBackTY, so progress events
		// come back to this adapter; only the foreign case triggers a list refresh.
		HttpHandler<File> handler = info != null ? info.getHandler() : null;
		if (handler != null) {
			RequestCallBack<File> calBack = handler.getRequestCallBack();
			if (calBack instanceof DownloadManager.DelegatingCallBack) {
				DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) calBack;
				if (delegating.getCallBack() == null) {
					delegating.setCallBack(new DownloadRequestCallBackTY(info, news, task));
				}
				if (!(delegating.getCallBack() instanceof DownloadRequestCallBackTY)) {
					delegating.setCallBack(new DownloadRequestCallBackTY(info, news, task));
					notifyDataSetChanged();
				}

			}
			// The user tag points at the holder now showing this item. Because views are recycled,
			// this is refreshed on every getView, so progress goes to the current row and not to a
			// reused one. The weak reference lets a discarded holder be collected.
			calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(viewHolder));
			viewHolder.refresh();
		} else {
			viewHolder.refresh();
		}
		return convertView;
	}

	/**
	 * Holds the injected views of one row and the data it is bound to. refresh recomputes the row
	 * from that data, and stop, the click handler, acts on the same data, so update must run
	 * before either after a view is recycled.
	 */
	private class DownloadItemViewHolder {
		@ViewInject(R.id.lorvaria_tyadapter_icon)
		ImageView icon;
		@ViewInject(R.id.lorvaria_tyadapter_appname)
		TextView txttitle;
		@ViewInject(R.id.tv_task_des)
		TextView apptaskdes;
		@ViewInject(R.id.lorvaria_tyadapter_appsize)
		TextView appsize;
		@ViewInject(R.id.download_btn_xiazai)
		Button stopBtn;
		@ViewInject(R.id.progress_bar)
		NumberProgressBar progressBar;
		@ViewInject(R.id.progress_txt)
		TextView progresstxt;
		@ViewInject(R.id.progress_layout)
		LinearLayout progresslayout;
		@ViewInject(R.id.tv_gold)
		TextView appgold;
		@ViewInject(R.id.processBar)
		ProgressBar taskBar;
		@ViewInject(R.id.lin_app_info)
		LinearLayout lin_app_info;
		private DownloadInfo downloadInfo;
		private AppItemData news;
		private TaskData taskData;
		private ListView lview;
		private TaskDownloadInfo taskDownloadInfo;
		public DownloadItemViewHolder(DownloadInfo downloadInfo, AppItemData news,TaskData taskData,TaskDownloadInfo taskDownloadInfo,ListView lview) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.lview=lview;
			this.taskData=taskData;
			this.taskDownloadInfo=taskDownloadInfo;
		}
		public void update(DownloadInfo downloadInfo, AppItemData news,TaskData taskData,TaskDownloadInfo taskDownloadInfo) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskData=taskData;
			this.taskDownloadInfo=taskDownloadInfo;
			refresh();
		}
		/**
		 * Chooses the button label in priority order: stored state 6, then stored state 5, then
		 * whether the package is installed, and otherwise the download state shown by loaddown.
		 */
		public void refresh() {
			if (news.getTitle() != null) {
				txttitle.setText(news.getTitle());
			}

			if (news != null && news.getSize() != 0f) {
				appsize.setText(news.getSize()+"M");
			} else {
				appsize.setText("0M");
			}

			if (!TextUtils.isEmpty(news.getIcon())) {
				ImageLoadUtils.loadImage(icon, news.getIcon(), context);
			}
			// The gold text shows the bonus value but is gated on the prize string being
			// non-empty; with an empty prize, the view keeps whatever text it had before.
			if(!TextUtils.isEmpty(taskData.getPrize())){
				appgold.setText(taskData.getBonus()+"");
			}
			if(taskData.getDescription()!=null&&!TextUtils.isEmpty(taskData.getDescription())){
				apptaskdes.setText(taskData.getDescription());
			}

			// task state 6: reward claimed, 5: trial in progress
			if(taskDownloadInfo!=null&&taskDownloadInfo.getState()==6){
				stopBtn.setText("打开");
			}else if(taskDownloadInfo!=null&&taskDownloadInfo.getState()==5){
				// A play time of zero or less is treated as 1 before asking the DAO whether the
				// app has run long enough. For example, a stored playtime of 0 checks against 1,
				// and 3 stays 3.
				int aplaytime=taskDownloadInfo.getPlaytime()<=0?1:taskDownloadInfo.getPlaytime();
				if(!TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(), aplaytime)){
					stopBtn.setText("继续体验");
				}else{
					stopBtn.setText("领取");
				}
			}else{
				// Installed but not yet at state 5 or 6: any non-zero stored state is moved to 4
				// and persisted, which is the state stop() later looks for to start the trial. A
				// zero state means the install was not tracked by this task, so the button only
				// offers 打开.
				if(PackageUtils.checkApkExist(context, news.getAppkey())){
					if(PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey())!=null){
						try {
							progresslayout.setVisibility(View.GONE);
							lin_app_info.setVisibility(View.VISIBLE);
							if(taskDownloadInfo!=null&&taskDownloadInfo.getState()!=0){
								stopBtn.setText("体验");
								taskDownloadInfo.setState(4);
								db.update(taskDownloadInfo, WhereBuilder.b("taskid", "=", taskData.getTaskid()), "state");
							}else{
								stopBtn.setText("打开");
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Not installed, so the label and visibility come from the download record
					// through loaddown, with 下载 as the idle label.
					loaddown(stopBtn, downloadInfo, news,taskData, "下载",progressBar,appgold,progresstxt,progresslayout,apptaskdes,lin_app_info);
				}
			}
		}
		@OnClick(R.id.download_btn_xiazai)
		public void stop(View v) {
			if (!NetworkChecker.isAvailable()) {
				return;
			}
			PackageInfo pinfos = PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey());
			// An installed copy older than the task's versioncode is treated as needing a
			// download, and that check comes before any stored state.
			if (pinfos != null && pinfos.versionCode < news.getVersioncode()) {
				loaddownlisten(downloadInfo, news,taskData, taskDownloadInfo,stopBtn,progressBar,progresstxt,progresslayout);
			} else {
				// In state 6, an uninstalled app clears both the DAO row and the TaskStatusStore
				// record for its appkey, and drops the holder's reference. This lets the next
				// click start the task over with a fresh download.
				if(taskDownloadInfo!=null&&taskDownloadInfo.getState()==6){
					if(PackageUtils.checkApkExist(context, news.getAppkey())){
						PackageUtils.startAPPFromPackageName(context, news.getAppkey());
					}else{
						if(TaskDownloadDao.getInstance(context).getTaskDownloadInfo(news.getAppkey())!=null){
							TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(news.getAppkey());
						}
						if(TaskStatusStore.getInstance(context).getByAppkey(news.getAppkey())!=null){
							TaskStatusStore.getInstance(context).deleteByAppkey(news.getAppkey());
						}
						ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
						stopBtn.setText("下载");
						taskDownloadInfo=null;
					}
				}else if(taskDownloadInfo!=null&&taskDownloadInfo.getState()==5){
					int aplaytime=taskDownloadInfo.getPlaytime()<=0?1:taskDownloadInfo.getPlaytime();
					// The play-time check fails, so the trial is resumed. From Lollipop onward,
					// when the usage-access settings screen exists but permission is missing,
					// MyDialogActivity is opened instead of the app, presumably so time in the app
					// can be measured.
					if(!TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(), aplaytime)){
						stopBtn.setText("继续体验");
						if(PackageUtils.checkApkExist(context, news.getAppkey())&&PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey())!=null){
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
								if(!topapp.isUsageAccessSettingAvailable()){
									PackageUtils.startAPPFromPackageName(context, news.getAppkey());
									}else{
										if(!topapp.hasUsageStatsPermission(context)){
											Intent intent =new Intent(context, MyDialogActivity.class);
											context.startActivity(intent);
										}else{
											PackageUtils.startAPPFromPackageName(context, news.getAppkey());
										}
									}
							}else{
								PackageUtils.startAPPFromPackageName(context, news.getAppkey());
							}
						}
					}else{
						// Enough play time. Claiming needs a stored uid (-1 means none) and
						// bindPhone equal to 1; otherwise the login or phone-binding page opens
						// and nothing else happens.
						stopBtn.setText("领取");
						if (preferences.getInt("uid", -1)==-1) {
							context.startActivity(new Intent(context, UserLoginPage.class));
							return;
						}
						if(preferences.getInt("bindPhone", -1)!=1){
							context.startActivity(new Intent(context, UserBindPhone.class));
							return;
						}
						// The spinner replaces the button until a response or an error arrives.
						// Both listeners below restore the button, so it is not left hidden.
						taskBar.setVisibility(View.VISIBLE);
						stopBtn.setVisibility(View.GONE);
						// The reward request is sent only when a status record exists for the task
						// and is marked opened. Otherwise TaskStatusUtils.postOpenStatus is called
						// first.
						if(TaskStatusStore.getInstance(context).getByTaskId(taskData.getTaskid())!=null&&TaskStatusStore.getInstance(context).isOpened(taskData.getTaskid())){
							String replychildUrl = NetAddress.setGold(new String[][] {
									{ "mac", DeviceInfo2.getMacAddress(context) },
									{ "imei", DeviceInfo2.getDeviceId(context) },
									{ "taskid", taskData.getTaskid()+"" },
									{ "taskkey", taskData.getTaskkey() } });
							Log.d("tasklog", replychildUrl);
							// The task and its row are captured now because the holder may be
							// rebound to another position before the response arrives. The label
							// is changed only if the holder still shows the same task, while the
							// state update always goes to the captured row.
							final TaskData claimData = taskData;
							final TaskDownloadInfo claimTask = taskDownloadInfo;
							StringRequest stringRequest = new StringRequest(replychildUrl, new Response.Listener<String>() {
								@Override
								public void onResponse(String s) {
									// The parsed result is read as [success flag, error code,
									// message]; the casts assume setGoldData always returns those
									// types in that order.
									Object[] result = NetAddress.setGoldData(s);
									taskBar.setVisibility(View.GONE);
									stopBtn.setVisibility(View.VISIBLE);
									boolean isTrue = (Boolean) result[0];
									int errorCode = (Integer) result[1];
									String errormsg = (String) result[2];
									if (isTrue) {
										ToastUtils2.showToast(context, "任务完成，获取" + claimData.getBonus() + "金币");
										if (taskData == claimData) {
											stopBtn.setText("打开");
										}
										try {
											claimTask.setState(6);
											db.update(claimTask, WhereBuilder.b("taskid", "=", claimData.getTaskid()), "state");
										} catch (DbException e) {
											e.printStackTrace();
										}
										Intent intent=new Intent();
										intent.setAction("cn.lorvaria.LOGIN");
										intent.putExtra("moneyrefresh", true);
										context.sendBroadcast(intent);
									} else {
										// Codes -2 and -6 return right after their toast, leaving
										// the stored state unchanged, so the claim can be tried
										// again. Every other failure code falls through to the
										// state-6 update below.
										if(errorCode==-2){
											ToastUtils2.showToast(context, "登录过期，请退出后重新登录");
											return;
										}else if(errorCode==-6){
											ToastUtils2.showToast(context, "不符合领取条件,请重新尝试");
											return;
										}else{
											switch (errorCode) {
				
											case -20:
												ToastUtils2.showToast(context, "参数错误，领取失败！");
												break;
											case -13:
												ToastUtils2.showToast(context, "对不起，您已经参加过该任务 ！");
												break;
											case -12:
												ToastUtils2.showToast(context, "任务未开始！");
												break;
											case -11:
												ToastUtils2.showToast(context, "对不起，任务过期！");
												break;
											case -10:
												ToastUtils2.showToast(context, "任务执行失败，领取失败！");
												break;
											case -5:
												ToastUtils2.showToast(context, "对不起，该任务次数已经用完，无法继续参与！");
												break;
											case -4:
												ToastUtils2.showToast(context, "任务id无效，领取失败！");
												break;
											case -3:
												ToastUtils2.showToast(context, "任务秘钥错误，领取失败！");
												break;
											case -1:
												ToastUtils2.showToast(context, "手机机器码验证错误，领取失败！");
												break;
											default:
												ToastUtils2.showToast(context, errormsg);
												break;
											}
										}
										// The non-success branch that did not return also records
										// state 6 and relabels the button, the same as a success,
										// so the task is not offered for claiming again.
										if (taskData == claimData) {
											stopBtn.setText("打开");
										}
										try {
											claimTask.setState(6);
											db.update(claimTask, WhereBuilder.b("taskid", "=", claimData.getTaskid()), "state");
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									taskBar.setVisibility(View.GONE);
									stopBtn.setVisibility(View.VISIBLE);
								}
							});
							// Volley policy: 2 s initial timeout, up to 2 retries, backoff
							// multiplier 1.0. The timeout doubles on each retry, giving 2 s, 4 s
							// and 8 s.
							stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 2, 1.0f));
							mQueue.add(stringRequest);
							
						}else{
							TaskStatusUtils.postOpenStatus(context, db, taskDownloadInfo, taskBar, stopBtn, taskData);
						}
					}
				}else{
					// No stored state 5 or 6: an installed app with state 4 starts its trial here.
					if(PackageUtils.checkApkExist(context, news.getAppkey())){
						if(PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey())!=null){
							// A zero state marks an app installed outside this task flow, so it is
							// just opened, with a toast that gold cannot be earned.
							if (taskDownloadInfo != null && taskDownloadInfo.getState() != 0) {
								if (taskDownloadInfo != null && taskDownloadInfo.getState() == 4) {
								stopBtn.setText("体验");
								try {
									// The move to state 5 is persisted before the app launches, so
									// the next refresh shows the play-time check instead of 体验.
									taskDownloadInfo.setState(5);
									db.update(taskDownloadInfo, WhereBuilder.b("taskid", "=", taskData.getTaskid()), "state");
									if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
										if(!topapp.isUsageAccessSettingAvailable()){
											PackageUtils.startAPPFromPackageName(context, news.getAppkey());
											}else{
												if(!topapp.hasUsageStatsPermission(context)){
													Intent intent =new Intent(context, MyDialogActivity.class);
													context.startActivity(intent);
												}else{
													PackageUtils.startAPPFromPackageName(context, news.getAppkey());
												}
											}
									}else{
										PackageUtils.startAPPFromPackageName(context, news.getAppkey());
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// When a status record exists (saved by the download-success
								// callback), status "2" is sent and the record is deleted once any
								// response arrives. Otherwise TaskStatusUtils reports the
								// downloaded status.
								if(TaskStatusStore.getInstance(context).getByTaskId(taskData.getTaskid())!=null){
									String replychildUrl = NetAddress.setMytask( new String[][] {
											{ "mac", DeviceInfo2.getMacAddress(context) },
											{ "imei", DeviceInfo2.getDeviceId(context) },
											{ "taskid", taskData.getTaskid()+"" },
											{ "taskkey", taskData.getTaskkey() },
											{ "status", "2" } });
									Log.d("tasklog", replychildUrl);
									StringRequest stringRequest = new StringRequest(replychildUrl, new Response.Listener<String>() {
												@Override
												public void onResponse(String s) {
													TaskStatusStore.getInstance(context).deleteByTaskId(taskData.getTaskid());
													Timber
															.tag("PlayHub")
															.d("错误代码:"
																	+ s
																	+ "*********错误信息："
																	+ "***************URL："
																	+ NetAddress.getMyTask(new String[][] {
																			{ "mac", DeviceInfo2.getMacAddress(context) },
																			{ "imei", DeviceInfo2.getDeviceId(context) },
																			{ "taskid", news.getTask().getTaskid()+"" },
																			{ "taskkey", "" },
																			{ "model", StringUtils.getDeviceModel() },
																			{ "version", StringUtils.getDeviceVersion() } }));
													
												}
											},
											new Response.ErrorListener() {
												@Override
												public void onErrorResponse(VolleyError volleyError) {
													Timber.tag("PlayHub").d("错误代码（URL链接无结果）:" + volleyError.toString());
												}
											});
									stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 2, 1.0f));
									mQueue.add(stringRequest);
								}else{
									TaskStatusUtils.postDownloadedStatus(context, taskData.getTaskid(), taskData.getTaskkey());
								}
								}
								
							} else {
								stopBtn.setText("打开");
								ToastUtils2.showToast(context, "游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
								PackageUtils.startAPPFromPackageName(context, news.getAppkey());
							}
						}
						
						// The list is refreshed so that refresh relabels the row from the state
						// just saved.
						notifyDataSetChanged();
					} else {
						loaddownlisten(downloadInfo, news,taskData,taskDownloadInfo,stopBtn,progressBar,progresstxt,progresslayout);
					}
				}
			}
		}
	}

	/**
	 * Acts on a click when the app needs downloading. When a download record exists, its state
	 * decides between pausing, resuming, restarting or installing. Without one, a fresh download
	 * starts and the task is registered with the server. The list is refreshed at the end either
	 * way.
	 */
	private void loaddownlisten(DownloadInfo downloadInfo, final AppItemData news,
			final TaskData taskData,TaskDownloadInfo taskDownloadInfo, Button stopBtn, NumberProgressBar progressBar, TextView progresstxt, LinearLayout progresslayout) {
			final DownloadInfo info = downloadManager.getDownloadInfoByid(news.getDid());
			if (info != null) {
				HttpHandler.State state = info.getState();
				// An app with a task and no stored row, or a row at state 0, gets a new row saved
				// and a getMyTask report sent before the download state is handled.
				if(news.getTask()!=null&&(taskDownloadInfo==null||taskDownloadInfo.getState()==0)){
					TaskDownloadInfo newTaskInfo = new TaskDownloadInfo(news.getId(), news.getTask().getTaskid(), "",
							1, news.getAppkey(), news.getTitle(),0,news.getTask().getPlaytime());
					try {
						db.save(newTaskInfo);
						String replychildUrl = NetAddress.getMyTask( new String[][] {
								{ "mac", DeviceInfo2.getMacAddress(context) },
								{ "imei", DeviceInfo2.getDeviceId(context) },
								{ "taskid", news.getTask().getTaskid()+"" },
								{ "taskkey", "" },
								{ "model", StringUtils.getDeviceModel() },
								{ "version", StringUtils.getDeviceVersion() } });
						Log.d("tasklog", replychildUrl);
						StringRequest stringRequest = new StringRequest(replychildUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										Object[] result = NetAddress.getMyTaskData(s.toString());
										int code = (Integer) result[0];
										int errormes = (Integer) result[1];
										String errormsg = (String) result[2];
										Timber
												.tag("PlayHub")
												.d("错误代码:"
														+ errormes
														+ "*********错误信息："
														+ errormsg
														+ "***************URL："
														+ NetAddress.getMyTask(new String[][] {
																{ "mac", DeviceInfo2.getMacAddress(context) },
																{ "imei", DeviceInfo2.getDeviceId(context) },
																{ "taskid", news.getTask().getTaskid()+"" },
																{ "taskkey", "" },
																{ "model", StringUtils.getDeviceModel() },
																{ "version", StringUtils.getDeviceVersion() } }));
										// Codes -13, -14 and -15 only show a warning. The download
										// carries on whatever the response says.
										if (errormes == -13) {
											ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");

										}
										if (errormes == -14) {
											ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
										}
										if (errormes == -15) {
											ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
										}
										
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										Timber.tag("PlayHub").d("错误代码（URL链接无结果）:" + volleyError.toString());
									}
								});
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 2, 1.0f));
						MainApplication.imageQueue.add(stringRequest);
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				}
				// The button works as a toggle: a waiting download is stopped, and STARTED or
				// LOADING with a live handler is paused with the label 继续.
				switch (state) {
				case WAITING:
					try {
						downloadManager.stopDownload(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case STARTED:
					stopBtn.setText("准备中");
					// No handler means the download is not running in this process. A partial file
					// on disk is resumed; otherwise the stale record is removed and the download
					// is queued again from the start.
					if (info.getHandler() == null) {
						File file = new File(apkPath(news.getTitle()));
							if (file.exists()) {
								try {
									downloadManager.resumeDownload(info,
											new DownloadRequestCallBackTY(info, news,taskData));
								} catch (DbException e) {
									e.printStackTrace();
								}
							} else {
								try {
									downloadManager.removeDownload(info);
									downloadManager.addNewDownload(news.getWlink(),
											news.getTitle(), apkPath(news.getTitle()), true, false, 
											new DownloadRequestCallBackTY(info, news,taskData),news.getDid(),news);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					} else {
						stopBtn.setText("继续");
						stopBtn.setClickable(true);
						try {
							downloadManager.stopDownload(info);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				case LOADING:
					// Records an analytics event for this branch whether it pauses or resumes.
					MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_pause");
					if (info.getHandler() == null) {
						File file = new File(apkPath(news.getTitle()));
							if (file.exists()) {
								try {
									downloadManager.resumeDownload(info,
											new DownloadRequestCallBackTY(info, news,taskData));
								} catch (DbException e) {
									e.printStackTrace();
								}
							} else {
								try {
									downloadManager.removeDownload(info);
									downloadManager.addNewDownload(news.getWlink(),
											news.getTitle(), apkPath(news.getTitle()), true, false, 
											new DownloadRequestCallBackTY(info, news,taskData),news.getDid(),news);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					} else {
						stopBtn.setText("继续");
						stopBtn.setClickable(true);
						try {
							downloadManager.stopDownload(info);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				// Cancelled and failed downloads are restarted the same way: resume when the APK
				// file is there, otherwise remove the record and add a new download.
				case CANCELLED:
					File file = new File(apkPath(news.getTitle()));
						if (file.exists()) {
							try {
								downloadManager.resumeDownload(info,
										new DownloadRequestCallBackTY(info, news,taskData));
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							try {
								downloadManager.removeDownload(info);
								downloadManager.addNewDownload(news.getWlink(),
										news.getTitle(), apkPath(news.getTitle()), true, false, 
										new DownloadRequestCallBackTY(info, news,taskData),news.getDid(),news);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					break;
				case FAILURE:
					try {
						File apkFile = new File(apkPath(news.getTitle()));
							if (apkFile.exists()) {
								downloadManager.resumeDownload(info,
										new DownloadRequestCallBackTY(info, news,taskData));
							} else {
								downloadManager.removeDownload(info);
								downloadManager.addNewDownload(news.getWlink(),
										news.getTitle(), apkPath(news.getTitle()), true, false, 
										new DownloadRequestCallBackTY(info, news,taskData),news.getDid(),news);
							}
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				case SUCCESS:
					// A SUCCESS record whose file was deleted starts a new download. If the file
					// is still there, the state is saved again and the installer is started
					// directly.
					final File apkFile = new File(apkPath(news.getTitle()));
					if (!apkFile.exists()) {
						stopBtn.setText("下载");
						try {
							downloadManager.removeDownload(info);
							downloadManager.addNewDownload(news.getWlink(),
									news.getTitle(), apkPath(news.getTitle()), true, false, 
									new DownloadRequestCallBackTY(info, news,taskData),news.getDid(),news);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						stopBtn.setText("安装");
						try {
							if (info != null) {
								info.setState(HttpHandler.State.SUCCESS);
									db.save(info);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						PackageUtils.installNormal(context, apkFile.getAbsolutePath());
					}
					break;
				default:
					break;
				}
			} else {
				try {
					// With no record, any file at the target path is deleted first, so the new
					// download starts from an empty file and does not append to an old one.
					File f = new File(apkPath(news.getTitle()));
					if(f.exists()){
						 f.delete();
					}
					downloadManager.addNewDownload(news.getWlink(), news.getTitle(),
							apkPath(news.getTitle()), true, false, 
							new DownloadRequestCallBackTY(info, news,taskData),news.getDid(),news);
					MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_start");
					// The row saved here carries the task key, unlike the one saved at 499, which
					// stores an empty key.
					TaskDownloadInfo newTaskInfo = new TaskDownloadInfo(news.getId(), taskData.getTaskid(), taskData.getTaskkey(),
							1, news.getAppkey(), news.getTitle(),0,taskData.getPlaytime());
						db.save(newTaskInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The server is told about the task even when the local download setup above
				// threw, because this request sits outside the try block.
				String replychildUrl = NetAddress.getMyTask( new String[][] {
						{ "mac", DeviceInfo2.getMacAddress(context) },
						{ "imei", DeviceInfo2.getDeviceId(context) },
						{ "taskid", taskData.getTaskid()+"" },
						{ "taskkey", taskData.getTaskkey() },
						{ "model", StringUtils.getDeviceModel() },
						{ "version", StringUtils.getDeviceVersion() } });
				Log.d("tasklog", replychildUrl);
				StringRequest stringRequest = new StringRequest(replychildUrl, new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
									Object[] result = NetAddress.getMyTaskData(s.toString());
									int code = (Integer) result[0];
									int errormes = (Integer) result[1];
									String errormsg = (String) result[2];
									Timber
											.tag("PlayHub")
											.d("错误代码:"
													+ errormes
													+ "*********错误信息："
													+ errormsg
													+ "***************URL："
													+ NetAddress.getMyTask(new String[][] {
															{ "mac", DeviceInfo2.getMacAddress(context) },
															{ "imei", DeviceInfo2.getDeviceId(context) },
															{ "taskid", news.getTask().getTaskid()+"" },
															{ "taskkey", "" },
															{ "model", StringUtils.getDeviceModel() },
															{ "version", StringUtils.getDeviceVersion() } }));
									if (errormes == -13) {
										ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");

									}
									if (errormes == -14) {
										ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
									}
									if (errormes == -15) {
										ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
									}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Timber.tag("PlayHub").d("错误代码（URL链接无结果）:" + volleyError.toString());
							}
						}){
						@Override
						protected java.util.Map<String, String> getParams() throws AuthFailureError {
							return super.getParams();
						}
				};
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 2, 1.0f));
				mQueue.add(stringRequest);
			}
		// Runs in every branch, so any label set above is redrawn through refresh.
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * Makes the APK file name from the app title with both slash kinds replaced, so the file stays
	 * in downPath. For example, "A/B\C" gives downPath + "A_B_C.apk". A null title becomes
	 * "null.apk" through String.valueOf.
	 */
	private static String apkPath(String title) {
		String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
		return downPath + name + ".apk";
	}

	/**
	 * Sets only the button label and visibility for a not-installed app; it starts nothing except
	 * in the SUCCESS case, where it clears a record whose file is gone. normal is the idle label
	 * used when nothing is running.
	 */
	private void loaddown( Button stopBtn,final DownloadInfo info, AppItemData news,
			TaskData taskData, String normal, NumberProgressBar progressBar, TextView appgold, TextView progresstxt, LinearLayout progresslayout, TextView apptaskdes, LinearLayout lin_app_info) {
		if (info != null) {
			BigDecimal br = null;
			try {
				// Converts the downloaded bytes to megabytes, for example 3,145,728 bytes gives 3.
				// Only when the total length is unknown is the result rounded half-up to two
				// decimals.
				if (info.getFileLength() > 0) {
					br = new BigDecimal(Double.valueOf((double) info.getProgress()) / 1024 / 1024);
				} else {
					br = new BigDecimal(Double.valueOf((double) info.getProgress()) / 1024 / 1024).setScale(2,
							BigDecimal.ROUND_HALF_UP);
				}
			} catch (Exception e) {
			}
			HttpHandler.State state = info.getState();
			switch (state) {
			case WAITING:
				// A record without a handler is not active in this process, so WAITING and STARTED
				// fall back to the idle label, and LOADING shows 继续 because a resume is possible.
				if(info.getHandler() == null){
					stopBtn.setText(normal);
				}else{
					stopBtn.setText("等待");
					appgold.setVisibility(View.VISIBLE);
				}
				
				break;
			case STARTED:
				if(info.getHandler() == null){
					stopBtn.setText(normal);
				}else{
				stopBtn.setText("准备中");
				}
				break;
			case LOADING:
				if(info.getHandler() == null){
					stopBtn.setText("继续");
				}else{
					stopBtn.setText("下载中");
				}
				break;
			case CANCELLED:
				// A cancelled download shows 继续 only if its partial file still exists on disk.
				final File apkFile = new File(apkPath(news.getTitle()));
				if (apkFile.exists()) {
					stopBtn.setText("继续");
				} else {
					stopBtn.setText(normal);
				}
				break;
			case FAILURE:
				stopBtn.setText("继续");
				break;
			case SUCCESS:
				final File file = new File(apkPath(news.getTitle()));
				try {
					// A completed download whose file was deleted is removed from the manager and
					// re-registered as a new task row, so the next click downloads it again.
					if (!file.exists()) {
						downloadManager.removeDownload(info);
						stopBtn.setText(normal);
						TaskDownloadInfo newTaskInfo = new TaskDownloadInfo(news.getId(), taskData.getTaskid(), taskData.getTaskkey(),
								1, news.getAppkey(), news.getTitle(),0,taskData.getPlaytime());
							db.save(newTaskInfo);
					} else {
						stopBtn.setText("安装");
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			// No download record, so the progress views are hidden and the app and task details
			// are shown.
			stopBtn.setText(normal);
			progresslayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			apptaskdes.setVisibility(View.VISIBLE);
			appgold.setVisibility(View.VISIBLE);
			lin_app_info.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The download callback that ties manager events back to the list. It keeps the app and task
	 * it was made for, and finds its row only through the weak user tag set in getView.
	 */
	private class DownloadRequestCallBackTY extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;
		private AppItemData news;
		private TaskData taskData;
		public DownloadRequestCallBackTY(DownloadInfo downloadInfo, AppItemData news,TaskData taskData) {
			this.downloadInfo = downloadInfo;
			this.news = news;
			this.taskData=taskData;
		}

		@Override
		public void onStart() {
			// The start event redraws the whole list; per-chunk loading events below redraw only
			// the bound row.
			refreshListItem();
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtils.i("下载中..............");
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
			// Installation follows the same usage-access gate as launching. When permission is
			// missing on a device with the settings screen, the permission dialog opens and no
			// install is started.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(!topapp.isUsageAccessSettingAvailable()){
					PackageUtils.installNormal(context, apkPath(news.getTitle()));
				}else{
					if(!topapp.hasUsageStatsPermission(context)){
						Intent intent =new Intent(context, MyDialogActivity.class);
						context.startActivity(intent);
					}else{
						PackageUtils.installNormal(context, apkPath(news.getTitle()));
					}
				}
			} else {
				PackageUtils.installNormal(context, apkPath(news.getTitle()));
			}
			// The row is looked up by appkey but updated by taskid, and is moved to state 3 only
			// if it exists.
			TaskDownloadInfo taskDownloadInfo=TaskDownloadDao.getInstance(context).getTaskDownloadInfo(news.getAppkey());
			if(taskDownloadInfo!=null){
				taskDownloadInfo.setState(3);
				try {
					db.update(taskDownloadInfo, WhereBuilder.b("taskid", "=", taskData.getTaskid()), "state");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			String replychildUrl = NetAddress.setMytask( new String[][] {
					{ "mac", DeviceInfo2.getMacAddress(context) },
					{ "imei", DeviceInfo2.getDeviceId(context) },
					{ "taskid", taskData.getTaskid()+"" },
					{ "taskkey", taskData.getTaskkey() },
					{ "status", "1" } });
			StringRequest stringRequest = new StringRequest(replychildUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// The status record is saved only after a server response. Both the
							// claim path and the state 4 to 5 step check for it, so a failed
							// request leaves the task on their fallback routes.
							TaskStatusRecord record=new TaskStatusRecord(taskData.getTaskid(), news.getAppkey(), 0, 1, 0);
							TaskStatusStore.getInstance(context).save(record);
							
							Timber
									.tag("PlayHub")
									.d("错误代码:"
											+ s
											+ "*********错误信息："
											+ "***************URL："
											+ NetAddress.getMyTask(new String[][] {
													{ "mac", DeviceInfo2.getMacAddress(context) },
													{ "imei", DeviceInfo2.getDeviceId(context) },
													{ "taskid", news.getTask().getTaskid()+"" },
													{ "taskkey", "" },
													{ "model", StringUtils.getDeviceModel() },
													{ "version", StringUtils.getDeviceVersion() } }));
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Timber.tag("PlayHub").d("错误代码（URL链接无结果）:" + volleyError.toString());
						}
					});
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 2, 1.0f));
			mQueue.add(stringRequest);
			notifyDataSetChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The message text alone picks the toast: a socket timeout, a host that cannot be
			// resolved, or any other failure.
			if (msg.contains("SocketTimeout")) {
				ToastUtils2.showToast(context, "网络连接超时，请重新下载");
			} else if(msg.contains("Unable to resolve host ")){
				ToastUtils2.showToast(context, "网络连接慢，请检查网络后重试");
			}else {
				ToastUtils2.showToast(context, "下载失败请重新尝试");
			}
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}

		/**
		 * Refreshes the holder in the user tag. It does nothing when no tag has been set yet or
		 * the holder has been garbage-collected.
		 */
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}
	}
}
