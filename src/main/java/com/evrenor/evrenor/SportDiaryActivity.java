/*
 * Shows a per-day sport diary: the day being viewed lives in a Calendar, and changing it
 * (previous/next buttons, the date picker) or resuming the screen starts an asynchronous load of
 * that day's sport courses. The task calls back into OnTaskSportCourseFinished, which totals goals
 * and burned values into the circular progress view and fills the recycler list. The animation
 * used is chosen by mAnimationType, which the triggering action sets before the load: a zoom-in
 * for the first result, a flip for day stepping, none otherwise. A spinner dialog is created when
 * a load starts without one and is dismissed and cleared in the callback.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterSportDairy;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportCourse;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBCircleProgress;
import com.evrenor.evrenor.models.SBSportCourse;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBFlipAnimation;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.Calendar;

public class SportDiaryActivity extends SBBaseActivity
        implements AsyncTaskLoadSportCourse.OnTaskSportCourseFinishedListener
{
    ImageButton mImageButtonPrevDay;
    ImageButton mImageButtonNextDay;
    TextView mTextViewDay;
    LinearLayout mLinearLayoutContent;
    SBCircleProgress mSBCircleProgress;
    /**
     * Day being viewed, mutated in place by the buttons and the picker; its time in seconds
     * (milliseconds / 1000.0 as a double) is passed to both the load task and the list adapter.
     */
    Calendar mSelectedCalendar;
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    private final static int ANIMATION_NONE = 0;
    private final static int ANIMATION_START = 1;
    private final static int ANIMATION_FORWARD = 2;
    private final static int ANIMATION_BACKWARD = 3;
    /**
     * Set by whatever triggered a load and read once in the callback, which resets it to
     * ANIMATION_NONE; starting at ANIMATION_START makes only the first result zoom in.
     */
    int mAnimationType = ANIMATION_START;
    SBFlipAnimation mFlipAnimation;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of stacking a new
     * one. The caller's result arrives under REQUEST_CODE_SPORT_DAIRY.
     */
    public static void doRunActivity(Activity activity) {
        Intent mapIntent = new Intent(activity, SportDiaryActivity.class);
        mapIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        activity.startActivityForResult(mapIntent, REQUEST_CODE_SPORT_DAIRY);
    }

    @Override


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_diary);
        mImageButtonPrevDay = (ImageButton) findViewById(R.id.ImageButtonPrevDay);
        mImageButtonPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add carries across month and year boundaries, so stepping back from
                // March 1 lands on the last day of February.
                mSelectedCalendar.add(Calendar.DATE, -1);
                mAnimationType = ANIMATION_BACKWARD;
                doLoadSportDairyFromNet();
            }
        });
        mImageButtonPrevDay.setBackgroundResource(R.drawable.selector_menu_selector_orange);
        mImageButtonNextDay = (ImageButton) findViewById(R.id.ImageButtonNextDay);
        mImageButtonNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedCalendar.add(Calendar.DATE, 1);
                mAnimationType = ANIMATION_FORWARD;
                doLoadSportDairyFromNet();
            }
        });
        mImageButtonNextDay.setBackgroundResource(R.drawable.selector_menu_selector_orange);
        mTextViewDay = (TextView) findViewById(R.id.TextViewDay);
        // Assigned here, before any listener can fire and before doRefreshDayCaption below reads
        // it.
        mSelectedCalendar = SBDateUtils.getTodayCalendar();
        mTextViewDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The new date is applied only while the picker view is displayed.
                        if (view.isShown()) {
                            // Only year, month and day change; the time-of-day fields keep their
                            // values, and the month is zero-based as the picker reports it.
                            mSelectedCalendar.set(year, monthOfYear, dayOfMonth);
                            doLoadSportDairyFromNet();
                        }
                    }
                };
                DatePickerDialog datePickerDialog = new DatePickerDialog(SportDiaryActivity.this, mDateSetListener,
                        mSelectedCalendar.get(Calendar.YEAR),
                        mSelectedCalendar.get(Calendar.MONTH),
                        mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        doRefreshDayCaption();
        mLinearLayoutContent = (LinearLayout) findViewById(R.id.LinearLayoutContent);
        mSBCircleProgress = (SBCircleProgress) findViewById(R.id.SBCircleProgress);
        mSBCircleProgress.doSetTopTextBold(true);
        mSBCircleProgress.doSetTopText("");
        mSBCircleProgress.doSetTopTextSize(R.dimen.circle_view_large_text_size);
        mSBCircleProgress.doSetTopTextColor(getResources().getColor(android.R.color.black));
        mSBCircleProgress.doSetBottomTextBold(false);
        mSBCircleProgress.doSetBottomText("");
        mSBCircleProgress.doSetImageResourse(R.drawable.calories_burn);
        mSBCircleProgress.doSetImageTintColor(getResources().getColor(R.color.colorActivityDashboardCircleBurn));
        mSBCircleProgress.doSetProgress(0.0f);
        mSBCircleProgress.doSetUseShadow(true);
        mSBCircleProgress.doSetProgressColorFromResource(R.color.colorPrimaryO);
        mSBCircleProgress.doSetBackgroundColorFromResource(android.R.color.white);
        // Kept invisible until the first result arrives and the zoom-in reveals it.
        mSBCircleProgress.setVisibility(View.INVISIBLE);
        mRecyclerView = (RecyclerView)findViewById(R.id.RecycleView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        setTopMenuOrangeScheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the initial load for today happens here, not in
        // onCreate.
        this.doLoadSportDairyFromNet();
    }

    private void doRefreshDayCaption() {
        mTextViewDay.setText(SBDateUtils.getDayNameByCalendarForFoodDiary(mSelectedCalendar, this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sport_diary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private void doLoadSportDairyFromNet() {
        // A dialog that still exists means a load is already showing one; no second dialog is
        // made, though another task is still started.
        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(
                    SportDiaryActivity.this,
                    getResources().getString(R.string.dialog_please_wait)
                    , getResources().getString(R.string.dialog_data_is_loading)
                    , "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
            mProgressDialog.show();
        }
        // Seconds as a double, e.g. 1,700,000,000,000 ms becomes 1,700,000,000.0.
        AsyncTaskLoadSportCourse asyncTaskLoadSportCourse = new AsyncTaskLoadSportCourse(SportDiaryActivity.this
                , (mSelectedCalendar.getTimeInMillis() / 1000.0)
        );

        asyncTaskLoadSportCourse.setOnTaskFinishedListener(SportDiaryActivity.this);
        asyncTaskLoadSportCourse.doStartTask();
    }
    private void playZoomInAnimation() {
        // Scales the progress view from nothing to full size around its centre over 500 ms;
        // setFillAfter keeps the final scale once it ends.
        AnimationSet set = new AnimationSet(false);
        long duration = 500;
        set.setDuration(duration);
        Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(duration);
        scale.setFillAfter(true);
        set.addAnimation(scale);
        set.setDuration(duration);
        mSBCircleProgress.setAnimation(set);
        set.start();
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }


    @Override
    public void OnTaskSportCourseFinished(THTTPResult thttpResult, final SBSportCourse[] sbSportCourse) {

        // The first result makes the view visible and sets its values before the zoom starts, so
        // it grows in already showing the totals.
        if (ANIMATION_START == mAnimationType) {
            mSBCircleProgress.setVisibility(View.VISIBLE);
            doRefreshCircleProgress(sbSportCourse);
            this.playZoomInAnimation();
            mAnimationType = ANIMATION_NONE;
        } else if (mAnimationType == ANIMATION_FORWARD
                || mAnimationType == ANIMATION_BACKWARD) {
            // The same view is passed as both faces of the flip; stepping forward calls reverse()
            // so the flip turns the other way from stepping back.
            mFlipAnimation = new SBFlipAnimation(mSBCircleProgress, mSBCircleProgress);
            if (mAnimationType == ANIMATION_FORWARD) {
                mFlipAnimation.reverse();
            }
            mSBCircleProgress.startAnimation(mFlipAnimation);
            // Refresh the values midway through the flip
            Handler handler = new Handler();
            // The final array is captured by the Runnable, so the values shown are those of this
            // result even if another load has started meanwhile.
            handler.postDelayed(new Runnable() {
                public void run() {
                    doRefreshCircleProgress(sbSportCourse);
                }
            }, 350);
        } else {
            // Loads without a pending animation (date picker, onResume after the first load)
            // update the values immediately.
            doRefreshCircleProgress(sbSportCourse);
        }
        // Resets the type so the next load animates only if its trigger sets a type again.
        mAnimationType = ANIMATION_NONE;
        doRefreshDayCaption();
        // Nulling the field lets the next load create and show a fresh dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Sums goal and burned over all courses, skipping values of zero or below and dropping
     * fractions per entry (goal 150.7 adds 150). Percentage example: burned 300 of goal 600 gives
     * 50; burned 900 of 600 gives 150, passed on unclamped; a zero goal gives 0 instead of
     * dividing by zero.
     */
    private void doRefreshCircleProgress(SBSportCourse[] sbSports) {
        int totalGoal = 0;
        int totalBurned = 0;
        if (sbSports != null && sbSports.length > 0) {
            for (int i = 0; i < sbSports.length; i++) {
                SBSportCourse sbSport = sbSports[i];
                if (sbSport.goal > 0) {
                    totalGoal += (int) sbSport.goal;
                }
                if (sbSport.burned > 0) {
                    totalBurned += (int) sbSport.burned;
                }
            }
            mSBCircleProgress.doSetTopText(Integer.toString(totalBurned));
            mSBCircleProgress.doSetBottomText(getResources().getString(R.string.activity_food_dairy_from) + " " + Integer.toString(totalGoal));
            mSBCircleProgress.doSetProgress(totalGoal > 0 ? ((float) totalBurned / (float) totalGoal) * 100f : 0f, true);

            // A new adapter is built for every result, carrying the courses and the viewed day in
            // seconds.
            com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterSportDairy adapterSportDairy =
                    new com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterSportDairy(sbSports, SportDiaryActivity.this,
                    (mSelectedCalendar.getTimeInMillis() / 1000.0));
            mRecyclerView.setAdapter(adapterSportDairy);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // For a null or empty result the list is hidden and both texts cleared, while the
            // progress value keeps whatever the previous day set.
            mRecyclerView.setVisibility(View.INVISIBLE);
            mSBCircleProgress.doSetTopText("");
            mSBCircleProgress.doSetBottomText("");
        }
    }


}
