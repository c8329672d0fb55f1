/*
 * FrameLayout that inflates three ring images and animates them as ripples that grow and fade,
 * started 333 ms apart. All three rings share one bitmap held through a SoftReference.
 * clearAnimations recycles that bitmap, hides the rings and drops their animations.
 * startAnimations reloads the bitmap if it was cleared and then either builds each ring's
 * animation or restarts the one still attached.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ViewSearchAnimationFrameLayout extends FrameLayout {
	/**
	 * Always three rings, filled by initView from the inflated layout.
	 */
	private ImageView[] ringImages;
	/**
	 * Held softly so the garbage collector can reclaim the bitmap under memory pressure; get()
	 * then returns null and the rings show no image.
	 */
	private SoftReference<Bitmap> bitmapRef;

	public ViewSearchAnimationFrameLayout(Context context) {
		super(context);
		initView();
	}

	public ViewSearchAnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ViewSearchAnimationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		loadBitmap();
		ringImages = new ImageView[3];
		LayoutInflater.from(getContext()).inflate(R.layout.layout_search_animation, this);
		ringImages[0] = (ImageView) findViewById(R.id.view_search_screen_selected_1st);
		ringImages[1] = (ImageView) findViewById(R.id.view_search_screen_selected_2nd);
		ringImages[2] = (ImageView) findViewById(R.id.view_search_screen_selected_3rd);
	}

	/**
	 * A decode exception or OutOfMemoryError leaves bitmapRef unchanged, which is null on the
	 * first load. The stream is closed in every case.
	 */
	private void loadBitmap() {
		InputStream is = null;
		try {
			is = getContext().getResources().openRawResource(R.drawable.digg_bg_light);
			bitmapRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is));
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The bitmap is recycled on the first pass and bitmapRef is set to null, so later passes skip
	 * it. The next startAnimations reloads it.
	 */
	public final void clearAnimations() {
		for (int i = 0; i < ringImages.length; i++) {
			if (bitmapRef != null) {
				Bitmap bitmap = bitmapRef.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapRef = null;
			ImageView image = ringImages[i];
			image.setImageBitmap(null);
			image.setVisibility(View.GONE);
			image.clearAnimation();
		}
	}

	public final void startAnimations() {
		if (bitmapRef == null) {
			loadBitmap();
		}
		for (int i = 0; i < ringImages.length; i++) {
			final ImageView image = ringImages[i];
			image.setImageBitmap(bitmapRef != null ? bitmapRef.get() : null);
			image.setVisibility(View.VISIBLE);
			// Offsets are 0, 333 and 666 ms for the three rings.
			long delayTimeMillis = 333L * i;
			if (image.getAnimation() == null) {
				// Scales from 1x to 14x around the view's center while alpha falls from 1 to 0.2
				// over 1000 ms.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 14f, 1f, 14f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setRepeatCount(Animation.INFINITE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.2f);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(scaleAnimation);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setDuration(1000L);
				animationSet.setFillEnabled(true);
				// Fill-before applies the starting transform during the start offset, so delayed
				// rings sit at normal size until they begin.
				animationSet.setFillBefore(true);
				animationSet.setStartOffset(delayTimeMillis);
				animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
				animationSet.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					// Hides the ring when its set ends; the next startAnimations makes it visible
					// again.
					public void onAnimationEnd(Animation animation) {
						if (ViewSearchAnimationFrameLayout.this != null) {
							image.setVisibility(View.GONE);
						}
					}
				});
				image.setAnimation(animationSet);
				image.startAnimation(animationSet);
			} else {
				// A ring whose animation was not removed by clearAnimations reuses that animation
				// instead of getting a new one.
				image.getAnimation().start();
			}
		}
	}
}
