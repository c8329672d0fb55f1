/*
 * A ProgressBar that draws a centred label over itself, showing the percentage and the megabytes
 * done. The label is rebuilt on every onDraw from getProgress, getMax and the total size passed to
 * setsize.
 */
package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.R;

import java.math.BigDecimal;

public class GiftCustomProgress extends ProgressBar {
	Paint paint;
	String text;
	double maxSize;

	public GiftCustomProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public GiftCustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public GiftCustomProgress(Context context) {
		super(context);
		initPaint();
	}
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateText();
		Rect bounds = new Rect();
		this.paint.getTextBounds(this.text, 0, this.text.length(), bounds);
		// Text bounds are measured from the baseline origin, so subtracting the bounds' centre
		// from the view's centre puts the middle of the text at the middle of the bar.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(this.text, x, y, this.paint);
	}

	private void initPaint() {
		this.paint = new Paint();
		// This is the value of Color.BLACK, which is opaque black.
		this.paint.setColor(-16777216);
		
		float density =getResources().getDimension(R.dimen.customsize_gift);
		this.paint.setTextSize(density);
		
	}

	private void updateText() {
		setText(getProgress());
	}

	private void setText(int num) {
		// Example: progress 37, max 100 and maxSize 12.5 give i = 37 and a size of 4.625. Rounding
		// mode 4 is ROUND_HALF_UP, so the size becomes 4.63 and the label reads "37%(4.63M)". A
		// max of 0 throws an ArithmeticException here.
		int i = num * 100 / getMax();
		double size = new BigDecimal(maxSize / getMax() * num)
				.setScale(2, 4).doubleValue();
		this.text = String.valueOf(i) + "%" + "(" + size + "M" + ")";

	}
	public void setsize(double size) {
		// Until this is called, maxSize is 0, so the label shows 0.0M.
		maxSize = size;
	}

}
