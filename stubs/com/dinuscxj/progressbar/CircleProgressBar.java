/*
 * Stand-in for CircleProgressBar of dinuscxj's circle progress bar library
 * (com.dinuscxj.progressbar), which Maven Central does not serve. The app only inflates it: a
 * ProgressBar that draws its progress as an arc round a ring, with the percentage in the middle.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    /**
     * Custom attributes in attrs are not read here, unlike the library's bar, which is styled
     * through them.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style makes it a determinate bar (0 to 100); its drawables are not drawn.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ring.set(left, top, left + size, top + size);
        int max = Math.max(1, getMax());
        ringPaint.setColor(0x33FFFFFF);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFFFFFFFF);
        canvas.drawArc(ring, -90, 360f * getProgress() / max, false, ringPaint);
        canvas.drawText(getProgress() * 100 / max + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
