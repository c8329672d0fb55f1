package cn.lorvaria.phoneassist.common;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One section of the home list: type 1 (featured games) and 3 (download ranking) carry games,
 * type 2 carries tasks. The type picks the section's layout in FragmentGameMainAdapter.
 */
public class FragmentMainData implements MultiItemEntity {
	private int type;
	private List<AppItemData> list;
	private List<TaskData> taskData;

	public FragmentMainData(int type, List<AppItemData> list, List<TaskData> taskData) {
		this.type = type;
		this.list = list;
		this.taskData = taskData;
	}

	@Override
	public int getItemType() {
		return type;
	}

	public List<AppItemData> getList() {
		return list;
	}

	public List<TaskData> getTaskData() {
		return taskData;
	}
}
