package cn.lorvaria.phoneassist.gametools;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes the card number that the H5 gift claim answers with: Base64 of the number's UTF-8 text.
 * Input that is not such text throws, and the callers then keep the number as it came.
 */
public class CardNumberDecoder {

	public String decode(String number) throws CharacterCodingException {
		byte[] bytes = Base64.decode(number, Base64.DEFAULT);
		return Charset.forName("UTF-8").newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(bytes)).toString();
	}
}
