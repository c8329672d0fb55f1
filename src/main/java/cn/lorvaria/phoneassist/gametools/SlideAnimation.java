/*
 * Animation that slides a RelativeLayout child by changing its bottom margin. A margin of 0 slides
 * to minus the view's height and then hides the view; any other margin slides back to 0.
 */
package cn.lorvaria.phoneassist.gametools;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * 通过改变底部外边距使视图滑入或滑出的动画
 */
public class SlideAnimation extends Animation {


    private View targetView = null;
    private RelativeLayout.LayoutParams layoutParams = null;
    private int startMargin = 0, endMargin = 0;

    public SlideAnimation(View view) {
        setup(view, 500);
    }

    public SlideAnimation(View view, int duration) {
        setup(view, duration);
    }

    private void setup(View view, int duration) {
        setDuration(duration);
        targetView = view;
        layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        startMargin = layoutParams.bottomMargin;
        Log.i("~mStart~",""+startMargin);
        // The direction is fixed when the animation is built: a margin of 0 with a height of 120
        // targets -120, and any nonzero margin targets 0. A view not yet laid out has height 0, so
        // it does not move.
        endMargin = (startMargin == 0) ? (0 - view.getHeight()) : 0;
        Log.i("~mend~",""+endMargin);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float normalized, Transformation transformation) {
        super.applyTransformation(normalized, transformation);
        if(normalized<1){
            // The margin moves in proportion to the interpolated time; going from 0 to -120, a
            // value of 0.5 gives -60.
            layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * normalized);
            targetView.requestLayout();
        }else {
            layoutParams.bottomMargin=endMargin;
            Log.i("!eend",""+endMargin);
            targetView.requestLayout();
            // Only a slide-out ends with the view set to GONE; a slide-in leaves it visible.
            if(endMargin != 0){
                targetView.setVisibility(View.GONE);
            }
        }

    }
}
