/*
 * A toggle switch drawn from two backgrounds and two thumb bitmaps. The touch listener handles
 * drags: a press inside the bitmap area returns false, so the view's own click handling still sees
 * the gesture. A release after less than 2 px of movement is also passed on, so clickListener
 * toggles the switch. A longer drag is consumed and decides the state by which half it ends over.
 * onDraw places the background and thumb from currentX, pressed and checked, and the toggle
 * listener hears of changes.
 */
package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.lorvaria.phoneassist.R;

public class SlipButton extends View implements View.OnTouchListener {

	private boolean checked = false;
	private boolean pressed = false;

	private float downX;
	private Rect thumbLeftBounds;
	private Rect thumbRightBounds;

	// 开关背景与滑块的图片
	private Bitmap bitmapOn;
	private Bitmap bitmapOff;
	private Bitmap bitmapThumb;
	private Bitmap bitmapThumbOff;
	private Bitmap currentThumb;
	private float currentX;

	private boolean hasListener = false;
	private OnToggleListener toggleListener;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		bitmapOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.silp_bg_on);
		bitmapOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.silp_bg_off);
		bitmapThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.silp_bg_btn);
		bitmapThumbOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.silp_bg_btn_off);
		currentThumb = bitmapThumb;

		// These are the rest positions of the thumb: flush left, or right-aligned against the
		// width of the off background.
		thumbLeftBounds = new Rect(0, 0, bitmapThumb.getWidth(),
				bitmapThumb.getHeight());
		thumbRightBounds = new Rect(bitmapOff.getWidth() - bitmapThumb.getWidth(),
				0, bitmapOff.getWidth(), bitmapThumb.getHeight());
		setOnTouchListener(this);
		setOnClickListener(clickListener);
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;

		/**
		 * 画出底色开关背景
		 */
		if (currentX < (bitmapOn.getWidth() / 2)) {
			// The background switches at half the width, from currentX alone. The vertical offset
			// uses bitmapOff's height for both images.
			canvas.drawBitmap(bitmapOff, 0, (bitmapThumb.getHeight() - bitmapOff.getHeight()) / 2, paint);
		} else {
			canvas.drawBitmap(bitmapOn, 0, (bitmapThumb.getHeight() - bitmapOff.getHeight()) / 2, paint);
		}

		/**
		 * 用于判断滑块是打开还是关闭的状态
		 */
		if (pressed) {// 按下时滑块跟随手指
			// Example with a 100 px background and a 40 px thumb: currentX 30 gives x = 9,
			// currentX 150 gives x = 85, which is then clamped below to 65, and currentX 10 gives
			// x = -11, which is clamped to -1.
			if (currentX >= bitmapOn.getWidth()) {
				x = bitmapOn.getWidth() - bitmapThumb.getWidth() / 2 + 5;
			} else {
				x = currentX - bitmapThumb.getWidth() / 2 - 1;
			}
		} else {
			if (checked) {// 如果当前状态为打开的状态，则把滑块放置到开关的右侧
				x = thumbRightBounds.left+5;
			} else {
				x = thumbLeftBounds.left-1;
			}
		}
		// 防止滑块滑动超过边界的异常处理
		if (x <= 0) {
			x = -1;
			currentThumb = bitmapThumbOff;
		} else if (x > bitmapOn.getWidth() - bitmapThumb.getWidth()) {
			x = bitmapOn.getWidth() - bitmapThumb.getWidth() + 5;
			currentThumb = bitmapThumb;
		}
		canvas.drawBitmap(currentThumb, x, 1, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// A press outside the bitmap area is ignored, so no drag or tap starts.
			if ((event.getX() > bitmapOn.getWidth())
					|| event.getY() > bitmapThumb.getHeight()) {
				return true;
			}

			pressed = true;
			downX = event.getX();
			currentX = downX;

			// 不消费按下事件，交给点击处理
			return false;

		case MotionEvent.ACTION_MOVE:

			if (!pressed) {
				return true;
			}
			// The MOVE case returns true at the end, so moves never reach onTouchEvent.
			currentX = event.getX();

			break;

		case MotionEvent.ACTION_UP:

			if (!pressed) {
				return true;
			}
			pressed = false;

			if (Math.abs(event.getX() - downX) < 2f) {
				// Returning false hands the release to onTouchEvent, which performs the click, and
				// clickListener then toggles the switch.
				return false;
			}

			boolean lastChecked = checked;

			// The release point, not currentX, sets the state; the thumb then snaps to the
			// matching rest position on redraw.
			if (event.getX() >= (bitmapOn.getWidth() / 2)) {
				checked = true;
			} else {
				checked = false;
			}

			// The listener is told only when the state actually changed.
			if (hasListener && (lastChecked != checked)) {
				toggleListener.onToggle(checked);
			}

			break;

		}
		invalidate();

		return true;
	}

	public void setChecked() {
		// Neither redraws nor notifies the listener; the new state appears on the next draw.
		currentX = bitmapOn.getWidth();
		checked = true;
	}

	/**
	 * A tap flips the state, moves currentX to the matching end so the background agrees, redraws,
	 * and always notifies the listener if one is set.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			// 进行判断当前的开关的状态
			if (checked) {
				checked = false;
				currentX = 0;
			} else {
				checked = true;
				currentX = bitmapOn.getWidth();
			}

			invalidate();

			if (hasListener) {
				toggleListener.onToggle(checked);
			}
		}
	};

	public void setOnToggleListener(OnToggleListener toggleListener) {
		// Notifications start only after this call. Before it, both the drag and click paths skip
		// the listener.
		hasListener = true;
		this.toggleListener = toggleListener;
	}

	public interface OnToggleListener {
		void onToggle(boolean checked);
	}
}
