/*
 * Keeps the in-memory list of download records and copies each change into the DbUtils store,
 * starting every transfer through one shared HttpUtils. Records are read back once at
 * construction, with unfinished states turned to CANCELLED. After that, add, resume, stop and
 * remove change both the list and the store. Each start wraps the page's callback in a
 * DelegatingCallBack, which writes state and progress to the record before passing the event on.
 * Changes to the list synchronize on the list itself, and lookups iterate over copies from
 * snapshot(). The same store also holds favourite games as AppItemData rows matched by did.
 */
package cn.lorvaria.download;

import android.content.Context;

import cn.lorvaria.phoneassist.common.AppItemData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：下载队列（每个游戏的did一条），进度、暂停(stop)、继续(resume)、删除，以及收藏的游戏。
 * 下载记录保存在ContentDB.DNNAME库中，重启后由新的管理器读回；上次运行中未结束的下载读回后为CANCELLED（已暂停）。
 * 通过DownloadService.getDownloadManager获得唯一的实例。
 */
public class DownloadManager {

	/**
	 * DownloadService compares this with the caller's application context to decide whether to
	 * build a new manager.
	 */
	private final Context context;
	private final DbUtils db;
	private final HttpUtils httpUtils = new HttpUtils();
	/**
	 * Used as the lock for every change. Iteration goes through snapshot() copies, so callbacks on
	 * other threads can add or remove records during a lookup.
	 */
	private final List<DownloadInfo> downloadInfoList;

	DownloadManager(Context context) {
		this.context = context;
		db = DbUtils.create(context, ContentDB.DNNAME);
		List<DownloadInfo> list;
		try {
			list = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
			list = new ArrayList<DownloadInfo>();
		}
		// No transfer outlives the process, so any state that means running, or no state at all,
		// becomes CANCELLED, which reads as paused. The change is only in memory; the row keeps
		// its old state until a later save.
		for (DownloadInfo info : list) {
			HttpHandler.State state = info.getState();
			if (state == null || state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
					|| state == HttpHandler.State.LOADING) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
		downloadInfoList = list;
	}

	Context getContext() {
		return context;
	}

	/**
	 * 新建下载并开始；同一did已有的下载记录先被删除（文件不动）。
	 * @param fileName	游戏标题
	 * @param target	apk保存路径
	 * @param autoResume	目标文件存在时从已下载的部分继续
	 * @param autoRename	完成后按服务器给的文件名重命名
	 * @param callback	下载事件的回调，可为null
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback, int did, AppItemData app) throws DbException {
		// Removing the old record cancels its handler and deletes its row before the new row is
		// written.
		DownloadInfo old = getDownloadInfoByid(did);
		if (old != null) {
			removeDownload(old);
		}
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileName(fileName);
		info.setFileSavePath(target);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		info.setDid(did);
		if (app != null) {
			info.setAppid(app.getId());
			info.setAppkey(app.getAppkey());
			info.setVersionCode(app.getVersioncode());
			info.setIcon(app.getIcon());
			info.setTypename(app.getTypename());
			info.setZq(app.getZq());
			info.setRank(app.getRank());
			info.setSize(app.getSize());
			info.setImgUrl(app.getImgurls());
		}
		// The row is saved and the record added to the list before start().
		// DelegatingCallBack.save only writes records it can find in the list.
		info.setState(HttpHandler.State.WAITING);
		db.saveBindingId(info);
		synchronized (downloadInfoList) {
			downloadInfoList.add(info);
		}
		start(info, callback);
	}

	/**
	 * 继续一条已暂停或失败的下载（目标文件存在时接着下载）；正在进行的下载先被停止再重新开始。
	 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// A copy of a record read from the store elsewhere maps to the list's instance, so the
		// live handler is the one cancelled.
		DownloadInfo info = managed(downloadInfo);
		HttpHandler<File> handler = info.getHandler();
		if (handler != null) {
			// Once start() replaces the handler, events still arriving from the cancelled transfer
			// fail record() and leave this record alone.
			handler.cancel();
		}
		info.setState(HttpHandler.State.WAITING);
		db.saveOrUpdate(info);
		start(info, callback);
	}

	/**
	 * 暂停下载：进行中或等待中的下载变为CANCELLED，已结束的不变。
	 */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		DownloadInfo info = managed(downloadInfo);
		HttpHandler<File> handler = info.getHandler();
		if (handler != null) {
			// After cancel the record takes the handler's own state, so a finished SUCCESS or
			// FAILURE stays as it is.
			if (isRunning(handler.getState())) {
				handler.cancel();
			}
			info.setState(handler.getState());
		} else if (isRunning(info.getState())) {
			info.setState(HttpHandler.State.CANCELLED);
		}
		// The caller may hold a different instance than the managed one, so its state is updated
		// too.
		downloadInfo.setState(info.getState());
		db.saveOrUpdate(info);
	}

