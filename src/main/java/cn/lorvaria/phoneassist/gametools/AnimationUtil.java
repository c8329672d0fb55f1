/*
 * Static helpers that load an animation resource with AnimationUtils and start it on the given
 * view at once. They differ only in whether fill-after and a repeat count are set before starting,
 * and each call builds a fresh Animation object.
 */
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
	public static void playAnimationRepeat(View view, int repeatCount,
			boolean isFillAfter, Context context, int animationResource) {
		Animation animation = AnimationUtils.loadAnimation(context,
				animationResource);
		animation.setFillAfter(isFillAfter);
		// Android counts repeats after the first play, so 2 plays three times in all;
		// Animation.INFINITE loops until the animation is cleared.
		animation.setRepeatCount(repeatCount);
		view.startAnimation(animation);
	}

	/**
	 * 播放动画，可指定播放后是否保持状态
	 */
	public static void playAnimationFillAfter(View view, boolean isFillAfter,
			Context context, int animationResource) {
		Animation animation = AnimationUtils.loadAnimation(context,
				animationResource);
		animation.setFillAfter(isFillAfter);
		view.startAnimation(animation);
	}

	/**
	 * 播放后保持状态
	 */
	public static void playAnimationFilled(View view, Context context,
			int animationResource) {
		Animation animation = AnimationUtils.loadAnimation(context,
				animationResource);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * 播放一次
	 */
	public static void playAnimationOnce(View view, Context context,
			int animationResource) {
		Animation animation = AnimationUtils.loadAnimation(context,
				animationResource);
		view.startAnimation(animation);
	}
}
