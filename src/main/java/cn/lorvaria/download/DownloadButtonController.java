/*
 * Keeps one game's download button label in step with its install, download and task state, and
 * passes clicks on to a listener. The constructor loads or creates the task record, looks up the
 * game's DownloadInfo, builds a DownloadRequestCallback and sets the first label through
 * refreshState. Every download event on that callback runs refreshState again. A click on the
 * button (only with network) or on the gift progress hands the callback to
 * ButtonUpdateListener.addCallback.
 */
package cn.lorvaria.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.view.GiftCustomProgress;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

//title下载按钮的显示操作类，用于区别游戏状态和执行相应的点击操作
public class DownloadButtonController {
	
	private ButtonUpdateListener listener;
	private Button button;
	private ProgressBar progressBar;
	private GiftCustomProgress giftProgress;
	private AppItemData appData;
	private Context context;
	private SharedPreferences prefs;
	private DownloadManager downloadManager;
	private DownloadInfo downloadInfo;
	/**
	 * Static, so it is evaluated once when the class loads; a downloaded file is looked for at
	 * this path plus the game title plus ".apk".
	 */
	public static String downloadDir = ImageLoadUtils.getDownloadDir();
	private DbUtils dbUtils;
	private DownloadRequestCallback callback;
	/**
	 * Stays null for games without a task; refreshState reads it, but nothing in this class
	 * changes it after the constructor.
	 */
	private TaskDownloadInfo taskInfo = null;
	private UsageStatsHelper packageHelper;

	public DownloadRequestCallback getCallback() {
		return callback;
	}

	public void setCallback(DownloadRequestCallback callback) {
		this.callback = callback;
	}

