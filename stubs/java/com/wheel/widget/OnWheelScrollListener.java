// Stand-in for the android-wheel picker library (com.wheel.widget), which no registry here serves:
// told when the user starts and stops dragging a WheelView.
package com.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
