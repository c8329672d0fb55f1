// Stand-in for the android-wheel picker library (com.wheel.widget), which no registry here serves:
// told when a WheelView's current item changes.
package com.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
