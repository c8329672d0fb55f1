package cn.lorvaria.phoneassist.webinterface;

import android.content.Context;

import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Calls to the server. Each call blocks on the network, so callers run it off the main thread;
 * the answer goes to the GetDataBackcall.
 */
public class DataGeterImpl {

	/**
	 * Reports the app's channel to the statistics server with the given name/value pairs. The
	 * answer body, as text, goes to backcall; a failure goes to errorBackcall.
	 */
	public void sendChannel(String[][] params, GetDataBackcall backcall, Context context) {
		String url = DataTypeMap.NetHeadURL.NEW_TONGJI + "source=8";
		for (String[] param : params) {
			url += "&" + param[0] + "=" + param[1];
		}
		InputStream is = null;
		try {
			is = HttpUtils.openStream(url, context);
			if (is == null) {
				backcall.errorBackcall(null);
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			backcall.backcall(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			LogUtil.logException(e);
			backcall.errorBackcall(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}
	}
}
