package cn.lorvaria.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The parameter sign: md5 of the values in key order, the app secret taking part but never sent. */
public class SignUtilsTest {

	@Test
	public void signHashesTheValuesInKeyOrder() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("b", "2");
		info.put("a", "1");
		// md5("12")
		assertEquals("c20ad4d76fe97759aa27a0c99bff6710", SignUtils.computeSign(info));
	}

	@Test
	public void verifyAcceptsOnlyTheSignOfTheSameParametersAndSecret() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", "key");
		params.put("date", "1700000000");
		assertFalse(SignUtils.verifySign("secret", params));

		// appKey, appSecret, date in order: md5("keysecret1700000000")
		params.put("sign", "7aabd71b55c81890b0fbc6f1dc480ee8");
		assertTrue(SignUtils.verifySign("secret", params));
		assertFalse(SignUtils.verifySign("other", params));
		params.put("date", "1700000001");
		assertFalse(SignUtils.verifySign("secret", params));
	}
}
