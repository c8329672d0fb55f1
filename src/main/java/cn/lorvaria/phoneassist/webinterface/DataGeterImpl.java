package cn.lorvaria.phoneassist.webinterface;

import android.content.Context;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.StreamUtil;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads the server's data on the calling thread (the callers start a thread for it) and hands it
 * to the GetDataBackcall.
 */
public class DataGeterImpl {

	/**
	 * The game list for the given parameters: backcall gets an Object[] whose element 0 is the
	 * List of AppListItemData; a failed request or an unreadable answer goes to errorBackcall.
	 */
	public void getListData(String[][] nameListValueList, GetDataBackcall getDataBackcall, Context context) {
		try {
			InputStream in = HttpUtils.openStream(NetAddress.getListGame(nameListValueList), context);
			if (in == null) {
				getDataBackcall.errorBackcall(null);
				return;
			}
			JSONObject json = new JSONObject(new String(StreamUtil.readBytes(in), "UTF-8"));
			in.close();
			List<AppListItemData> list = NetAddress.getAppList(json, context);
			getDataBackcall.backcall(new Object[] { list });
		} catch (Exception e) {
			LogUtil.logException(e);
			getDataBackcall.errorBackcall(e);
		}
	}
}
