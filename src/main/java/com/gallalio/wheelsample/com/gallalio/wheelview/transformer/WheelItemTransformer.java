/*
 * Hook receiving an item's wheel state together with the Rect holding its drawable bounds.
 */
package com.gallalio.wheelsample.com.gallalio.wheelview.transformer;

import android.graphics.Rect;

import com.gallalio.wheelsample.com.gallalio.wheelview.WheelView;

public interface WheelItemTransformer {
    void transform(WheelView.ItemState itemState, Rect drawableBounds);
}
