/*
 * Plays a two-stage flip on an image. When the first animation (to_middle) ends, onAnimationEnd
 * swaps in the front or back drawable and starts the second animation (from_middle). When the
 * second ends, isBackOfCardShowing toggles and the view is enabled again. Both animations use this
 * view as their listener, which is how the halves chain. Front and back drawables come from the
 * styleable when the view is inflated from XML, or from the setters.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evrenor.evrenor.R;

public class SBFlipImageView extends ImageView implements Animation.AnimationListener{
    public boolean isBackOfCardShowing = false;
    private Drawable drawableFront;
    private Drawable drawableBack;
    private Animation animation1;
    private Animation animation2;

    public SBFlipImageView(Context context) {
        super(context);
        doInitAnimations(null);
    }

    public SBFlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInitAnimations(attrs);
    }

    public SBFlipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInitAnimations(attrs);
    }

    private void doInitAnimations(AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SBFlipImageView);
            try {
                // indices into the SBFlipImageView styleable: 1 = front, 0 = back
                drawableFront = ta.getDrawable(1);
                drawableBack = ta.getDrawable(0);
            } finally {
                ta.recycle();
            }
        }
        // Both animations are loaded once here and reused by every flip.
        setBackgroundResource(android.R.color.transparent);
        animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.to_middle);
        animation1.setAnimationListener(this);
        animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.from_middle);
        animation2.setAnimationListener(this);
    }

    public void doFlipToImage(int resid)
    {
        // Shows the new resource at once and plays only the second half. Because that half
        // finishes in onAnimationEnd's else branch, this also toggles isBackOfCardShowing and
        // re-enables the view.
        setImageResource(resid);
        clearAnimation();
        setAnimation(animation2);
        startAnimation(animation2);
    }

    public void doFlip() {
        // The view stays disabled until the second half ends, so it ignores taps for the whole
        // flip.
        setEnabled(false);
        clearAnimation();
        setAnimation(animation1);
        startAnimation(animation1);

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Identity comparison tells the two halves apart. After the first half, the drawable
        // follows the flag as it was before the flip: false gives front, true gives back.
        if (animation == animation1) {
            if (isBackOfCardShowing) {
                setImageDrawable(drawableBack);
            } else {
                setImageDrawable(drawableFront);
            }
            clearAnimation();
            setAnimation(animation2);
            startAnimation(animation2);
        } else {
            // The flag changes only here, so during the animation it still describes the state
            // before the flip.
            this.isBackOfCardShowing = !this.isBackOfCardShowing;
            setEnabled(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    public Drawable getFrontDrawable() {
        return  drawableFront;
    }
    public Drawable getBackDrawable() {
        return  drawableBack;
    }

    public void setFrontDrawable(Drawable value) {
        this.drawableFront = value;
    }

    public void setBackDrawable(Drawable value) {
        this.drawableBack = value;
    }
}
