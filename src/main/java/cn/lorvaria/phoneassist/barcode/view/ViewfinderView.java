/*
 * The decode thread adds found points and triggers a redraw with postInvalidate. The main thread
 * clears them with drawViewfinder. The point list is guarded by the view's own lock on both paths
 * and while drawing.
 */
package cn.lorvaria.phoneassist.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: the frame to hold the code in, and the points that the decoder
 * has found so far.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private List<ResultPoint> points = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6);
	}

	public void drawViewfinder() {
		synchronized (this) {
			// Replacing the list under the lock, rather than clearing it, leaves no half-cleared
			// list for the decode thread to add to.
			points = new ArrayList<ResultPoint>();
		}
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			points.add(point);
		}
		// postInvalidate, because this is called off the main thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame is a centred square two thirds of the shorter side: for 1080×1920, side 720,
		// left 180, top 600.
		int side = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF00C853);
		canvas.drawRect(left, top, left + side, top + side, paint);
		paint.setColor(0xFFFFD600);
		synchronized (this) {
			for (ResultPoint point : points) {
				canvas.drawPoint(point.getX(), point.getY(), paint);
			}
		}
	}
}
