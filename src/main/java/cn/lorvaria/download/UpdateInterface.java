/*
 * Callback that hands a list of AppItemData to its implementer.
 */
package cn.lorvaria.download;

import cn.lorvaria.phoneassist.common.AppItemData;

import java.util.List;

public interface UpdateInterface {
	public void getUpdate(List<AppItemData> list);
}
