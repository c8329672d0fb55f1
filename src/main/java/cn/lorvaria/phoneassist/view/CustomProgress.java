/*
 * Draws a progress bar with a centered label showing the percentage of max reached and the current
 * size in megabytes. setCurrentSize stores a byte count and invalidates, and each onDraw rebuilds
 * the label from getProgress() and that count before painting it.
 */
package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.R;

import java.math.BigDecimal;

public class CustomProgress extends ProgressBar {

	double currentSize, totalSize;
	Paint paint;
	String text;
	private double fileSize;

	public CustomProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public CustomProgress(Context context) {
		super(context);
		initPaint();
	}

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * The label is rebuilt on every draw. Subtracting the text bounds' center from the view's
	 * center centers the glyph box, because the bounds are measured from the baseline origin that
	 * drawText uses.
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateText();
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, paint);

	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		float textSize = getResources().getDimension(R.dimen.customsize);
		paint.setTextSize(textSize);
	}

	private void updateText() {
		setText(getProgress());
	}

	private void setText(int percent) {
		// This is integer math, and getMax() must be nonzero. Progress 50 of max 200 gives
		// 50*100/200 = 25, and 3145728 bytes gives 3.0, so the label reads 25%(3.0M).
		int progressNum = percent * 100 / getMax();
		double dsize = new BigDecimal(
				Double.valueOf(currentSize) / 1024 / 1024).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		text = String.valueOf(progressNum) + "%" + "(" + dsize + "M)";
	}

	public void setsize(double totalSize) {
		this.totalSize = totalSize;
	}

	public void setCurrentSize(double currentSize) {
		this.currentSize = currentSize;
		invalidate();
	}

	public void setFileSize(double f){
		this.fileSize=f;
		invalidate();
	}
}
