/*
 * A list view that records in shouldNotify what the current touch gesture looks like, then passes
 * every event on to MyListview unchanged. A press clears the flag and a release sets it. During a
 * move, the flag is set only when the step is mostly vertical and its horizontal part exceeds the
 * scaled vertical scroll factor.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyStateListView extends MyListview {

	public MyStateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean shouldNotify = false;

	public boolean shouldNotify() {
		return shouldNotify;
	}

	public void setShouldNotify(boolean shouldNotify) {
		this.shouldNotify = shouldNotify;
	}

	private float lastX, lastY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			shouldNotify = false;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The differences are taken from the previous move event, not from the press, so each
			// step is judged on its own.
			float xDiff = ev.getX() - lastX;
			float yDiff = ev.getY() - lastY;

			lastX = ev.getX();
			lastY = ev.getY();
			if (Math.abs(yDiff) > Math.abs(xDiff)) {
				if (xDiff > ViewConfigurationCompat
						.getScaledVerticalScrollFactor(
								new ViewConfiguration(),
								this.getContext())) {
					shouldNotify = true;
				} else {
					shouldNotify = false;
				}
			} else {
				shouldNotify = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// There is no break, so execution falls into default, which does nothing more.
			shouldNotify = true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

}
