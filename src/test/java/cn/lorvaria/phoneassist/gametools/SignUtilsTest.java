package cn.lorvaria.phoneassist.gametools;

import static org.junit.Assert.assertEquals;

import cn.lorvaria.phoneassist.common.NetAddress;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The key the app puts on its requests: gamedogkey = md5(md5(key) + time), as lowercase hex. */
public class SignUtilsTest {

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void userInfoRequestCarriesTheKeyForItsTime() throws Exception {
		String url = NetAddress.getUserInfo("15");
		String time = url.substring(url.indexOf("&time=") + 6);
		String key = url.substring(url.indexOf("gamedogkey=") + 11, url.indexOf("&time="));
		assertEquals(md5(md5(SignUtils.SIGN_KEY) + time), key);
	}

	@Test
	public void digestKeepsLeadingZerosAndHashesUtf8() throws Exception {
		// md5("168") starts with the byte 0x00, which must still give two hex digits.
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", SignUtils.sign("168"));
		assertEquals(md5("礼包"), SignUtils.sign("礼包"));
	}
}
