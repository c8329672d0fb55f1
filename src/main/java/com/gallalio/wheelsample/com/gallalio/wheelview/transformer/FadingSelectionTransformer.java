package com.gallalio.wheelsample.com.gallalio.wheelview.transformer;

import android.graphics.drawable.Drawable;

import com.gallalio.wheelsample.com.gallalio.wheelview.WheelView;

public class FadingSelectionTransformer implements WheelSelectionTransformer {
    @Override
    public void transform(Drawable selectedDrawable, WheelView.ItemState itemState) {
        /*
         * fade the drawable between an alpha value of 0 and 255
         * using the relative position of the item
         */
        int alpha = (int)((1- Math.pow(Math.abs(itemState.getRelativePosition()), 2.5)) * 255);
        selectedDrawable.setAlpha(alpha > 255 ? 255 : (alpha < 0 ? 0 : alpha));
    }
}
