package cn.lorvaria.download;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SignUtils { 

	/**
	 * 认证sign是否正确（使用MD5算法）
	 * 
	 * @param appSecret
	 * @param paramters
	 * @return sign是否正确
	 */
	public static boolean verifySign(String appSecret,
			Map<String, String> paramters) {
		// The signed map includes appSecret and every parameter except sign itself and an appSecret
		// sent with them, which would replace the real one.
		Map<String, String> signInfo = new HashMap<String, String>();
		
		signInfo.put("appSecret", appSecret);
		for (String key : paramters.keySet()) {
			if (!key.equals("sign") && !key.equals("appSecret")) {
				signInfo.put(key, paramters.get(key));
			}
		}

		String signed = computeSign(signInfo);

		// Returns false when sign is missing, because the computed hash is never null.
		return signed.equals(paramters.get("sign"));
	}

	/**
	 * toHexString
	 * 
	 * @param b
	 * @return String
	 */
	private static String toHexString(final byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				// Pads bytes below 0x10, e.g. 0x0a becomes "0a", so every byte gives two lowercase
				// hex characters.
				if (((int) b[i] & 0xff) < 0x10) {
					sb.append("0");
				}
				sb.append(Long.toString((int) b[i] & 0xff, 16));
			}
		}
		return sb.toString();
	}

	/**
	 * 计算签名（使用MD5算法）
	 * 
	 * @param info
	 *            参与签名的参数
	 * @return 签名
	 */
	public static String computeSign(Map<String, String> info) {
		// Values are joined in ascending key order with no separator, and keys are not hashed,
		// e.g. {b=2, a=1} hashes "12"; a null value adds "null".
		List<String> keys = new ArrayList<String>(info.keySet());
		Collections.sort(keys);

		String forEncry = "";
		for (String k : keys) {
			forEncry+=info.get(k);
		}
		try {
			return toHexString(md5((forEncry).getBytes(Charset
					.forName("utf-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			// The checked exception from the digest is rethrown unchecked, so callers get no
			// status value.
			throw new RuntimeException("md5 error");
		}
	}

	/**
	 * md5(byte[] bytes)
	 * 
	 * @param sign
	 * @return byte[]
	 * @throws Exception
	 */
	private static byte[] md5(byte[] sign) throws Exception {

		MessageDigest m = MessageDigest.getInstance("MD5");
		m.update(sign);
		return m.digest();
	}

	public static void main(String[] args) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("appKey", "key");
		info.put("appSecret", "secret");
		info.put("date", new Date().getTime() + "");
		
		info.put("sign", computeSign(info));

		System.out.println(SignUtils.verifySign("secret", info));
	}
}
