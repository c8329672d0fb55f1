// Stand-in for the android-viewbadger library's BadgeView (com.readystatesoftware.viewbadger), which no
// registry here serves. A small working badge: a TextView with a round coloured background. Built on a target
// view, it wraps the target in a FrameLayout in the target's place and sits over the target's corner, hidden
// until show(); placed in a layout, it is an ordinary view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, View target) {
		super(context);
		init();
		setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	private void init() {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		background.setCornerRadius(padding * 2);
		background.setColor(Color.RED);
		setBackground(background);
	}

	public void setBadgePosition(int position) {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams && position == POSITION_TOP_RIGHT) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
			requestLayout();
		}
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
