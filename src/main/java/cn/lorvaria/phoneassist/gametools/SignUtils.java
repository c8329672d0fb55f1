package cn.lorvaria.phoneassist.gametools;

import java.util.Collections;

/**
 * Signs the requests to the app's servers. A request carries a time (seconds) and a key
 * "gamedogkey" = sign(sign(key) + time), where sign is the lowercase MD5 hex of the text.
 * The hashing is cn.lorvaria.download.SignUtils' MD5 signer.
 */
public class SignUtils {

	/*
	 * The keys shared with the servers are not part of the recovered sources; these values
	 * stand in for them.
	 */
	/** Key of the market, gift and user-info requests. */
	public static final String SIGN_KEY = "lorvaria_sign_key";
	/** Key of the pass (account) requests. */
	public static final String passKey = "lorvaria_pass_key";
	private static final String CARD_KEY = "lorvaria_card_key";
	private static final String CARD_SALT = "lorvaria_card_salt";
	/** Id that the signed gift and task requests send as "signid". */
	private static final String SIGN_ID = "1";

	/**
	 * Time in seconds taken once when the class loads. Requests that use it send the same value
	 * as their time parameter, so the key and the time always belong together.
	 */
	public static final long SERVER_TIME = System.currentTimeMillis() / 1000;

	/**
	 * Lowercase 32-character MD5 hex of the UTF-8 text, e.g. sign("abc") =
	 * "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String sign(String text) {
		// A one-entry map hashes just its value.
		return cn.lorvaria.download.SignUtils.computeSign(Collections.singletonMap("text", text));
	}

	public static String getCardKey() {
		return CARD_KEY;
	}

	public static String getCardSalt() {
		return CARD_SALT;
	}

	public static String getSignId() {
		return SIGN_ID;
	}

	/**
	 * Seconds that the servers' clock runs ahead of this device's; the signed times use the
	 * device's clock as it is.
	 */
	public static long timeOffset = 0;
}