	/**
	 * listener, btn and giftProgress are used without null checks, so all must be non-null; a null
	 * context throws only after the fields above it are assigned.
	 */
	public DownloadButtonController(AppItemData appData, Context context,Button btn,ProgressBar progressBar,GiftCustomProgress giftProgress,ButtonUpdateListener listener) throws Exception{
		this.listener = listener;
		this.button = btn;
		this.progressBar = progressBar;
		this.giftProgress = giftProgress;
		this.appData = appData;
		this.context = context ;
		if(this.context == null){
			throw new Exception("上下文错误");
		}
		
		prefs = context.getSharedPreferences("phoneassist" , Context.MODE_PRIVATE);
		downloadManager = DownloadService.getDownloadManager(this.context);
		
		packageHelper = UsageStatsHelper.getInstance(context);
		dbUtils = DbUtils.create(this.context,ImageLoadUtils.dbName);
		//任务游戏先查询保存的任务信息，没有则新建并保存
		if(appData.getTask() != null){
			// Looks the record up by task id; when none exists, a new one built from the game's
			// id, task id, appkey and title is saved, and a failed save is only printed, so the
			// unsaved record is still used.
			taskInfo = TaskDownloadDao.getInstance(this.context).getTaskDownloadInfoByTaskid(appData.getTask().getTaskid());
			if(taskInfo == null){
				taskInfo = new TaskDownloadInfo(appData.getId(), appData.getTask().getTaskid(), "", 0, appData.getAppkey(), appData.getTitle(), -1l, -1);
				try {
					dbUtils.save(taskInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		
		//获得当前的下载游戏信息
		downloadInfo = downloadManager.getDownloadInfoByid(appData.getDid());
		
		callback = new DownloadRequestCallback(downloadInfo,appData);
		// The new callback is passed to removeCallback before anything registers it; only a later
		// click hands it to addCallback.
		this.listener.removeCallback(callback);
		//设置当前状态
		refreshState();
		
		DownloadButtonController controller = this;
		//设置按钮点击监听
		button.setOnClickListener(view->{
			controller.onButtonClick(view);
		});
		
		
		
		//设置进度多层点击
		giftProgress.setOnClickListener(view->{
			controller.onProgressClick(view);
		});
	}
		
	/**
	 * With no network the click is dropped without feedback; clicks on the gift progress skip this
	 * check.
	 */
	private void onButtonClick(View v){
	
		if(!NetworkChecker.isAvailable()){
			return;
		}
		
		notifyCallback();
	}
	
	private void onProgressClick(View v){
		notifyCallback();
	}
	
	/**
	 * Runs on every qualifying click, so repeated clicks hand the same callback instance to
	 * addCallback again.
	 */
	private void notifyCallback() {
		//检查是是否该通知上层
		if(listener != null && callback != null){
			this.listener.addCallback(callback);
		}
	}




	/**
	 * Non-static inner class so each download event can run the enclosing controller's
	 * refreshState and re-derive the label.
	 */
	public class DownloadRequestCallback extends RequestCallBack<File> {
		
		/**
		 * Stored here, but refreshButton works from the outer controller's downloadInfo and
		 * appData, not these copies.
		 */
		private DownloadInfo downloadInfo;
		private AppItemData appData;
		public DownloadRequestCallback(DownloadInfo download, AppItemData appData) {
			super();
			this.downloadInfo = download;
			this.appData = appData;
		}
		
		/**
		 * 刷新按钮状态
		 */
		public void refreshButton(){
			refreshState();
		}
		
		@Override
		public void onStart() {
			refreshButton();
		}
		
		@Override
		public void onLoading(long total, long current,boolean isUploading) {
			// Runs on every progress tick, so the label is re-derived as often as progress is
			// reported.
			LogUtils.i("下载中..............");
			refreshButton();
		}

		@Override
		public void onSuccess(ResponseInfo<File> response) {
			refreshButton();
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			refreshButton();
		}

		@Override
		public void onCancelled() {
			refreshButton();
		}


	}
	
	/**
	 * Label priority: an empty or "-1" link leaves the label unchanged; task states 6 and 5 come
	 * next; then an installed app by version; last, a missing app by download state.
	 */
	public void refreshState(){
		if(appData.getWlink().equals("-1") || appData.getWlink().equals("")){
			return ;
		}
		//获得当前的下载游戏信息
		downloadInfo = downloadManager.getDownloadInfoByid(appData.getDid());
		
		//判断是否为任务游戏
		if(appData.getTask() != null){
			if(taskInfo != null && taskInfo.getState() == 6){
				button.setText("打开");
				return;
				
			}else if(taskInfo != null && taskInfo.getState() == 5){
				// A play time of zero or less is treated as 1; e.g. playtime 0 calls
				// isRunOneMin(appkey, 1), and the label becomes "领取" only once that returns true.
				int playTime  = taskInfo.getPlaytime() <= 0 ? 1 : taskInfo.getPlaytime();
				if(!TaskDownloadDao.getInstance(context).isRunOneMin(appData.getAppkey(), playTime)){
					button.setText("继续体验");
				}else{
					button.setText("领取");
				}
				
			
				return;
			}
		}
		if (PackageUtils.checkApkExist(context,appData.getAppkey())) { 
			//先判断是否安装
			//APK已安装
			PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(context,appData.getAppkey());
			// If the installed package info cannot be read, the label is left as it was.
			if(info != null){
				if(info.versionCode < appData.getVersioncode()){
					//版本较低，提示可升级
					button.setText("更新");
					// The "更新" text can be replaced by the download state; e.g. a LOADING download
					// with a handler shows "暂停".
					updateButtonText(button, downloadInfo, appData,"更新");
				}else{
					if(appData.getTask() == null){
						//非任务游戏直接设置为已安装
						button.setText("打开");
						return;
					}
					
					// A task game with any other nonzero state shows "体验"; state 0 or a missing
					// record shows "打开".
					if( taskInfo != null  && taskInfo.getState() != 0){
						//属于任务游戏
						button.setText("体验");
					}else{
						button.setText("打开");
					}
				}
				
			}
		} else {
			// Not installed: the download state decides the label, with "下载" when no download
			// exists.
			updateButtonText(button, downloadInfo, appData, "下载");
			//去检查该游戏是否已经在下载了
		}
		
		
	}
	
	/**
	 * 根据下载管理器找到的下载信息设置按钮
	 * @param button	需要设置的按钮
	 * @param down		下载管理器根据唯一id找到的下载信息，如果没找到则为空 
	 * @param data		游戏信息
	 * @param title		按钮的默认标题文本
	 */
	private void updateButtonText(Button button,DownloadInfo down,AppItemData data,String title){
		//获得下载信息
		if(down == null){
			button.setText(title);
			return ;
		}
		
		// For STARTED and LOADING, a null handler shows the default title instead of a progress
		// label.
		HttpHandler.State state = down.getState();
		switch (state) {
		case WAITING:
			if(down.getHandler() != null){
				button.setText("等待");
			}else{
				button.setText("等待");
			}
			
			break;
		case STARTED:
			if(down.getHandler() == null){
				button.setText(title);
			}else{
				button.setText("准备");
			}
			break;
		case LOADING:
			if(down.getHandler() == null){
				button.setText(title);
			}else{
				button.setText("暂停");
			}
			break;
		case CANCELLED:
			// E.g. a title "Foo" is looked for as downloadDir + "Foo.apk"; the label is "继续" only
			// while that partial file exists.
			if(new File(downloadDir + data.getTitle() + ".apk").exists()){
				button.setText("继续");
			}else{
				button.setText(title);
			}
			break;
		case SUCCESS:
			if(new File(downloadDir + data.getTitle() + ".apk").exists()){
				button.setText("安装");
			}else{
				// A finished download whose file is gone is dropped from the manager, and a failed
				// removal is only printed; the default title is shown either way.
				try {
					downloadManager.removeDownload(down);
				} catch (DbException e) {
					e.printStackTrace();
				}
				button.setText(title);
			}
			break;
		case FAILURE:
			// FAILURE shows "继续" whether or not the file exists.
			button.setText("继续");
			break;
		// Any other state leaves the text set before the call, such as "更新".
		default:
			break;
		}
		
		
	}
	
	/**
	 * Implemented by the button's owner: addCallback is called on qualifying clicks,
	 * removeCallback once during construction.
	 */
	public interface ButtonUpdateListener{
		void removeCallback(DownloadRequestCallback callback);

		void addCallback(DownloadRequestCallback callback);
	}
}
