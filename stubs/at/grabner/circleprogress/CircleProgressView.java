/*
 * Stand-in for CircleProgressView of the circle progress library (at.grabner.circleprogress),
 * which Maven Central does not serve. Only what the app calls: a ring that draws its value out of
 * 100, animates to a new value, and spins while work of unknown length runs. Spinning and value
 * animation run on messages to mAnimationHandler (a message's code is its AnimationMsg ordinal);
 * each change of AnimationState is reported to the listener.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    /**
     * The maximum is fixed at 100 in this stub, while the library's maximum can be changed with
     * setMaxValue.
     */
    private static final float MAX_VALUE = 100f;
    private static final long FRAME_MS = 16L;

    private float value;
    private float valueFrom;
    private float valueTo;
    private long animationStart;
    private long animationDuration;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /** Degrees of the spinning bar, and degrees it turns per frame. */
    private float spinningBarLength = 42f;
    private float spinSpeed = 2.8f;
    private float spinAngle;
    private float currentSpinLength;
    private int startAngle = 270;

    private AnimationState state = AnimationState.IDLE;
    private AnimationStateChangedListener stateListener;
    private OnProgressChangedListener progressListener;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();

    public final Handler mAnimationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onAnimationMessage(AnimationMsg.values()[msg.what], msg.obj);
        }
    };

    /**
     * This stub passes attrs only to View, and the stroke width and both colors are fixed, whereas
     * the library reads its bar, rim and text styling from its XML attributes.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x3329B6F6);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF29B6F6);
    }

    public void setSpinningBarLength(float degrees) {
        spinningBarLength = degrees;
    }

    public void setSpinSpeed(float degreesPerFrame) {
        spinSpeed = degreesPerFrame;
    }

    public void setStartAngle(int degrees) {
        startAngle = degrees;
        invalidate();
    }

    public void setValue(float newValue) {
        value = Math.max(0f, Math.min(MAX_VALUE, newValue));
        if (progressListener != null) {
            progressListener.onProgressChanged(value);
        }
        invalidate();
    }

    public void setValueAnimated(float to, long duration) {
        setValueAnimated(value, to, duration);
    }

    public void setValueAnimated(float from, float to, long duration) {
        mAnimationHandler.sendMessage(mAnimationHandler.obtainMessage(
                AnimationMsg.SET_VALUE_ANIMATED.ordinal(), new float[]{from, to, duration}));
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        stateListener = listener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    private void onAnimationMessage(AnimationMsg msg, Object obj) {
        switch (msg) {
            case START_SPINNING:
                currentSpinLength = spinningBarLength;
                setState(AnimationState.SPINNING);
                tick();
                break;
            case STOP_SPINNING:
                if (state == AnimationState.SPINNING) {
                    setState(AnimationState.END_SPINNING);
                }
                break;
            case SET_VALUE_ANIMATED:
                float[] args = (float[]) obj;
                valueFrom = args[0];
                valueTo = args[1];
                animationDuration = (long) args[2];
                if (state == AnimationState.IDLE || state == AnimationState.ANIMATING) {
                    startValueAnimation();
                } else {
                    // A spinning bar first shrinks away, then the value animation starts.
                    setState(AnimationState.END_SPINNING_START_ANIMATING);
                }
                break;
            case TICK:
                tick();
                break;
        }
    }

    private void startValueAnimation() {
        animationStart = SystemClock.uptimeMillis();
        setState(AnimationState.ANIMATING);
        tick();
    }

    private void tick() {
        mAnimationHandler.removeMessages(AnimationMsg.TICK.ordinal());
        switch (state) {
            case IDLE:
                return;
            case ANIMATING:
                float t = animationDuration <= 0 ? 1f
                        : (SystemClock.uptimeMillis() - animationStart) / (float) animationDuration;
                if (t >= 1f) {
                    setValue(valueTo);
                    setState(AnimationState.IDLE);
                    return;
                }
                setValue(valueFrom + (valueTo - valueFrom) * interpolator.getInterpolation(t));
                break;
            case END_SPINNING:
            case END_SPINNING_START_ANIMATING:
                currentSpinLength -= spinSpeed;
                if (currentSpinLength <= 0f) {
                    if (state == AnimationState.END_SPINNING) {
                        setState(AnimationState.IDLE);
                        invalidate();
                    } else {
                        startValueAnimation();
                    }
                    return;
                }
                // fall through: the shrinking bar keeps turning
            case SPINNING:
                spinAngle = (spinAngle + spinSpeed) % 360f;
                invalidate();
                break;
        }
        mAnimationHandler.sendEmptyMessageDelayed(AnimationMsg.TICK.ordinal(), FRAME_MS);
    }

    private void setState(AnimationState newState) {
        if (state != newState) {
            state = newState;
            if (stateListener != null) {
                stateListener.onAnimationStateChanged(newState);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        float left = (w - size) / 2 + inset;
        float top = (h - size) / 2 + inset;
        circle.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
    }

    /**
     * This stub draws only the rim and the bar, with no text, while the library by default writes
     * the value in the middle of the ring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        if (state == AnimationState.IDLE || state == AnimationState.ANIMATING) {
            canvas.drawArc(circle, startAngle, 360f * value / MAX_VALUE, false, barPaint);
        } else {
            canvas.drawArc(circle, startAngle + spinAngle, currentSpinLength, false, barPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAnimationHandler.removeMessages(AnimationMsg.TICK.ordinal());
    }
}
