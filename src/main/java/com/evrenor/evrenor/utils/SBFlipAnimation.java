package com.evrenor.evrenor.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 700 ms card flip around the vertical axis. Half-way, at 350 ms, fromView is hidden and toView
 * shown; the same view may be given twice, and it then stays visible.
 */
public class SBFlipAnimation extends Animation {
    private static final long DURATION_MS = 700;

    private View mFromView;
    private View mToView;
    private boolean mForward = true;
    private boolean mSwapped = false;
    private float mCenterX;
    private float mCenterY;
    private Camera mCamera;

    public SBFlipAnimation(View fromView, View toView) {
        this.mFromView = fromView;
        this.mToView = toView;
        setDuration(DURATION_MS);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Turns the other way and swaps the two views.
     */
    public void reverse() {
        mForward = false;
        View view = mFromView;
        mFromView = mToView;
        mToView = view;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
        mSwapped = false;
        if (mCamera == null) mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // The second half turns from -90 back to 0, so the new face is not mirrored.
            degrees -= 180f;
            if (!mSwapped) {
                mSwapped = true;
                if (mFromView != mToView) mFromView.setVisibility(View.GONE);
                mToView.setVisibility(View.VISIBLE);
            }
        }
        if (!mForward) degrees = -degrees;

        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
