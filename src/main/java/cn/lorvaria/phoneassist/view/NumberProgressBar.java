/*
 * Setters store a value and invalidate, and onDraw recomputes every position from progress and the
 * current width. The text slides with progress: at 0 it starts at the left padding, and at 100 it
 * ends at the right.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal download progress bar: the reached part, the percentage as text ("25%"), then the
 * unreached part. Progress runs from 0 to 100; values outside are clamped.
 */
public class NumberProgressBar extends View {
	private static final int MAX = 100;

	private int progress;
	private int reachedBarColor = 0xff70a800;
	private int unreachedBarColor = 0xffcccccc;
	private int progressTextColor = 0xff70a800;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;
	/**
	 * Gap on each side of the text, between it and the bars.
	 */
	private final float textOffset;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		barHeight = dp(2);
		textOffset = dp(3);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setProgress(int progress) {
		// Clamped, so 150 shows 100% and -5 shows 0%.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setReachedBarColor(int color) {
		reachedBarColor = color;
		invalidate();
	}

	public void setProgressTextColor(int color) {
		progressTextColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
		// Tall enough for the larger of the text and the bar, plus padding; resolveSize lets an
		// exact or smaller parent size win.
		int height = Math.max(textHeight, (int) Math.ceil(barHeight)) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// Moves across the width left over after the text: with 200 px inside and "50%" 20 px
		// wide, the text starts 90 px in.
		float textStart = left + (right - left - textWidth) * progress / MAX;

		// Reached part, up to the text (with a small gap once there is anything to draw).
		if (progress > 0 && textStart - textOffset > left) {
			barPaint.setColor(reachedBarColor);
			canvas.drawRect(left, centerY - barHeight / 2, textStart - textOffset,
					centerY + barHeight / 2, barPaint);
		}
		textPaint.setColor(progressTextColor);
		// Subtracting half of descent plus the negative ascent centres the text vertically on
		// centerY.
		canvas.drawText(text, textStart,
				centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		// At 100 the text ends at the right edge, so this part is skipped.
		if (unreachedStart < right) {
			barPaint.setColor(unreachedBarColor);
			canvas.drawRect(unreachedStart, centerY - barHeight / 2, right,
					centerY + barHeight / 2, barPaint);
		}
	}
}
