/*
 * Keeps the local record of one task game: the full constructor sets every field but id, and
 * afterwards only state and time change, through their setters, as the game moves through its
 * states and its running time grows.
 */
package cn.lorvaria.phoneassist.common;

/**
 * 任务游戏的本地记录，由DbUtils保存（表由字段生成，id为自增主键）。
 * state: 0 未下载, 1 下载中, 3 下载完成, 4 已安装, 5 体验中, 6 已领取；time为累计运行毫秒数，playtime为要求体验的分钟数。
 */
public class TaskDownloadInfo {
	/**
	 * Left at 0 by both constructors, so the auto-increment key is assigned when the row is saved.
	 */
	private int id;
	private int appid;
	private int taskid;
	private String taskkey;
	private int state;
	private String appkey;
	private String title;
	/**
	 * time and playtime use different units, so comparing them needs a conversion: playtime 3
	 * minutes equals 180000 ms of time.
	 */
	private long time;
	private int playtime;

	public TaskDownloadInfo() {
	}

	public TaskDownloadInfo(int appid, int taskid, String taskkey, int state, String appkey, String title,
			long time, int playtime) {
		this.appid = appid;
		this.taskid = taskid;
		this.taskkey = taskkey;
		this.state = state;
		this.appkey = appkey;
		this.title = title;
		this.time = time;
		this.playtime = playtime;
	}

	public int getTaskid() {
		return taskid;
	}

	public String getTaskkey() {
		return taskkey;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAppkey() {
		return appkey;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPlaytime() {
		return playtime;
	}
}
