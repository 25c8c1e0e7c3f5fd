/*
 * Shows a spinning progress circle at launch and decides which screen follows. `onResume` branches
 * on the stored auth token: with a token it loads measurements and opens the dashboard if any
 * exist, or first measurement entry if none do. Without a token it waits a random delay and then
 * checks the token again, opening the dashboard or login. Both paths fade the circle out over 500
 * ms and navigate only when the fade ends, then call `finish()` so Back does not return here.
 * `onPause` cancels whichever wait is pending, because `onResume` starts a fresh one each time.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import at.grabner.circleprogress.CircleProgressView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadMeasurements;
import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.THTTPResult;

import java.util.Random;

public class SplashscreenActivity extends Activity {

    /**
     * Extra delay units added to the random splash wait; each unit adds 100 ms. Both start at 0.
     */
    int msToAddArticles = 0;
    int msToAddEbooks = 0;

    CircleProgressView mPV;
    /**
     * Holds the load started by the token branch so `onPause` can cancel it.
     */
    AsyncTaskLoadMeasurements mTask;
    /**
     * Holds the delayed runnable of the no-token branch so `onPause` can remove it.
     */
    Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        mPV = (CircleProgressView) findViewById(R.id.CircleProgressView);
        // Clears any spin state before styling the circle; `spin()` at the end restarts it with
        // the settings below.
        mPV.stopSpinning();
        mPV.setRimColor(Color.argb(125, 255, 255, 255));
        mPV.setSpinBarColor(Color.argb(175, 255, 255, 255));
        mPV.setRimWidth(25);
        mPV.setBarWidth(25);
        mPV.setContourSize(0);

        mPV.setUseShadow(false);
        mPV.setSpinningBarLength(110);
        mPV.setSpinSpeed(4);

        mPV.setValue(0);
        mPV.spin();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The load or delay that onResume started stops here; the next resume starts a new one.
        super.onPause();
        if (mTask != null) mTask.doCancelTask();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String authToken = SBBasePreferences.getUserAuthAuthToken(this);
        // An empty token counts as logged out, the same as a missing one.
        if (authToken != null && authToken.length() > 0) {
            mTask = new AsyncTaskLoadMeasurements(this);
            mTask.setOnTaskFinishedListener(new AsyncTaskLoadMeasurements.OnTaskMeasurementsFinishedListener() {
                @Override
                public void OnTaskMeasurementsFinished(THTTPResult result, SBMeasurement[] sbMeasurements) {
                    mPV.stopSpinning();
                    Animation an =  new AlphaAnimation( 1.0f,0.0f );
                    an.setDuration(500);
                    // The view ends fully transparent; it is only hidden with `GONE` in
                    // `onAnimationEnd`.
                    mPV.setAnimation(an);

                    mPV.startAnimation(an);
                    an.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // No measurements sends the user to first input, seeded with
                            // `LoginActivity.DEFUALT_WEIGHT`.
                            if (sbMeasurements.length > 0) {
                                DashboardActivity.doRunActivity(SplashscreenActivity.this);
                            } else {
                                MeasurementsActivity.doRunActivityFirstInput(SplashscreenActivity.this, LoginActivity.DEFUALT_WEIGHT );
                            }
                            mPV.setVisibility(View.GONE);
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
            mTask.doStartTask();
        } else {
            Random myRand = new Random();
            // `nextInt(15)` gives 0 to 14, so with both extra fields at 0 this is 35 to 49 units,
            // which is 3500 to 4900 ms after multiplying by 100.
            int delayMs = myRand.nextInt(15) + 35 + msToAddArticles + msToAddEbooks;

            delayMs = delayMs * 100;

            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPV.stopSpinning();
                    Animation an = new AlphaAnimation(1.0f, 0.0f);
                    an.setDuration(500);
                    mPV.setAnimation(an);

                    mPV.startAnimation(an);
                    an.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The token is read again at the end of the delay, so a token saved
                            // during the wait still leads to the dashboard.
                            String authToken = SBBasePreferences.getUserAuthAuthToken(SplashscreenActivity.this);
                            if (authToken != null && authToken.length() > 0) {
                                DashboardActivity.doRunActivity(SplashscreenActivity.this);
                            } else {
                                Intent intent = new Intent(SplashscreenActivity.this, LoginActivity.class);
                                // With `CLEAR_TOP` and `SINGLE_TOP`, an existing login instance in
                                // the task is brought forward and the activities above it are
                                // removed, so no second copy is created.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            mPV.setVisibility(View.GONE);
                            finish();
                        }


                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, delayMs);
        }
    }
}
