/*
 * Single-method callback interface that receives a list of AppItemData items.
 */
package cn.lorvaria.download;

import cn.lorvaria.phoneassist.common.AppItemData;

import java.util.List;

public interface UpdateCallback {
	//用于获得当前提供更新的游戏列表
	void getUpdate(List<AppItemData> list);
}
