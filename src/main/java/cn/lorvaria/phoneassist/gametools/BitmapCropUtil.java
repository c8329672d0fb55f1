package cn.lorvaria.phoneassist.gametools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BitmapCropUtil {

	/**
	 * Scale factors from this value up to 1.0 are not applied, so the source
	 * is only cropped and not resampled.
	 */
	private static final float MIN_SOURCE_EXTENT = 0.9f;

	/**
	 * Used by {@link #transformAndCrop(Matrix, Bitmap, int, int, int)}. If not
	 * set and the source is smaller than the target in either direction, the
	 * source is centered on a new transparent bitmap of the target size
	 * instead of being scaled.
	 */
	private static final int FLAG_NO_PAD = 1;

	/**
	 * Used by {@link #transformAndCrop(Matrix, Bitmap, int, int, int)}. If set,
	 * this causes the source bitmap to be recycled as soon as possible, to
	 * reduce memory usage.
	 */
	public static final int FLAG_RECYCLE_SOURCE = 2;

	/** Used by {@link #transformAndCrop(Matrix, Bitmap, int, int, int)}. */
	private static final int FLAG_NONE = 0;
	/**
	 * Scales the source Bitmap, keeping its aspect ratio, and crops it to the
	 * requested width and height. Returns null if the source is null.
	 */
	public static Bitmap scaleAndCrop(Bitmap source, int maxWidth, int maxHeight) {
		return scaleAndCropWithFlags(source, maxWidth, maxHeight, FLAG_NONE);
	}

	/**
	 * Scales the source Bitmap, keeping its aspect ratio, and crops it to the
	 * requested width and height. Returns null if the source is null. <br>
	 * <br>
	 * Flags are logically ORed. The following are accepted:
	 * <ul>
	 * <li> {@link #FLAG_RECYCLE_SOURCE}:
	 * Calls recycle() on the source bitmap as soon as possible to reduce
	 * memory duplication.
	 * </ul>
	 */
	private static Bitmap scaleAndCropWithFlags(Bitmap source, int maxWidth,
			int maxHeight, int flags) {
		if (source == null) {
			return null;
		}

		float scale;
		if (source.getWidth() < source.getHeight()) {
			// source image is taller than wide, calculate zoom so we fill
			// the width.
			scale = (float) maxWidth / source.getWidth();
		} else {
			// source image is wider than tall (or square), calculate zoom so
			// we fill the height.
			scale = (float) maxHeight / source.getHeight();
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// FLAG_NO_PAD is always added, so a source smaller than the target is scaled up instead of
		// padded.
		return transformAndCrop(matrix, source, maxWidth, maxHeight, flags
				| FLAG_NO_PAD);
	}

	/**
	 * Scales and crops the source bitmap to the view resolution. Optionally,
	 * it can recycle the source bitmap to reduce the memory duplication.
	 * <p>
	 * If FLAG_NO_PAD is not set and the source is smaller than
	 * viewWidth/viewHeight in either direction, the centered part of the
	 * source is drawn onto a new transparent bitmap of the view size.
	 * <p>
	 * Otherwise the source is scaled so that it covers the view area, unless
	 * the scale factor lies between MIN_SOURCE_EXTENT and 1.0, and the
	 * centered viewWidth x viewHeight part is returned.
	 * 
	 * @param matrix
	 *            The matrix that receives the computed scale.
	 * @param source
	 *            The source bitmap to apply transformations to.
	 * @param viewWidth
	 *            The width to scale to.
	 * @param viewHeight
	 *            The height to scale to.
	 * @param flags
	 *            Logically OR-ed integer combination of flags
	 *            FLAG_RECYCLE_SOURCE or FLAG_NO_PAD.
	 * @return A new bitmap with the required transformation applied.
	 */
	private static Bitmap transformAndCrop(Matrix matrix, Bitmap source,
			int viewWidth, int viewHeight, int flags) {
		final boolean RECYCLE_INPUT = (flags & FLAG_RECYCLE_SOURCE) != 0;
		final boolean NO_PAD = (flags & FLAG_NO_PAD) != 0;

		Matrix m = matrix;
		Bitmap startBitmap = source;

		int xTrim = source.getWidth() - viewWidth;
		int yTrim = source.getHeight() - viewHeight;
		// Padding example: a 100x50 source into 80x80 gives xTrim 20 and yTrim -30, so src is
		// (10,0)-(90,50) and is drawn at (0,15)-(80,65).
		if (!NO_PAD && (xTrim < 0 || yTrim < 0)) {
			// source is smaller than the view: center it on a transparent
			// bitmap of the view size
			Bitmap padded = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(padded);
			int srcLeft = Math.max(0, xTrim / 2);
			int srcTop = Math.max(0, yTrim / 2);
			Rect src = new Rect(srcLeft, srcTop,
					Math.min(viewWidth, source.getWidth()) + srcLeft,
					Math.min(viewHeight, source.getHeight()) + srcTop);
			int dstX = (viewWidth - src.width()) / 2;
			int dstY = (viewHeight - src.height()) / 2;
			canvas.drawBitmap(source, src, new Rect(dstX, dstY, viewWidth
					- dstX, viewHeight - dstY), null);
			if (RECYCLE_INPUT) {
				source.recycle();
			}
			return padded;
		}

		float xExtent = (float) source.getWidth();
		float yExtent = (float) source.getHeight();
		// The side with the relatively larger aspect is cropped and the other side is fitted
		// exactly. Example: 400x200 into 100x100 gives s = 0.25, a 200x100 bitmap, then a crop
		// starting at x = 50.
		if (xExtent / yExtent > (float) viewWidth / (float) viewHeight) {
			// extend in the X axis
			float s = (float) viewHeight / yExtent;
			// A scale in [MIN_SOURCE_EXTENT, 1.0] is skipped. A source up to about 11% larger than
			// the view is then cropped at full size rather than resampled.
			if (s < MIN_SOURCE_EXTENT || s > 1.0f) {
				m.setScale(s, s);
			} else {
				m = null;
			}
		} else {
			// extend in the Y axis
			float s = (float) viewWidth / xExtent;
			if (s < MIN_SOURCE_EXTENT || s > 1.0f) {
				m.setScale(s, s);
			} else {
				m = null;
			}
		}
		if (m != null) {
			startBitmap = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), m, true);
		}

		// Without a new scaled bitmap, startBitmap is still the source, and it must stay alive for
		// the crop below.
		if (RECYCLE_INPUT && (startBitmap != source)) {
			source.recycle();
		}

		int width = viewWidth;
		int height = viewHeight;
		// These are centered crop offsets, clamped to 0 so that a side no larger than the view
		// starts at its edge.
		xTrim = Math.max(0, startBitmap.getWidth() - width);
		yTrim = Math.max(0, startBitmap.getHeight() - height);

		Bitmap result = Bitmap.createBitmap(startBitmap, xTrim / 2, yTrim / 2,
				width, height);
		// createBitmap may return startBitmap itself, which must not be recycled then. A scaled
		// intermediate is always freed; the caller's source is freed only with
		// FLAG_RECYCLE_SOURCE.
		if ((result != startBitmap) && (RECYCLE_INPUT || (startBitmap != source))) {
			startBitmap.recycle();
		}
		return result;
	}
}
