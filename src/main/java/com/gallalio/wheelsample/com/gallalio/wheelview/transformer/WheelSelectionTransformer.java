/*
 * Hook given the selected drawable and its item state; FadingSelectionTransformer uses it to set
 * alpha from relative position.
 */
package com.gallalio.wheelsample.com.gallalio.wheelview.transformer;

import android.graphics.drawable.Drawable;

import com.gallalio.wheelsample.com.gallalio.wheelview.WheelView;

public interface WheelSelectionTransformer {
    void transform(Drawable selectedDrawable, WheelView.ItemState itemState);
}
