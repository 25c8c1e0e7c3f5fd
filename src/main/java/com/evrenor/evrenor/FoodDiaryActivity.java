/*
 * Shows one day's food diary: a circular calorie gauge and a list of meals loaded from the network
 * for the selected day. Every load, whether from onResume, the previous/next buttons or the date
 * picker, goes through doLoadFoodDairyFromNet. That method shows a shared spinner and starts
 * AsyncTaskLoadFoodDiary, whose result arrives in OnTaskFoodDiaryFinished. The callback picks an
 * animation from mAnimationType, which the buttons set before loading, then fills the gauge and
 * list through doRefreshCircleProgress and updates the day caption. mSelectedCalendar is the
 * single source of the day for requests, adapter and caption.
 */
package com.evrenor.evrenor;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterFoodDairy;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodDiary;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBCircleProgress;
import com.evrenor.evrenor.models.SBMeal;
import com.evrenor.evrenor.models.SBMeals;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBFlipAnimation;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.Calendar;

public class FoodDiaryActivity extends SBBaseActivity implements AsyncTaskLoadFoodDiary.OnTaskFoodDiaryFinishedListener {
    /**
     * Rebuilt for each previous/next result, with the gauge passed as both of its views.
     */
    SBFlipAnimation mFlipAnimation;
    ImageButton mImageButtonPrevDay, mImageButtonNextDay;
    LinearLayout mLinearLayoutContent;
    SBCircleProgress mSBCircleProgress;
    TextView mTextViewDay;
    /**
     * Day being shown. The buttons and the date picker change it in place, and it is read again
     * when the result arrives, so it also decides the past/present/future type and the caption.
     */
    Calendar mSelectedCalendar;
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;

    /**
     * Chooses how the next result is shown: START zooms the gauge in on the first load, FORWARD
     * and BACKWARD flip it, and NONE just refreshes. Every result resets it to NONE, so later
     * onResume loads and date-picker picks refresh without animation.
     */
    int mAnimationType = ANIMATION_START;
    private static final int ANIMATION_NONE = 0;
    private static final int ANIMATION_START = 1;
    private static final int ANIMATION_FORWARD = 2;
    private static final int ANIMATION_BACKWARD = 3;

    LinearLayoutManager mLinearLayoutManager;

