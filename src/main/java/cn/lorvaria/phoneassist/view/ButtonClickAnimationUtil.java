/*
 * Plays a click effect on a view by scaling it to twice its size while fading it out, then resets
 * it and hands it to an optional callback.
 */
package cn.lorvaria.phoneassist.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ButtonClickAnimationUtil {
	public static void animateClickView(final View v, final ClickAnimation callback) {
		ViewPropertyAnimator.animate(v).scaleX(2).scaleY(2).alpha(0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The view is restored to full size and opacity before the callback runs, so it is
				// visible and reusable again; the callback fires only after the animation ends.
				ViewHelper.setScaleX(v, 1);
				ViewHelper.setScaleY(v, 1);
				ViewHelper.setAlpha(v, 1);
				if (callback != null)
					callback.onClick(v);
				super.onAnimationEnd(animation);
			}
		});
	}

	public interface ClickAnimation {
		public void onClick(View v);
	}
}
