/*
 * Shows the sport exercises for one date and category id, and lets the user add a free activity as
 * a new workout. doRunActivity packs the launch values into extras, and onCreate reads them back
 * and fills the header. Every onResume starts an exercise load, and OnTaskSportExerciseFinished
 * rebuilds the list adapter and dismisses the spinner. The add path runs from the adapter's
 * add-custom click, through a single-choice dialog and the add-workout task, to
 * OnTaskSportAddWorkoutFinished. That callback records the new id in mIdToOpen and reloads, and
 * the reload then opens that exercise's screen. Both paths share one mProgressDialog, so only one
 * spinner shows at a time.
 */
package com.evrenor.evrenor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterSportExercises;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportAddWorkout;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportExercise;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBSportSearch;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class SportExercisesActivity extends SBBaseActivity implements AsyncTaskLoadSportExercise.OnTaskSportExerciseFinishedListener, AsyncTaskLoadSportAddWorkout.OnTaskSportAddWorkoutFinishedListener
{
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    TextView mTextViewTypeName;
    SBImageView mImageViewType;
    /**
     * Array from the most recent load, null until the first load finishes; the add-custom handler
     * reads it to list the exercise ids already present.
     */
    SBSportExerciseHolder[] mSportExerciseHolder;
    /**
     * Choices shown in the add dialog; the dialog's click handler indexes this array by the picked
     * row, so it must stay the same array while the dialog is open.
     */
    SBSportSearch[] mSportFreeActivity;

    public static String EXTRA_DATE_DOUBLE = "EXTRA_DATE_DOUBLE";
    public static String EXTRA_ID = "EXTRA_ID";
    public static String EXTRA_CAPTION = "EXTRA_CAPTION";
    public static String EXTRA_DRAWABLE_URL = "EXTRA_DRAWABLE_URL";

    String mCaption;
    double mDt;
    int mId;
    String mImageResourceUrl;
    ProgressDialog mProgressDialog;

    /**
     * Pending exercise to open after the next reload; -1 means none, and only values above zero
     * trigger a launch.
     */
    int mIdToOpen = -1;

    /**
     * onCreate reads every value back through getExtras, so an intent started without these extras
     * gives a null Bundle there.
     */
    public static void doRunActivity(Context context, int id, double dt, String caption, String image_resource_url)
    {
        Intent intent = new Intent(context, SportExercisesActivity.class);
        intent.putExtra(EXTRA_DATE_DOUBLE, dt);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_CAPTION, caption);
        intent.putExtra(EXTRA_DRAWABLE_URL, image_resource_url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_exercise);

        // A missing key yields 0 from getDouble and getInt and null from getString, not an
        // exception.
        mDt = getIntent().getExtras().getDouble(EXTRA_DATE_DOUBLE);
        Log.d("Date:", SBDateUtils.doubleToString(mDt));
        mId = getIntent().getExtras().getInt(EXTRA_ID);
        mCaption = getIntent().getExtras().getString(EXTRA_CAPTION);
        mImageResourceUrl = getIntent().getExtras().getString(EXTRA_DRAWABLE_URL);
        mRecyclerView = (RecyclerView)findViewById(R.id.RecycleView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mTextViewTypeName = (TextView)findViewById(R.id.TextViewTypeName);
        mTextViewTypeName.setText(mCaption);
        // The header image is set only for a non-empty URL; otherwise mImageViewType stays null
        // and the layout's own image remains.
        if (mImageResourceUrl != null && mImageResourceUrl.length() > 0)
        {
            mImageViewType = (SBImageView) findViewById(R.id.ImageViewType);
            mImageViewType.setImageScale(ImageView.ScaleType.FIT_CENTER);
            mImageViewType.setImageFromUrl(mImageResourceUrl);
            mImageViewType.setColorFilter(getResources().getColor(R.color.colorActivityDashboardCircleBurn));
        }
        setTopMenuOrangeScheme();
    }

    /**
     * Creates a spinner only when none exists, so a spinner left over from the add path is reused
     * rather than stacked. It then passes -1 for the last two task arguments, slots the
     * add-workout callback fills with the new exercise id.
     */
    private void doLoadDataOnResume()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog =
                    SBProgressUtils.newInstanceSpinner(SportExercisesActivity.this,
                            getResources().getString(R.string.dialog_please_wait),
                            getResources().getString(R.string.dialog_data_is_loading),
                            "",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
            mProgressDialog.show();
        }

        AsyncTaskLoadSportExercise taskLoadSportExercise = new AsyncTaskLoadSportExercise(this, mDt, mId, -1, -1);
        taskLoadSportExercise.setOnTaskFinishedListener(this);
        taskLoadSportExercise.doStartTask();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list reloads on every resume, so data changed on the detail screen shows up when the
        // user comes back.
        doLoadDataOnResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sport_exercise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnTaskSportExerciseFinished(THTTPResult result, SBSportExerciseHolder[] SBSportExerciseHolder, int idExersize, int position)
    {
        // The task can finish after the activity is destroyed; the guard keeps the views and
        // dialogs of a dead activity from being touched.
        if (!isDestroyed())
        {
            mSportExerciseHolder = SBSportExerciseHolder;

            // The adapter's last argument is true only when this screen was opened with id -1.
            SBRecycleViewAdapterSportExercises recycleVIewExercisesAdapter = new SBRecycleViewAdapterSportExercises(SBSportExerciseHolder, this, mId==-1);
            recycleVIewExercisesAdapter.setOnSportExercisesItemClickListener(new SBRecycleViewAdapterSportExercises.OnSportExercisesItemClickListener()
            {
                @Override
                public void OnSportExercisesItemClick(SBSportExerciseHolder sportExercise)
                {
                    // The tapped exercise's id fills both of the last two arguments.
                    SportExerciseActionActivity.doRunActivity(
                            SportExercisesActivity.this,
                            mDt,
                            mId,
                            sportExercise.exercise_id,
                            sportExercise.exercise_id);
                }

                @Override
                public void OnAddCustomItemClick()
                {
                    // Collects the ids already listed so getSportSearch receives them; with an
                    // empty list the array has length 0.
                    int existsId[] = new int[mSportExerciseHolder.length];
                    for (int i=0; i<mSportExerciseHolder.length; i++)
                        existsId[i] = mSportExerciseHolder[i].exercise_id;

                    // The lookup uses the current time from getCurrentTimeInDouble, not the
                    // screen's date mDt.
                    mSportFreeActivity = SBSportSearch.getSportSearch(SportExercisesActivity.this, getCurrentTimeInDouble(), true, existsId);
                    AlertDialog.Builder adb = new AlertDialog.Builder(SportExercisesActivity.this);
                    CharSequence []lsiNames = new CharSequence[mSportFreeActivity.length];
                    for (int i=0; i<mSportFreeActivity.length; i++)
                        lsiNames[i] = mSportFreeActivity[i].sportsearch_name;

                    // Row 0 starts checked, and tapping any row starts the add right away; the
                    // dialog has no confirm button, only cancel.
                    adb.setSingleChoiceItems(lsiNames, 0, new DialogInterface.OnClickListener()
                    {
                          public void onClick(DialogInterface d, int n)
                          {
                              /* User picked an activity to add as a workout */

                              d.dismiss();
                              // Same shared spinner field as the load path; it stays up through
                              // both the add task and the reload that follows it.
                              if (mProgressDialog == null)
                              {
                                  mProgressDialog =
                                          SBProgressUtils.newInstanceSpinner(SportExercisesActivity.this,
                                                  getResources().getString(R.string.dialog_please_wait),
                                                  getResources().getString(R.string.dialog_data_is_loading),
                                                  "",
                                                  new DialogInterface.OnClickListener()
                                                  {
                                                      @Override
                                                      public void onClick(DialogInterface dialog, int which)
                                                      {

                                                      }
                                                  });
                                  mProgressDialog.show();
                              }

                              // The picked row n maps to mSportFreeActivity[n].sportsearch_id, and
                              // the workout is added on the screen's date mDt.
                              AsyncTaskLoadSportAddWorkout asyncTaskLoadAddSport = new AsyncTaskLoadSportAddWorkout(
                                        SportExercisesActivity.this,
                                       mDt,
                                       -1,
                                       mSportFreeActivity[n].sportsearch_id,
                                       null,
                                       -1);

                              asyncTaskLoadAddSport.setOnTaskFinishedListener(SportExercisesActivity.this);
                              asyncTaskLoadAddSport.doStartTask();


                          }
                    });

                    adb.setNegativeButton(getResources().getString(R.string.dialog_cancel_button), null);
                    adb.show();
                }
            });
            mRecyclerView.setAdapter(recycleVIewExercisesAdapter);
            // Setting the field to null lets the next load or add create a fresh spinner instead
            // of reusing a dismissed one.
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Runs only on the reload that follows a successful add. For example, if the add
            // returns id 57, this opens exercise 57 and resets the field to -1, so later resumes
            // don't reopen it.
            if (mIdToOpen>0)
            {
                SportExerciseActionActivity.doRunActivity(
                        SportExercisesActivity.this,
                        mDt,
                        mId,
                        mIdToOpen,
                        mIdToOpen);
                mIdToOpen = -1;
            }
        }
    }

    @Override
    public void OnTaskSportAddWorkoutFinished(THTTPResult result, int idExersize, int position)
    {
        // On success the spinner stays up, because the reload below ends in
        // OnTaskSportExerciseFinished, which dismisses it. On any other code the spinner is closed
        // and the list is left as it was, with no message shown.
        if (result.code == THTTPResult.SUCCESS_CODE)
        {
            mIdToOpen = idExersize;
            // Unlike the resume load, this passes the new exercise id as the fourth argument
            // instead of -1.
            AsyncTaskLoadSportExercise taskLoadSportExercise = new AsyncTaskLoadSportExercise(this, mDt, mId, idExersize, -1);
            taskLoadSportExercise.setOnTaskFinishedListener(this);
            taskLoadSportExercise.doStartTask();
        }
        else
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
