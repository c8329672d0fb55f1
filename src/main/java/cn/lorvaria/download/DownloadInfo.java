/*
 * Plain bean for one download record. It holds the game's identity and listing data, where the
 * file goes and where it comes from, byte counters and the xUtils HttpHandler state.
 * DownloadManager creates it, stores it through DbUtils, and updates state, progress and
 * fileLength from the download callbacks. The handler field is set only while a transfer started
 * in this process exists.
 */
package cn.lorvaria.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一条下载记录，由DownloadManager管理并通过DbUtils保存；handler只在本次运行中有效，不保存。
 * did是游戏的下载id，用于查找；fileName为游戏标题，apk保存为下载目录下的 fileName + ".apk"。
 */
public class DownloadInfo {
	/**
	 * Store key, with no setter here. saveBindingId writes the generated value back, and
	 * DownloadManager.find matches records by it.
	 */
	private long id;
	/**
	 * addNewDownload removes any earlier record with the same did first, so the list keeps at most
	 * one record per did.
	 */
	private int did;
	/**
	 * This field and the ones down to imgUrl are copied from the AppItemData given to
	 * addNewDownload. With a null app they keep their defaults, 0 or null.
	 */
	private int appid;
	private String appkey;
	private int versionCode;
	private String fileName;
	private String fileSavePath;
	private String downloadUrl;
	private String icon;
	private String typename;
	private String zq;
	private int rank;
	private float size;
	private transient String[] imgUrl;
	/**
	 * Bytes received so far, taken from onLoading's current value, while fileLength takes its
	 * total. For example, progress 512000 with fileLength 1024000 is half done.
	 */
	private long progress;
	private long fileLength;
	/**
	 * Null on a new bean. When the manager reads records back, it turns null, WAITING, STARTED and
	 * LOADING into CANCELLED.
	 */
	private HttpHandler.State state;
	/**
	 * Passed unchanged to HttpUtils.download on every start and resume of this record.
	 */
	private boolean autoResume;
	private boolean autoRename;
	private int position;
	/**
	 * Replaced on each start. DelegatingCallBack compares this handler's callback with itself to
	 * tell whether its events still belong to the current transfer.
	 */
	private transient HttpHandler<File> handler;

	public DownloadInfo() {
	}

	public long getId() {
		return id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public String[] getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String[] imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}
}
