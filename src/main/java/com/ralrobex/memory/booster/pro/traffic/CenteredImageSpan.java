/*
 * An ImageSpan that draws one fixed drawable resource vertically centred in its line. getSize sets
 * the line's font metrics so the line is as tall as the drawable, raised by a quarter of the font
 * height, and returns the span's width. draw shifts the canvas so the drawable sits midway between
 * the line's top and bottom.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.ralrobex.memory.booster.pro.R;

public final class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context) {
        super(context, R.drawable.of);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // fm is null when the caller only needs the width, so the metrics are changed only when a
        // metrics object is passed in.
        if (fm != null) {

            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // the drawable sits centered, shifted up by a quarter of the font height
            int bottomOffset = drHeight / 2 - fontHeight / 4;
            // Example with a 40 px font and a 60 px drawable: bottomOffset = 30 - 10 = 20 and
            // topOffset = 10 + 30 = 40, so the line runs from -40 to 20, which is 60 px in all.
            int topOffset = fontHeight / 4 + drHeight / 2;

            fm.ascent = -topOffset;
            fm.top = -topOffset;
            fm.bottom = bottomOffset;
            fm.descent = bottomOffset;
        }
        // The advance width is the right edge of the bounds, which equals the drawable's width
        // when its left bound is 0.
        return rect.right;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep the translation from reaching later drawing on the same canvas.
        canvas.save();
        // Example: top 0, bottom 60 and a drawable bottom of 40 give transY = 10, leaving 10 px
        // above and 10 px below.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
