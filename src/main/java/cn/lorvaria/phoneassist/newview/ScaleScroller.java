/*
 * Extends Scroller so every startScroll call runs for its requested duration multiplied by a
 * settable factor, which defaults to 1.
 */
package cn.lorvaria.phoneassist.newview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaleScroller extends Scroller {

    private double scaleFactor = 1;

    public ScaleScroller(Context context) {
        super(context);
    }

    public ScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is truncated to int. For example, 250 ms with factor 2.0 gives 500
        // ms, and 250 ms with 0.3 gives 75 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }

}
