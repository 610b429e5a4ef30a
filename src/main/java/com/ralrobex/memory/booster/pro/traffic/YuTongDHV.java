/*
 * Draws an animated circle that fills in, followed by a check mark drawn in two strokes. Each
 * onDraw schedules the next redraw itself. Every draw raises progress by 2, so the arc closes
 * after 50 draws. After that, each draw lengthens the first stroke and then the second by a fifth
 * of its span, until the second stroke's end passes 1.5 radius and the redraws stop. Stroke widths
 * and the hook offset come from dimension resources read by every constructor.
 */
package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrobex.memory.booster.pro.R;

public class YuTongDHV extends View {
    private int progress = 0;
    private float firstHookDx = 0;
    private float firstHookDy = 0;
    private float secondHookDx = 0;
    private float secondHookDy = 0;
    private int strokeWidth;
    private int innerStrokeWidth;
    private int hookOffset;
    private DrawHookListener drawHookListener;

    public interface DrawHookListener {
    }

    public void setDrawHookListener(DrawHookListener listener) {
        drawHookListener = listener;
    }

    public YuTongDHV(Context context) {
        super(context);
        initDimens();
    }

    public YuTongDHV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public YuTongDHV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }

    private void initDimens() {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.ei);
        innerStrokeWidth = getResources().getDimensionPixelSize(R.dimen.g2);
        hookOffset = getResources().getDimensionPixelSize(R.dimen.gb);
    }

    // The circle grows by 2% each frame; once complete, the check mark is drawn in two strokes.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any exception ends that frame before the next redraw is scheduled, so the animation
        // stops there.
        try {
            progress += 2;
            Paint circlePaint = new Paint();
            circlePaint.setColor(getResources().getColor(R.color.h4));
            circlePaint.setStrokeWidth(strokeWidth);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setAntiAlias(true);
            Paint hookPaint = new Paint();
            hookPaint.setColor(getResources().getColor(R.color.h4));
            hookPaint.setStrokeWidth(innerStrokeWidth);
            hookPaint.setStyle(Paint.Style.STROKE);
            hookPaint.setAntiAlias(true);
            // Both center coordinates come from the width, so the drawing assumes a view at least
            // as tall as it is wide.
            float center = this.getWidth() / 2.0F;
            float hookStartX = this.getWidth() / 4.0F;
            // A 200 px width with a 10 px stroke gives a center of 100, a radius of 90 and
            // hookStartX of 50.
            float radius = this.getWidth() / 2.0F - strokeWidth;
            // The arc starts at 265 degrees, just left of the top, and sweeps with integer math:
            // progress 50 gives 180 degrees, and from 100 on the sweep covers the full circle.
            canvas.drawArc(new RectF(center - radius - 1, center - radius - 1,
                    center + radius + 1, center + radius + 1), 265.0F, progress * 360 / 100, false, circlePaint);
            if (progress >= 100) {
                // With radius 90 and hookStartX 50, the first stroke aims at x = 81, growing 6.2
                // px across and 7.44 px down per frame.
                if (firstHookDx + hookStartX < 9 * radius / 10) {
                    firstHookDx += (9 * radius / 10 - hookStartX) / 5;
                    firstHookDy += 6 * (9 * radius / 10 - hookStartX) / 5 / 5;
                }
                canvas.drawLine(hookStartX, center, hookStartX + firstHookDx, center + firstHookDy, hookPaint);
                // The second stroke starts once the first has reached its end and runs toward x =
                // 135, growing 10.8 px across and 12.96 px up per frame.
                if (firstHookDx + hookStartX >= 9 * radius / 10 && firstHookDx + hookStartX + secondHookDx <= 3 * radius / 2) {
                    secondHookDx += (3 * radius / 2 - 9 * radius / 10) / 5;
                    secondHookDy -= 6 * (3 * radius / 2 - 9 * radius / 10) / 5 / 5;
                }
                // It starts hookOffset pixels left of the first stroke's end, so the two strokes
                // overlap at the joint.
                canvas.drawLine(hookStartX + firstHookDx - hookOffset, center + firstHookDy, hookStartX + firstHookDx + secondHookDx, center + firstHookDy + secondHookDy, hookPaint);
            }
            // Redraws are requested 1 ms apart until the second stroke passes 1.5 radius; after
            // that the view keeps its last frame.
            if (firstHookDx + hookStartX + secondHookDx <= 3 * radius / 2)
                postInvalidateDelayed(1);
        } catch (Exception e) {
        }
    }
}
