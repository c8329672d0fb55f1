package cn.lorvaria.phoneassist.view;

import android.view.View;

public class ViewClickAnimator {
	/**
	 * When the animation ends, scale and alpha are set back to 1 so the view can be reused. Only
	 * then is l called, and l may be null.
	 */
	public static void animateClick(final View view,final AnimationEndListener l) {
		// 放大并淡出，结束后恢复原状
		com.e.c.b_2.a(view)
				.o(2f)
				.q(2f)
				.s(0f)
				.a(new com.e.a.c_2() {
			@Override
			public void a(com.e.a.a_2 animator) {
				com.e.c.a_2.g(view, 1f);
				com.e.c.a_2.h(view, 1f);
				com.e.c.a_2.a(view, 1f);
				if(l!=null)
					l.onClick(view);
				super.a(animator);
			}
		});
		
	}
	public interface AnimationEndListener{
		void onClick(View view);
	}
}
