/*
 * onDraw derives the progress from the time startAnimation stored, capped at 1 after 800 ms, and
 * uses it both to move each keyword from the view's centre toward its slot and as its alpha; it
 * keeps posting frames until the progress is 1. Keyword i takes row i/3 and column i%3, and its
 * colour cycles through COLORS by index.
 */
package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的关键词动画：加入的关键词从中心飞向各自的位置并渐显，位置按行错开铺满整个控件。
 */
public class SearchAnimation extends View {
	/** 飞入的时长（毫秒） */
	private static final long DURATION = 800L;
	/** 每行放的关键词数 */
	private static final int PER_ROW = 3;
	private static final int[] COLORS = {0xff118fe3, 0xffff7900, 0xff70a800, 0xffe74c3c, 0xff9b59b6};

	private final List<String> keywords = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays -1 until startAnimation is called, and onDraw draws nothing while it does.
	 */
	private long startTime = -1;

	public SearchAnimation(Context context) {
		super(context);
	}

	public SearchAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/**
	 * 从头开始播放飞入动画。
	 */
	public void startAnimation() {
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (keywords.isEmpty() || startTime < 0) {
			return;
		}
		float progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
		// Rows are rounded up: 7 keywords give (7 + 2) / 3 = 3 rows, the last holding one.
		int rows = (keywords.size() + PER_ROW - 1) / PER_ROW;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float textSize = getResources().getDisplayMetrics().scaledDensity * 15;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < keywords.size(); i++) {
			int row = i / PER_ROW;
			int column = i % PER_ROW;
			// 奇数行向右错开半格，使关键词不排成整齐的列
			float x = getWidth() * (column + (row % 2 == 0 ? 0.35f : 0.65f)) / PER_ROW;
			float y = getHeight() * (row + 0.5f) / rows;
			paint.setTextSize(textSize * (row % 2 == 0 ? 1f : 1.2f));
			paint.setColor(COLORS[i % COLORS.length]);
			// The alpha is set after the colour because setColor also replaces it; it rises with
			// progress, so 0.5 gives 127.
			paint.setAlpha((int) (255 * progress));
			canvas.drawText(keywords.get(i), centerX + (x - centerX) * progress, centerY + (y - centerY) * progress,
					paint);
		}
		if (progress < 1f) {
			postInvalidateOnAnimation();
		}
	}
}