    public static void doRunActivity(Context ctx) {
        Intent intent = new Intent(ctx, FoodDiaryActivity.class);
        // CLEAR_TOP combined with SINGLE_TOP brings an existing instance in the task to the front
        // instead of stacking a new one; onResume then reloads the day.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_diary);
        mImageButtonPrevDay = (ImageButton) findViewById(R.id.ImageButtonPrevDay);
        mImageButtonPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is not updated here; it changes when the result arrives in
                // OnTaskFoodDiaryFinished.
                mSelectedCalendar.add(Calendar.DATE, -1);
                mAnimationType = ANIMATION_BACKWARD;
                doLoadFoodDairyFromNet();
            }
        });
        mImageButtonNextDay = (ImageButton) findViewById(R.id.ImageButtonNextDay);
        mImageButtonNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedCalendar.add(Calendar.DATE, 1);
                mAnimationType = ANIMATION_FORWARD;
                doLoadFoodDairyFromNet();
            }
        });
        mTextViewDay = (TextView) findViewById(R.id.TextViewDay);
        // Must be set before doRefreshDayCaption below and before any click can fire, since both
        // read it.
        mSelectedCalendar = SBDateUtils.getTodayCalendar();
        mTextViewDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(FoodDiaryActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Acts only while the picker view is shown. The animation type is
                                // left unchanged, so this path refreshes without a flip.
                                if (view.isShown()) {
                                    mSelectedCalendar.set(year, monthOfYear, dayOfMonth);
                                    doLoadFoodDairyFromNet();
                                }
                            }
                        },

                        mSelectedCalendar.get(Calendar.YEAR),
                        mSelectedCalendar.get(Calendar.MONTH),
                        mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        doRefreshDayCaption();

        // Layout parts.
        mLinearLayoutContent = (LinearLayout) findViewById(R.id.LinearLayoutContent);
        mSBCircleProgress = (SBCircleProgress) findViewById(R.id.SBCircleProgress);
        mSBCircleProgress.doSetTopTextBold(true);
        mSBCircleProgress.doSetTopText("");
        mSBCircleProgress.doSetTopTextSize(R.dimen.circle_view_large_text_size);
        mSBCircleProgress.doSetTopTextColor(getResources().getColor(android.R.color.black));
        mSBCircleProgress.doSetBottomTextBold(false);
        mSBCircleProgress.doSetBottomText("");
        mSBCircleProgress.doSetImageResourse(R.drawable.food_icon);
        mSBCircleProgress.doSetImageTintColor(getResources().getColor(R.color.colorActivityDashboardCircleIn));
        mSBCircleProgress.doSetProgress(0.0f);
        mSBCircleProgress.doSetUseShadow(true);
        mSBCircleProgress.doSetProgressColorFromResource(R.color.colorPrimaryG);
        mSBCircleProgress.doSetBackgroundColorFromResource(android.R.color.white);
        // Hidden until the first result, when OnTaskFoodDiaryFinished makes it visible and zooms
        // it in.
        mSBCircleProgress.setVisibility(View.INVISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.RecycleView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        setTopMenuGreenScheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the first load after onCreate as well as each return to the screen.
        doLoadFoodDairyFromNet();
    }

    /**
     * Sums calories over all meals, shows eaten against goal in the gauge, then rebuilds the list
     * adapter for the selected day.
     */
    private void doRefreshCircleProgress(SBMeals sbMeals) {
        int allMaxCalories = 0;
        int allEatenCalories = 0;
        // A null result or a null meal array hides the list and blanks the gauge texts. The
        // gauge's last progress value is left as it was.
        if (null != sbMeals && null != sbMeals.meals) {
            for (int i = 0; i < sbMeals.meals.length; i++) {
                SBMeal sbMeal = sbMeals.meals[i];
                // Only positive values are added, so a meal with a zero or negative goal or eaten
                // value does not pull the totals down.
                if (sbMeal.goal.max_cals > 0)
                    allMaxCalories += sbMeal.goal.max_cals;
                if (sbMeal.eaten.cals > 0)
                    allEatenCalories += sbMeal.eaten.cals;
            }
            mSBCircleProgress.doSetTopText(Integer.toString(allEatenCalories));
            mSBCircleProgress.doSetBottomText(getResources().getString(R.string.activity_food_dairy_from) + " " +
                    Integer.toString(allMaxCalories));
            // The float cast avoids integer division: eaten 1500 of 2000 gives 1500 / 2000.0 * 100
            // = 75.0, where int division would give 0. A zero goal total shows 0 instead of
            // dividing by zero. Eating past the goal gives more than 100; 2500 of 2000 gives
            // 125.0.
            mSBCircleProgress.doSetProgress(allMaxCalories > 0 ? allEatenCalories / (float) allMaxCalories * 100.0f : 0.0f, true);

            int type;
            Calendar calToday = SBDateUtils.getTodayCalendar();
            // Compares the selected day with today through SBDateUtils.getIntDateFromCalendar.
            // Equal values mean present, a larger value for today means past, and anything else
            // means future.
            if (SBDateUtils.getIntDateFromCalendar(calToday) == SBDateUtils.getIntDateFromCalendar(mSelectedCalendar))
                type = SBRecycleViewAdapterFoodDairy.TYPE_PRESENT;
            else {
                if (SBDateUtils.getIntDateFromCalendar(calToday) > SBDateUtils.getIntDateFromCalendar(mSelectedCalendar))
                    type = SBRecycleViewAdapterFoodDairy.TYPE_PAST;
                else
                    type = SBRecycleViewAdapterFoodDairy.TYPE_FUTURE;
            }
            // A new adapter is created for each result, replacing the previous day's list; it gets
            // the day in seconds, the same value the request used.
            SBRecycleViewAdapterFoodDairy adapterFoodDairy = new SBRecycleViewAdapterFoodDairy(sbMeals.meals, this, type,
                    mSelectedCalendar.getTimeInMillis() / 1000.0);
            mRecyclerView.setAdapter(adapterFoodDairy);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // Only the list is hidden here; the gauge stays visible with empty texts.
            mRecyclerView.setVisibility(View.INVISIBLE);
            mSBCircleProgress.doSetTopText("");
            mSBCircleProgress.doSetBottomText("");
        }
    }

    private void doRefreshDayCaption() {
        mTextViewDay.setText(SBDateUtils.getDayNameByCalendarForFoodDiary(mSelectedCalendar, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_food_diary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private void doLoadFoodDairyFromNet() {
        // One spinner is shared across overlapping loads. If one is already showing, no new one is
        // made, and the first load to finish dismisses it.
        if (null == mProgressDialog) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this,
                    getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mProgressDialog.show();
        }
        // The same seconds form of the selected day is used for the request and for the
        // adapter.
        AsyncTaskLoadFoodDiary task = new AsyncTaskLoadFoodDiary(this, mSelectedCalendar.getTimeInMillis() / 1000.0);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
    }

    /**
     * Scales the gauge from zero to full size about its centre over 500 ms, and fillAfter keeps
     * the final scale. The sbMeals argument and the listener callbacks are not used.
     */
    private void playZoomInAnimation(final SBMeals sbMeals) {
        AnimationSet animSet = new AnimationSet(false);
        animSet.setDuration(500);

        ScaleAnimation zoom = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoom.setDuration(500);
        zoom.setFillAfter(true);
        animSet.addAnimation(zoom);
        animSet.setDuration(500);

        mSBCircleProgress.setAnimation(animSet);
        animSet.start();

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void OnTaskFoodDiaryFinished(THTTPResult result, final SBMeals sbMeals) {
        // First result after creation: make the gauge visible, fill it, then zoom it in.
        if (ANIMATION_START == mAnimationType) {
            mSBCircleProgress.setVisibility(View.VISIBLE);
            doRefreshCircleProgress(sbMeals);
            playZoomInAnimation(sbMeals);
            mAnimationType = ANIMATION_NONE;
        } else if (ANIMATION_FORWARD == mAnimationType || ANIMATION_BACKWARD == mAnimationType) {
            // Previous and next both flip the gauge. FORWARD calls reverse() on the flip, while
            // BACKWARD plays it as built.
            mFlipAnimation = new SBFlipAnimation(mSBCircleProgress, mSBCircleProgress);
            if (ANIMATION_FORWARD == mAnimationType)
                mFlipAnimation.reverse();
            mSBCircleProgress.startAnimation(mFlipAnimation);
            // The Handler binds to the looper of the calling thread, so the delayed refresh runs
            // on that thread 350 ms into the flip.
            Handler h = new Handler();
            // Refresh the values midway through the flip.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRefreshCircleProgress(sbMeals);
                }
            }, 350);
        } else
            doRefreshCircleProgress(sbMeals);
        // Reset on every branch, so that only the first load and a load following a button press
        // animate.
        mAnimationType = ANIMATION_NONE;
        // The caption is refreshed here rather than in the click handlers, so it changes together
        // with the new data.
        doRefreshDayCaption();
        if (null != mProgressDialog)
            mProgressDialog.dismiss();
        // Nulling the field after dismissing lets the next load create a fresh spinner.
        mProgressDialog = null;
    }
}
