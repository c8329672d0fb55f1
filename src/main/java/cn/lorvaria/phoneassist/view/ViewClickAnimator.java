package cn.lorvaria.phoneassist.view;

import android.view.View;

public class ViewClickAnimator {
	/**
	 * When the animation ends, scale and alpha are set back to 1 so the view can be reused. Only
	 * then is listener called, and listener may be null.
	 */
	public static void animateClick(final View view,final AnimationEndListener listener) {
		// 放大并淡出，结束后恢复原状
		com.nineoldandroids.view.ViewPropertyAnimator.animate(view)
				.scaleX(2f)
				.scaleY(2f)
				.alpha(0f)
				.setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				com.nineoldandroids.view.ViewHelper.setScaleX(view, 1f);
				com.nineoldandroids.view.ViewHelper.setScaleY(view, 1f);
				com.nineoldandroids.view.ViewHelper.setAlpha(view, 1f);
				if(listener!=null)
					listener.onClick(view);
				super.onAnimationEnd(animator);
			}
		});
		
	}
	public interface AnimationEndListener{
		void onClick(View view);
	}
}
