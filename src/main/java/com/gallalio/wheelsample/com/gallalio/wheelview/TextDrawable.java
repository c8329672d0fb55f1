/*
 * Draws one string in white, anti-aliased and centred in the bounds, and works out its size from
 * the bounds' width on each draw; alpha and the colour filter go to the single Paint.
 */
package com.gallalio.wheelsample.com.gallalio.wheelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A label drawn in white, centred in the drawable's bounds and sized to them.
 */
public class TextDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text) {
        this.text = text;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The width is divided by the length plus one, at least two: a 3-letter label in 120 px
        // gets 30 px, and an empty one gets half the width.
        paint.setTextSize(bounds.width() / (float) Math.max(2, text.length() + 1));
        // Ascent is negative and descent positive, so subtracting their mean puts the middle of
        // the glyphs on the vertical centre.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
