/*
 * Holds one task from the task list as Gson fills it, read only through getters; any key missing
 * from the JSON leaves its field at 0 or null, so appinfo, the task's games, can be null rather
 * than empty.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;
import java.util.List;

/**
 * 任务列表中的一项（任务接口返回的 JSON，由 Gson 填充），appinfo 为任务对应的游戏。
 */
public class TaskData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int taskid;
	private String taskkey;
	private int bonus;
	private int playtime;
	private String prize;
	private String description;
	private String icon;
	private List<AppItemData> appinfo;

	public int getTaskid() {
		return taskid;
	}

	public String getTaskkey() {
		return taskkey;
	}

	public int getBonus() {
		return bonus;
	}

	public int getPlaytime() {
		return playtime;
	}

	public String getPrize() {
		return prize;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public List<AppItemData> getAppinfo() {
		return appinfo;
	}
}
