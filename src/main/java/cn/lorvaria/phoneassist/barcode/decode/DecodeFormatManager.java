/*
 * Groups the barcode formats into fixed lists: nine one-dimensional formats, QR Code, and Data
 * Matrix.
 */
package cn.lorvaria.phoneassist.barcode.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;

/**
 * The barcode formats that the scanner looks for when none are given.
 */
final class DecodeFormatManager {
	/**
	 * Arrays.asList gives fixed-size lists; adding or removing elements throws.
	 */
	static final Collection<BarcodeFormat> ONE_D_FORMATS = Arrays.asList(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39,
			BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
	static final Collection<BarcodeFormat> QR_CODE_FORMATS = Arrays.asList(BarcodeFormat.QR_CODE);
	static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Arrays.asList(BarcodeFormat.DATA_MATRIX);

	private DecodeFormatManager() {
	}
}
