/*
 * Supplies a wheel with its item count and one drawable per position.
 */
package com.gallalio.wheelsample.com.gallalio.wheelview.adapter;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {
    public int getCount();
    public Drawable getDrawable(int position);
}
