/*
 * Stand-in for at.grabner.circleprogress.CircleProgressView, a circular progress view library that no
 * registry these machines reach serves. Written from this app's callers (SplashscreenActivity,
 * customViews/SBCircleProgress): only the members they call. It draws a rim and a value bar (or a
 * spinning bar while spin() runs).
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSpinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private float mMaxValue = 100f;
    private float mValue = 0f;
    private float mSpinningBarLength = 42f;
    private float mSpinSpeed = 2.8f;
    private float mSpinAngle = 0f;
    private boolean mSpinning = false;
    private ValueAnimator mAnimator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint p : new Paint[]{mRimPaint, mBarPaint, mSpinPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(40);
        }
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setColor(Color.BLUE);
        mSpinPaint.setColor(Color.BLUE);
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setSpinBarColor(int color) {
        mSpinPaint.setColor(color);
        invalidate();
    }

    public void setRimWidth(int width) {
        mRimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBarWidth(int width) {
        mBarPaint.setStrokeWidth(width);
        mSpinPaint.setStrokeWidth(width);
        invalidate();
    }

    /** The library draws thin contour lines around the rim; this stand-in draws none, so any size gives none. */
    public void setContourSize(float size) {
    }

    /** The library's shadow is a decoration this stand-in does not draw. */
    public void setUseShadow(boolean useShadow) {
    }

    public void setSpinningBarLength(float degrees) {
        mSpinningBarLength = degrees;
    }

    public void setSpinSpeed(float degreesPerFrame) {
        mSpinSpeed = degreesPerFrame;
    }

    public void setMaxValue(float max) {
        mMaxValue = max;
        invalidate();
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mValue = value;
        invalidate();
    }

    public void setValueAnimated(float value, long durationMs) {
        setValueAnimated(mValue, value, durationMs);
    }

    public void setValueAnimated(float from, float to, long durationMs) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    /**
     * Draws only the rim and one arc, with no text inside the ring, unlike the library, which can
     * show the value, a unit or a set text in the middle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(mRimPaint.getStrokeWidth(), mBarPaint.getStrokeWidth()) / 2f;
        float size = Math.min(getWidth(), getHeight());
        mArc.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(mArc, 0, 360, false, mRimPaint);
        if (mSpinning) {
            canvas.drawArc(mArc, mSpinAngle - 90, mSpinningBarLength, false, mSpinPaint);
            mSpinAngle = (mSpinAngle + mSpinSpeed) % 360;
            postInvalidateOnAnimation();
        } else if (mMaxValue > 0) {
            canvas.drawArc(mArc, -90, 360f * Math.min(mValue, mMaxValue) / mMaxValue, false, mBarPaint);
        }
    }
}
