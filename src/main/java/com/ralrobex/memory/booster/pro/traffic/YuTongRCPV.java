package com.ralrobex.memory.booster.pro.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Particles that circle a centre point and drift into it, fading as they go; a particle that
 * reaches the centre or fades out starts again at the outer ring. Each move() is one step.
 */
public class YuTongRCPV extends View {
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int centerX;
    private int centerY;
    private int range;
    private int color = Color.WHITE;
    private int particlesCount;
    private int minStep;
    private int startAlpha = 255;
    private int alphaStep;
    private double angleStep;
    private int outStartRange;
    private int inOutStartRange;
    private int particleRadius = 1;

    private double[] distances;
    private double[] angles;
    private int[] steps;
    private int[] alphas;

    public YuTongRCPV(Context context) {
        super(context);
    }

    public YuTongRCPV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The centre and the largest distance from it at which particles are drawn. */
    public void setViewXYR(int x, int y, int r) {
        centerX = x;
        centerY = y;
        range = r;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setParticlesCount(int count) {
        particlesCount = count;
    }

    /** The smallest distance a particle moves inwards per step; each one moves up to twice that. */
    public void setMinStep(int step) {
        minStep = step;
    }

    public void setStartAlpha(int alpha) {
        startAlpha = alpha;
    }

    /** How much a particle fades per step. */
    public void setAlphaStep(int step) {
        alphaStep = step;
    }

    /** How far, in radians, the particles turn around the centre per step. */
    public void setAngleStep(double step) {
        angleStep = step;
    }

    /** The largest distance from the centre at which particles start. */
    public void setOutStartRange(int r) {
        outStartRange = r;
    }

    /** The smallest distance from the centre at which particles start. */
    public void setInOutStartRange(int r) {
        inOutStartRange = r;
    }

    public void setParticleRadiusSingle(int r) {
        particleRadius = r;
    }

    public void initParticles() {
        // The arrays are sized by particlesCount, so the count and the ranges must be set first;
        // changing them later needs another initParticles.
        distances = new double[particlesCount];
        angles = new double[particlesCount];
        steps = new int[particlesCount];
        alphas = new int[particlesCount];
        for (int i = 0; i < particlesCount; i++) {
            spawn(i);
        }
        invalidate();
    }

    private void spawn(int i) {
        int inner = Math.min(inOutStartRange, outStartRange);
        int outer = Math.max(inOutStartRange, outStartRange);
        // The min and max let the two start ranges be set in either order. Example: inner 40 and
        // outer 100 give nextInt(61), so starts run from 40 to 100 inclusive.
        int start = inner + random.nextInt(outer - inner + 1);
        // Clamped to range when one is set, so no particle starts outside the drawn circle.
        distances[i] = range > 0 ? Math.min(start, range) : start;
        angles[i] = random.nextDouble() * 2 * Math.PI;
        // Example: minStep 3 gives 3 to 6 per step. minStep must not be negative, since nextInt
        // needs a bound above 0; with 0, particles never move inwards.
        steps[i] = minStep + random.nextInt(minStep + 1);
        alphas[i] = startAlpha;
    }

    public void move() {
        // Nothing moves before initParticles or after clear.
        if (distances == null) {
            return;
        }
        for (int i = 0; i < distances.length; i++) {
            distances[i] -= steps[i];
            angles[i] += angleStep;
            alphas[i] -= alphaStep;
            // Example: startAlpha 255 and alphaStep 15 respawn a particle after 17 steps unless it
            // reaches the centre first; with alphaStep 0, only the centre ends it.
            if (distances[i] <= 0 || alphas[i] <= 0) {
                spawn(i);
            }
        }
        invalidate();
    }

    public void clear() {
        distances = null;
        // Only distances is dropped; move() and onDraw test it alone.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (distances == null) {
            return;
        }
        // setColor also sets the alpha, so each particle's alpha is applied after it.
        paint.setColor(color);
        for (int i = 0; i < distances.length; i++) {
            paint.setAlpha(alphas[i]);
            // Angle 0 points right, and angles turn clockwise on screen because y grows downwards.
            canvas.drawCircle((float) (centerX + distances[i] * Math.cos(angles[i])),
                    (float) (centerY + distances[i] * Math.sin(angles[i])), particleRadius, paint);
        }
    }
}
