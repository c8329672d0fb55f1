package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 动画类
 */
public class AnimationUtil {

	/**
	 * 重复播放动画
	 */
	public static void playAnimationRepeat(View view, int repearCount,
			boolean isFillAfter, Context context, int animationResource) {
		Animation loggoAnimation = AnimationUtils.loadAnimation(context,
				animationResource);
		// With fill-after the view keeps the last frame once the animation ends; otherwise it
		// returns to its start state.
		loggoAnimation.setFillAfter(isFillAfter);
		// Counts extra plays: 0 plays once, 2 plays three times, Animation.INFINITE loops.
		loggoAnimation.setRepeatCount(repearCount);
		view.startAnimation(loggoAnimation);
	}

	/**
	 * 播放动画，可指定播放后是否保持状态
	 */
	public static void playAnimationFillAfter(View view, boolean isFillAfter,
			Context context, int animationResource) {
		Animation loggoAnimation = AnimationUtils.loadAnimation(context,
				animationResource);
		loggoAnimation.setFillAfter(isFillAfter);
		view.startAnimation(loggoAnimation);
	}

	/**
	 * 播放后保持状态
	 */
	public static void playAnimationFilled(View view, Context context,
			int animationResource) {
		Animation loggoAnimation = AnimationUtils.loadAnimation(context,
				animationResource);
		loggoAnimation.setFillAfter(true);
		view.startAnimation(loggoAnimation);
	}

	/**
	 * 播放一次
	 */
	public static void playAnimationOnce(View view, Context context,
			int animationResource) {
		Animation loggoAnimation = AnimationUtils.loadAnimation(context,
				animationResource);
		// Fill and repeat come only from the animation resource.
		view.startAnimation(loggoAnimation);
	}
}