	/**
	 * 停止并删除下载记录；已下载的文件不删除。
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		// Uses find, not managed: a record not in the list is not added, but its row is deleted
		// anyway.
		DownloadInfo info = find(downloadInfo);
		if (info != null) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				handler.cancel();
			}
			synchronized (downloadInfoList) {
				downloadInfoList.remove(info);
			}
		}
		db.delete(downloadInfo);
	}

	/**
	 * 保存所有下载的当前状态和进度。
	 */
	public void backupDownloadInfoList() throws DbException {
		// Records with a live handler take its state. The others keep their state, and every
		// record saves its last recorded progress.
		for (DownloadInfo info : snapshot()) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
			db.saveOrUpdate(info);
		}
	}

	/**
	 * @param did	游戏的下载id
	 * @return	该游戏的下载记录，没有则为null
	 */
	public DownloadInfo getDownloadInfoByid(int did) {
		// Returns the first match, and addNewDownload keeps at most one record per did.
		for (DownloadInfo info : snapshot()) {
			if (info.getDid() == did) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 未完成（状态不是SUCCESS）的下载。
	 */
	public List<DownloadInfo> getDowningList() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : snapshot()) {
			// FAILURE, CANCELLED and null states all count as unfinished.
			if (info.getState() != HttpHandler.State.SUCCESS) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * 收藏的游戏，按收藏的先后；读取失败时为空列表。
	 */
	public List<AppItemData> getAlllistdata() {
		try {
			return db.findAll(AppItemData.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
			return new ArrayList<AppItemData>();
		}
	}

	/**
	 * 游戏（按did）是否已收藏。
	 */
	public boolean isSave(AppItemData app) throws DbException {
		// Looks the game up by the did column, not by the row id.
		return db.findFirst(Selector.from(AppItemData.class).where("did", "=", app.getDid())) != null;
	}

	public void saveAppdata(AppItemData app) throws DbException {
		db.save(app);
	}

	public void removeAppdata(AppItemData app) throws DbException {
		// Deletes every row with this did, duplicates included.
		db.delete(AppItemData.class, WhereBuilder.b("did", "=", app.getDid()));
	}

	/**
	 * Each start creates a new DelegatingCallBack and a new handler, and the new handler replaces
	 * the record's old one.
	 */
	private void start(DownloadInfo info, RequestCallBack<File> callback) {
		DelegatingCallBack delegating = new DelegatingCallBack(info, callback);
		HttpHandler<File> handler = httpUtils.download(info.getDownloadUrl(), info.getFileSavePath(),
				info.isAutoResume(), info.isAutoRename(), delegating);
		info.setHandler(handler);
		info.setState(handler.getState());
	}

	private static boolean isRunning(HttpHandler.State state) {
		// Only these three states count as running; SUCCESS, FAILURE, CANCELLED and null do not.
		return state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
				|| state == HttpHandler.State.LOADING;
	}

	private List<DownloadInfo> snapshot() {
		synchronized (downloadInfoList) {
			// The copy is taken under the lock, so callers can iterate without holding it.
			return new ArrayList<DownloadInfo>(downloadInfoList);
		}
	}

	/** The managed record with the same id (the list holds each once), or null. */
	private DownloadInfo find(DownloadInfo downloadInfo) {
		for (DownloadInfo info : snapshot()) {
			if (info == downloadInfo || info.getId() == downloadInfo.getId()) {
				return info;
			}
		}
		return null;
	}

	/** The managed record with the same id; a record read elsewhere from the store joins the list. */
	private DownloadInfo managed(DownloadInfo downloadInfo) {
		// Lookup and add run under one lock, so two callers can't both add the same record. The
		// lock is reentrant, so snapshot() inside find() can take it again.
		synchronized (downloadInfoList) {
			DownloadInfo info = find(downloadInfo);
			if (info == null) {
				downloadInfoList.add(downloadInfo);
				info = downloadInfo;
			}
			return info;
		}
	}

	/**
	 * 下载器实际持有的回调：先把事件记入下载记录（状态、进度，并保存），再转给页面设置的回调(callBack)。
	 * 页面可用setCallBack换成自己的回调；userTag也转给该回调。
	 * 被新的下载取代后，旧下载的事件不再改动记录。
	 */
	public class DelegatingCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> callBack;

		DelegatingCallBack(DownloadInfo downloadInfo, RequestCallBack<File> callBack) {
			this.downloadInfo = downloadInfo;
			this.callBack = callBack;
		}

		public RequestCallBack<File> getCallBack() {
			return callBack;
		}

		/**
		 * The new callback receives the tag already set, so a page that swaps in its own callback
		 * keeps the tag.
		 */
		public void setCallBack(RequestCallBack<File> callBack) {
			this.callBack = callBack;
			if (callBack != null) {
				callBack.setUserTag(userTag);
			}
		}

		@Override
		public Object getUserTag() {
			// When an inner callback exists, its tag is the answer, because that callback may have
			// been re-tagged directly.
			return callBack == null ? userTag : callBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			this.userTag = userTag;
			if (callBack != null) {
				callBack.setUserTag(userTag);
			}
		}

		@Override
		public void onWait() {
			if (record()) {
				save();
			}
			if (callBack != null) {
				callBack.onWait();
			}
		}

		@Override
		public void onStart() {
			if (record()) {
				save();
			}
			if (callBack != null) {
				callBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Each progress event updates the byte counters and writes the row once. For example,
			// total 1000 and current 300 save fileLength 1000 and progress 300.
			if (record()) {
				downloadInfo.setFileLength(total);
				downloadInfo.setProgress(current);
				save();
			}
			if (callBack != null) {
				callBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (record()) {
				save();
			}
			if (callBack != null) {
				callBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (record()) {
				save();
			}
			if (callBack != null) {
				callBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (record()) {
				save();
			}
			if (callBack != null) {
				callBack.onCancelled();
			}
		}

		/** Takes the handler's state into the record, unless a newer download has replaced this one. */
		private boolean record() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			// A newer start() installs a handler holding a different DelegatingCallBack, and from
			// then on this one stops changing the record.
			if (handler == null || handler.getRequestCallBack() != this) {
				return false;
			}
			downloadInfo.setState(handler.getState());
			return true;
		}

		private void save() {
			try {
				// A removed record is not in the list, so a late event cannot write its deleted
				// row back.
				if (find(downloadInfo) != null) {
					db.saveOrUpdate(downloadInfo);
				}
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
