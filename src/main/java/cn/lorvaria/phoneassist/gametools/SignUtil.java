package cn.lorvaria.phoneassist.gametools;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a request's parameters with an app secret, the way cn.lorvaria.download.SignUtils checks
 * them: the secret joins the parameters under "appSecret", any "sign" entry is left out, and the
 * values are hashed in key order.
 */
public class SignUtil {

	public static String createSign(String appSecret, Map<String, String> params) {
		Map<String, String> signInfo = new HashMap<String, String>();
		signInfo.put("appSecret", appSecret);
		for (String key : params.keySet()) {
			if (!key.equals("sign")) {
				signInfo.put(key, params.get(key));
			}
		}
		return cn.lorvaria.download.SignUtils.computeSign(signInfo);
	}
}
