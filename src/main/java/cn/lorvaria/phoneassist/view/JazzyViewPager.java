package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager with a transition effect while pages move, and a switch that stops paging by finger
 * (setCurrentItem still moves it). Without an effect it pages like a plain ViewPager.
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * Tablet turns each page about its inner side edge, up to 30 degrees while it leaves.
	 * ZoomIn shrinks the page that leaves and grows the one that comes in, from half size.
	 */
	public enum TransitionEffect {
		Tablet, ZoomIn
	}

	private boolean pagingEnabled = true;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(final TransitionEffect effect) {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// position is the page's offset from the centre, in page widths: 0 centred, -1
				// fully left, 1 fully right. Pages further off are left as they are.
				if (position < -1 || position > 1) {
					return;
				}
				float offset = Math.abs(position);
				if (effect == TransitionEffect.Tablet) {
					page.setPivotX(position < 0 ? page.getWidth() : 0);
					page.setPivotY(page.getHeight() * 0.5f);
					page.setRotationY(-30f * position);
				} else {
					float scale = 1f - 0.5f * offset;
					page.setScaleX(scale);
					page.setScaleY(scale);
				}
			}
		});
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
