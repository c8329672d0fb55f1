/*
 * Wraps zxing core's PlanarYUVLuminanceSource for the row and matrix reads, and renders the
 * cropped luminance as an opaque grey ARGB bitmap.
 */
package cn.lorvaria.phoneassist.barcode.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A camera frame's luminance for zxing (core's PlanarYUVLuminanceSource does the reading), and
 * the cropped area as a grey bitmap.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {
	private final com.google.zxing.PlanarYUVLuminanceSource source;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		super(width, height);
		// The final false asks zxing not to mirror the frame horizontally.
		source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left,
				top, width, height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}

	public Bitmap renderCroppedGreyscaleBitmap() {
		int width = getWidth();
		int height = getHeight();
		byte[] matrix = getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// Masking makes the signed byte unsigned: -128 becomes 128.
			int grey = matrix[i] & 0xff;
			// Multiplying by 0x010101 copies the grey level into red, green and blue under full
			// alpha: 0x80 gives 0xFF808080.
			pixels[i] = 0xFF000000 | (grey * 0x00010101);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
