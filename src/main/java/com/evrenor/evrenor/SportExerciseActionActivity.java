/*
 * Drives one exercise screen, which times or records workout sets for one exercise on one date and
 * stores them through background tasks. onCreate reads the date, type, group and exercise ids from
 * the intent and calls doLoadActivityForId. That method rebuilds the exercise list and either
 * shows the stored data or first stores an empty workout. Every save goes through
 * doLogSportActivity, then AsyncTaskLoadSportAddWorkout, then AsyncTaskLoadSportExercise, and ends
 * in OnTaskSportExerciseFinished, which reloads the screen and dismisses the shared progress
 * dialog. Timer, dialogs and list callbacks all share mTotalSeconds, mSportExercise and
 * mSportExerciseHolder.
 */
package com.evrenor.evrenor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportAddWorkout;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportExercise;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.fragments.SBFragmentSportActionSet;
import com.evrenor.evrenor.models.SBSportExercise;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBSportWorkout;
import com.evrenor.evrenor.models.SBSportWorkoutSet;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBDateUtils;
import com.evrenor.evrenor.utils.SBFlipAnimation;
import com.evrenor.evrenor.utils.SBImageUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The three interfaces are the callbacks for the two save and reload tasks and for the set list
 * fragment; each leads back into doLogSportActivity or doLoadActivityForId.
 */
public class SportExerciseActionActivity extends SBBaseActivity
							implements AsyncTaskLoadSportAddWorkout.OnTaskSportAddWorkoutFinishedListener, 
										SBFragmentSportActionSet.OnSBFragmentSportActionSetListener,
										AsyncTaskLoadSportExercise.OnTaskSportExerciseFinishedListener
{

	/**
	 * Intent extra keys; doRunActivity writes all four and onCreate reads all four, so the two
	 * must use the same keys.
	 */
	public static final String EXTRA_PARAM_DATE = "EXTRA_PARAM_DATE";
	public static final String EXTRA_PARAM_TYPE = "EXTRA_PARAM_TYPE";
	public static final String EXTRA_PARAM_ID = "EXTRA_PARAM_ID";
	public static final String EXTRA_PARAM_GROUP_ID = "EXTRA_PARAM_GROUP_ID";

	/**
	 * Elapsed seconds. The running timer counts it up, doLoadSportData fills it from stored
	 * minutes, doLogSportActivity overwrites it from the value it saves, and doResetTimer sets it
	 * to 0.
	 */
	private int mTotalSeconds = 0;
	CountDownTimer mCountDownTimer;

	private TextView mTextViewStartStop;
	private TextView mTextViewMin;
	private TextView mTextViewSec;
	private TextView mTextViewCurrentLast;
	private ImageView mImageViewAction;
	private Spinner mSpinnerActivity;
	private Button mButtonAddYourTime;
	private FrameLayout mFrameLayoutSet;
	private ImageView mImageViewStartStop;
	private FrameLayout mFrameLayoutStartStop;
	/**
	 * Flipped only at the end of the delayed runnable in the start/stop click handler, so it stays
	 * unchanged during the 350 ms animation.
	 */
	private boolean mIsTimerOn = false;

	private double mDate;
	private int mType;
	private int mId;
	private int mGroupId;
	/**
	 * Day id of the matched holder, used when doAddEmptySetForType creates a workout for an
	 * exercise that has no match.
	 */
	private int mDayId;

	SBSportExerciseHolder[] mSportExerciseHolders;
	SBSportExerciseHolder mSportExerciseHolder;
	SBSportExercise mSportExercise;
	ArrayList<SBSportExercise> mSportExercises;
	/**
	 * Position of mSportExercise within the matched holder's exercises, which is also its position
	 * in the spinner; it stays -1 until a match is found.
	 */
	private int mSportExerciseActiveIndex = -1;
	private SBFragmentSportActionSet mFragmentSet;
	private ProgressDialog mProgressDialog;
	/**
	 * The sets last sent to the server. Types 3 and 4 also read element 0 of it to show the heart
	 * rate range.
	 */
	SBSportWorkout[] mSportWorkoutToPass;
	
	private Dialog mDialogAddTime;
	private LinearLayout mLinearLayoutHeartRate;
	private EditText mEditTextHMax;
	private EditText mEditTextHMin;
	private EditText mEditTextMinutes;
	/**
	 * Shared by the time dialog and the set dialog; both text watchers enable whichever button the
	 * most recently built dialog assigned here.
	 */
	private Button mButtonOk;
	private LinearLayout mLinearLayoutMin;

	private Dialog mDialogAddSet;
	private EditText mEditTextRepeats;
	private EditText mEditTextWeight;
	private TextView mTextViewWeight;
	
	/**
	 * The only place the four extras are written; onCreate expects each of them to be present.
	 */
	public static void doRunActivity(Context context, double date, int type, int exersize_group_id, int exersize_id)
	{
		Intent intent = new Intent(context, SportExerciseActionActivity.class);
		intent.putExtra(EXTRA_PARAM_DATE, date);
		intent.putExtra(EXTRA_PARAM_TYPE, type);
		intent.putExtra(EXTRA_PARAM_GROUP_ID, exersize_group_id);
		intent.putExtra(EXTRA_PARAM_ID, exersize_id);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sport_exercise_action);
		
		// getExtras() is read for each value, so the activity has to be started through
		// doRunActivity or with the same extras.
		mDate = getIntent().getExtras().getDouble(EXTRA_PARAM_DATE);
		Log.d("Date:", SBDateUtils.doubleToString(mDate));
		mType = getIntent().getExtras().getInt(EXTRA_PARAM_TYPE);
		mId = getIntent().getExtras().getInt(EXTRA_PARAM_ID);
		mGroupId = getIntent().getExtras().getInt(EXTRA_PARAM_GROUP_ID);
		
		mTextViewStartStop = (TextView)findViewById(R.id.textViewStartStop);
		mTextViewMin = (TextView)findViewById(R.id.textViewMin);
		mTextViewSec = (TextView)findViewById(R.id.textViewSec);
		mTextViewCurrentLast = (TextView)findViewById(R.id.textViewCurrentLast);
		mTextViewStartStop.setText(R.string.activity_sport_action_start);
		mImageViewAction = (ImageView)findViewById(R.id.imageViewAction);
		mSpinnerActivity = (Spinner)findViewById(R.id.spinner);
		mButtonAddYourTime = (Button)findViewById(R.id.ButtonAddYourTime);
		
		// Passing -1 for both arguments opens an empty dialog whose entry is added as a new set.
		mButtonAddYourTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				doShowAddTimeDialog(-1, -1);
			}
		});
		
		mFrameLayoutSet = (FrameLayout)findViewById(R.id.FrameLayoutSet);
		mFrameLayoutStartStop = (FrameLayout)findViewById(R.id.FrameLayoutStartStop);
		
		mImageViewStartStop = (ImageView)findViewById(R.id.ImageViewStartStop);
		// The state switch runs 350 ms after the click so the new icon appears once the flip
		// animation has run; the animation is reversed when the timer is being stopped.
		mImageViewStartStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SBFlipAnimation mFlipAnimation = new SBFlipAnimation(mImageViewStartStop, mImageViewStartStop);
				if(mIsTimerOn)
				{
					mFlipAnimation.reverse();
				}
				mImageViewStartStop.startAnimation(mFlipAnimation);
				Handler handler=new Handler();
				// Checks mIsTimerOn again when it runs, then flips it as its last step, so the
				// handler switches between start and stop on alternate clicks.
				handler.postDelayed(new Runnable() 
				{
					public void run() 
					{
						if(mIsTimerOn)
						{
							mImageViewStartStop.setImageResource(R.drawable.start_time);					
							doStopTimer();		
							mTextViewStartStop.setText(R.string.activity_sport_action_start);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		

							SBSportWorkout itemToPass = new SBSportWorkout();
							// Converts seconds to minutes, the unit that set_value is stored in;
							// for example 90 s becomes 1.5.
							itemToPass.set_value = mTotalSeconds / 60.0f;
							
							// Type 2 saves the elapsed time straight away. Types 3 and 4 first ask
							// for heart rate in the dialog, prefilled with whole minutes. Other
							// types only stop the timer.
							switch(mSportExercise.workout_type)
							{
								case 2:
									doLogSportActivity(itemToPass, -1);
									break;
									
								case 3:
								case 4:
									doShowAddTimeDialog(-1, mTotalSeconds);
									break;	
							}
						}
						else
						{
							mImageViewStartStop.setImageResource(R.drawable.stop_time);					
							doStartTimer();
							mTextViewStartStop.setText(R.string.activity_sport_action_stop_and_save);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						// A second click that arrives before this runnable has run would read the
						// old value and schedule the same switch again.
						mIsTimerOn = !mIsTimerOn;
					}
				}, 350);
			}
		});
		
		SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(mButtonAddYourTime);
		
		mFragmentSet = (SBFragmentSportActionSet)getSupportFragmentManager().findFragmentById(R.id.fragmentSet);
		mFragmentSet.setOnSBFragmentSportActionSetListener(this);
		
		doLoadActivityForId(mId, false, false);

		doPrepareSpinner();
		setTopMenuOrangeScheme();
	}
	
	/**
	 * Chooses the dialog variant by workout type: none for types 0 and 1, the heart rate fields
	 * for 3 and 4, and minutes only for the rest, such as type 2. set_num of -1 saves the entry as
	 * a new set.
	 */
	private void doShowAddTimeDialog(int set_num, int seconds)
	{
		switch(mSportExercise.workout_type)
		{
			case 0:
			case 1:
				// not supported
				break;
			
			case 3:
			case 4:
				doShowAddTimeDialogType2(true, set_num, seconds);
				break;
				
			default:
				doShowAddTimeDialogType2(false, set_num, seconds);
				break;
		}
	}
	
	/**
	 * The OK button is disabled until textWatcherAddValues sees the required fields filled in. Its
	 * parsing therefore never gets empty text, though it can still get text that is not a number.
	 */
	private void doShowAddTimeDialogType2(final boolean showHeartRate, final int set_num, int seconds)
	{
		mDialogAddTime = new Dialog(this);
		mDialogAddTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogAddTime.setContentView(R.layout.dialog_add_sport_activitys);
		
		mLinearLayoutMin = (LinearLayout)mDialogAddTime.findViewById(R.id.LinearLayoutMin);
		mLinearLayoutHeartRate = (LinearLayout)mDialogAddTime.findViewById(R.id.LinearLayoutHeartRate);
		
		if(!showHeartRate)
		{
			mLinearLayoutHeartRate.setVisibility(View.GONE);
		}
		
		mButtonOk = (Button)mDialogAddTime.findViewById(R.id.buttonOk);
		// The minutes field is prefilled before the watcher is attached, so that prefill alone
		// does not enable OK; the next edit does.
		mButtonOk.setEnabled(false);
		mButtonOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SBSportWorkout workout = new SBSportWorkout();
				workout.set_num = set_num;
				// The edit text fields are assigned further down, but this listener reads them
				// only on click, after they are set.
				workout.set_value = Float.parseFloat(mEditTextMinutes.getText().toString());
				if(showHeartRate)
				{
					workout.set_bm_max = Integer.parseInt(mEditTextHMax.getText().toString());
					workout.set_bm_min = Integer.parseInt(mEditTextHMin.getText().toString());
				}
				doLogSportActivity(workout, -1);
				
				mDialogAddTime.dismiss();
			}
		});
		
		mEditTextHMin = (EditText)mDialogAddTime.findViewById(R.id.editTextHMin);
		mEditTextHMax = (EditText)mDialogAddTime.findViewById(R.id.editTextHMax);
		mEditTextMinutes = (EditText)mDialogAddTime.findViewById(R.id.editTextMinutes);
		
		// The prefill keeps whole minutes only: 150 seconds gives 150 / 60.0 = 2.5, which is cut
		// to 2 and shown as "2".
		if(seconds > 0)
		{
			mEditTextMinutes.setText(Integer.toString( (int)Math.abs(seconds / 60.0)));
			doMoveCursorToEnd(mEditTextMinutes);
		}
		
		mEditTextMinutes.addTextChangedListener(textWatcherAddValues);
		mEditTextHMax.addTextChangedListener(textWatcherAddValues);
		mEditTextHMin.addTextChangedListener(textWatcherAddValues);
		
		Button buttonCancel = (Button)mDialogAddTime.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialogAddTime.dismiss();
			}
		});
		
		mDialogAddTime.show();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * CountDownTimer is used to count up: each one-second tick adds a second to mTotalSeconds.
	 * Starting again does not reset the total, so a resumed timer continues from the earlier
	 * value.
	 */
	public void doStartTimer()
	{
		doStopTimer();
		
		// Runs for at most 86 400 000 ms, which is 24 hours; onFinish does nothing, so counting
		// just stops after that.
		mCountDownTimer = new CountDownTimer(86400000, 1000) 
		{
			public void onTick(long millisUntilFinished) 
			{
				mTotalSeconds++;
				doSetTimerTextViewes();
			}

			public void onFinish() 
			{					
			}
		};
		mCountDownTimer.start();
	}
	
	private void doSetTimerTextViewes()
	{
		// For example, 125 seconds shows as "02" and "05". Minutes are zero padded only up to two
		// digits, so 6000 seconds shows "100".
		int minutes = mTotalSeconds / 60;
		int seconds = mTotalSeconds % 60;
		mTextViewMin.setText(String.format("%02d", minutes));
		mTextViewSec.setText(String.format("%02d", seconds));
		
		// Set min/max heart beats //
		if(mSportWorkoutToPass != null)
		{
			// Only types 3 and 4 show the heart rate range. It is taken from the last saved array
			// and cleared when that array is empty or either bound is -1 or lower.
			switch(mSportExercise.workout_type)
			{
				case 3:
				case 4:
					if(mSportWorkoutToPass.length > 0)
					{
						if(mSportWorkoutToPass[0].set_bm_min > -1 && mSportWorkoutToPass[0].set_bm_max > -1)
						{
							mTextViewCurrentLast.setText(String.format("%d - %d", mSportWorkoutToPass[0].set_bm_min, mSportWorkoutToPass[0].set_bm_max));
						}
						else
						{
							mTextViewCurrentLast.setText("");
						}
					}
					else
					{
						mTextViewCurrentLast.setText("");
					}
					break;
			}
		}
	}
	
	/**
	 * Cancels the timer but keeps the instance; doStartTimer replaces it with a new one.
	 */
	private void doStopTimer()
	{
		if(mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
	}
	
	/**
	 * Called from onDestroy so that no tick keeps updating views after the activity is gone.
	 */
	private void doResetTimer()
	{
		doStopTimer();
		
		mTotalSeconds = 0;
		mTextViewMin.setText("00");
		mTextViewSec.setText("00");
	}
	
	/**
	 * Has to run after doLoadActivityForId, because mSportExercises is only filled there; with a
	 * null or empty list the spinner is left as it is.
	 */
	private void doPrepareSpinner()
	{
        if(mSportExercises != null && mSportExercises.size() > 0)
        {
        	String[] arrayForAdapter = new String[mSportExercises.size()];
        	for(int i = 0; i < mSportExercises.size(); i++)
        	{
        		arrayForAdapter[i] = mSportExercises.get(i).exercise_name;
        	}

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_evrenor, arrayForAdapter);
            adapter.setDropDownViewResource(R.layout.list_item_activity_choose);
            mSpinnerActivity.setAdapter(adapter);
            // Selects the exercise that doLoadActivityForId matched; choosing an item later
            // reloads the screen for that exercise's id.
            mSpinnerActivity.setSelection(mSportExerciseActiveIndex);
            
		    mSpinnerActivity.setOnItemSelectedListener(new OnItemSelectedListener() 
		    {
		      @Override
		      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
		      {
		    	  mSportExerciseActiveIndex = position;
		    	  mSportExercise = mSportExercises.get(position);
		    	  
		    	  doLoadActivityForId(mSportExercise.exercise_id, false, false);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> arg0) 
		      {
		      }
		    });

	        mSpinnerActivity.setEnabled(true);
	        // With one exercise there is nothing to choose, so the spinner is made transparent and
	        // its touch listener consumes every touch to stop it from opening.
	        if(mSportExercises.size() == 1)
	        {
	    		mSpinnerActivity.setBackgroundResource(android.R.color.transparent);   
	    		mSpinnerActivity.setOnTouchListener(new OnTouchListener()
	    		{
	    			@Override
	    			public boolean onTouch(View v, MotionEvent event)
	    			{
	    				return true;
	    			}
	    		});
	        }
        }
	}
	
	/**
	 * _update and scrolToBottom are passed only to the set fragment, and only for types 0 and 1.
	 * mId becomes activity_id, which later saves and reloads use.
	 */
	private void doLoadActivityForId(int activity_id, boolean _update, boolean scrolToBottom)
	{
		// The holder list is rebuilt on every load. Only the holder of the group from the intent
		// is searched, so a spinner choice finds its exercise in the same holder.
		mSportExerciseHolders = SBSportExerciseHolder.getSportExerciseHolder(this, mDate, mType);
		mId = activity_id;
		
		boolean createNew = true;
		
		// Clears the existing list in place, so the list keeps being the same object and is
		// refilled below.
		if(mSportExercises != null)
		{
			mSportExercises.clear();
		}
		else
		{
			mSportExercises = new ArrayList<SBSportExercise>();
		}
		
		// Every exercise of the matching holder goes into the list, not only the matched one,
		// because this list feeds the spinner.
		for(int i = 0; i < mSportExerciseHolders.length; i++)
		{
    		if(mSportExerciseHolders[i].exercise_id == mGroupId)
    		{
    			for(int y = 0; y < mSportExerciseHolders[i].exercises.length; y++)
    			{
    				if(mSportExerciseHolders[i].exercises[y].exercise_id == activity_id)
    				{
    					mSportExercise = mSportExerciseHolders[i].exercises[y];
    					mSportExerciseHolder = mSportExerciseHolders[i];
    					mSportExerciseActiveIndex = y;
    					
    					mDayId = mSportExerciseHolder.exercise_day_id;
    					
    					doLoadSportData();
    					
    					createNew = false;
    				}
    				
    				// This runs whether or not the exercise matched, so the list order follows the
    				// holder order and y stays equal to the spinner position.
    				mSportExercises.add(mSportExerciseHolders[i].exercises[y]);
    			}
    		}
    	}
		
		// When no exercise matches, an empty workout is stored first. The reload that follows that
		// save calls this method again, and by then the exercise should be found.
		if(createNew)
		{
			doAddEmptySetForType();
		}
		else
		{
            // When the image file is already on the device it is shown at once. Otherwise it is
            // fetched on a background thread and shown once the file exists.
            if(mSportExercise.visual_image != null && mSportExercise.visual_image.length() > 0)
            {
		    	Drawable drawableForBackgroundImage = SBImageUtils.getDrawableFromFile(this, SBImageUtils.getFileNameFromUrl(mSportExercise.visual_image));
	        	
		    	if (drawableForBackgroundImage != null) 
		    	{
		    		// The same file is read a second time, and both reads must give a drawable
		    		// before the image is shown.
		    		Drawable drawableFor = SBImageUtils.getDrawableFromFile(this, SBImageUtils.getFileNameFromUrl(mSportExercise.visual_image));
		    		
		    		if(drawableFor != null)
		    		{
		    			doLoadBifgImage();
		    		}
		    	} 
		    	else 
		    	{
		    		new AsyncTask<Void, Void, Void>() 
					{
		    			@Override
		    			protected Void doInBackground(Void... voids) 
		    			{
							// Blocking call doesn't create ANR since this is not the main thread // 
		    				SBImageUtils.getLocalImage(SportExerciseActionActivity.this, mSportExercise.visual_image);
		    				return null;
		    			}
		    			
		    			@Override
		    			protected void onPostExecute(final Void voids) 
		    			{
		    				super.onPostExecute(voids);
		    				
					    	// Runs on the main thread after the fetch, so the image view can be
					    	// changed here; if the file still cannot be read, the current image
					    	// stays.
					    	Drawable drawableForBackgroundImage = SBImageUtils.getDrawableFromFile(SportExerciseActionActivity.this, SBImageUtils.getFileNameFromUrl(mSportExercise.visual_image));
		    				
					    	if (drawableForBackgroundImage != null) 
					    	{
					    		doLoadBifgImage();
					    	}
		    			}
		    		}.execute();
		    	}
            }
            else
            {
            	mImageViewAction.setImageResource(R.drawable.execises_default);
            }
            
            // Only types 0 and 1 have a list of sets. For the timed types the set area is hidden,
            // and the fragment is never given values.
            if(mSportExercise.workout_type != 0 &&
            	mSportExercise.workout_type != 1)
            {
                mFrameLayoutSet.setVisibility(View.GONE);
            }
            else
            {
                mFragmentSet.doInitValues(mSportExerciseHolder, _update, scrolToBottom, mSportExercise.workout_type);
            }
		}
	}
	
	/**
	 * Shows the cached image for the current exercise, blurred with radius 10. The file name comes
	 * from applying getFileNameFromUrl twice to visual_image.
	 */
	private void doLoadBifgImage()
	{
		File file = new File(getFilesDir().getAbsolutePath(), SBImageUtils.getFileNameFromUrl(SBImageUtils.getFileNameFromUrl(mSportExercise.visual_image)));
		Picasso.with(this).load(file).transform(new BlurTransformation(this, 10)).into(mImageViewAction); 
	}
	
	/**
	 * Copies the first stored set of the holder into the timer display. The type is read from the
	 * holder's first exercise, and the stored minutes become seconds, so 1.5 becomes 90.
	 */
	private void doLoadSportData()
	{
		mTextViewCurrentLast.setVisibility(View.GONE);

		// Without stored sets the timer is left as it is, and the last result stays hidden.
		if(mSportExerciseHolder != null && mSportExerciseHolder.workout != null && 
				mSportExerciseHolder.workout.sets != null && mSportExerciseHolder.workout.sets.length > 0)
		{
			if(mSportExerciseHolder.exercises != null && mSportExerciseHolder.exercises.length > 0)
			{
				switch(mSportExerciseHolder.exercises[0].workout_type)
				{
					case 2:
						mTotalSeconds = (int)Math.round(mSportExerciseHolder.workout.sets[0].sportworkoutset_value * 60.0);
						doSetTimerTextViewes();
						break;
					
					case 3:
					case 4:		
						mTotalSeconds = (int)Math.round(mSportExerciseHolder.workout.sets[0].sportworkoutset_value * 60.0);
						// The range is shown only if the minimum is at least 0 and the maximum is
						// above 0.
						if(mSportExerciseHolder.workout.sets[0].bm_min > -1 && mSportExerciseHolder.workout.sets[0].bm_max > 0)
						{
							mTextViewCurrentLast.setText(String.format("%d - %d", mSportExerciseHolder.workout.sets[0].bm_min, mSportExerciseHolder.workout.sets[0].bm_max));
							mTextViewCurrentLast.setVisibility(View.VISIBLE);
						}
						doSetTimerTextViewes();
						break;
				}
			}	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sport_exercise_action, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only the information item is handled here; any other item falls back to the base
		// activity.
		boolean returnValue = false;
		
		int id = item.getItemId();

		if (id == R.id.action_information) 
		{
			doShowInfoActicity();			
			
			returnValue = true;
		} 
		else 
		{
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}
	
	/**
	 * Needs mSportExercise and mSportExerciseHolder to be set; they are set only once
	 * doLoadActivityForId finds a match.
	 */
	private void doShowInfoActicity()
	{
		SportExerciseInfoActivity.doShowSportExerciseInfo(this, mSportExercise.exercise_id, 
					mSportExerciseHolder.exercise_id, mSportExerciseHolder.sportexercise_type_id, mDate);
	}

	/**
	 * The timer is reset after super.onDestroy(), which cancels the countdown and sets the total
	 * back to 0.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		doResetTimer();
	}

	/**
	 * Builds the whole array of sets to store and sends it in one task. A position of -1 adds
	 * itemToPass as a new set; a position of 0 or more with a null item deletes that set; with an
	 * item it replaces that set.
	 */
	private void doLogSportActivity(SBSportWorkout itemToPass, final int position)
	{
		// The progress dialog is created only when none is showing, so several calls in a row
		// share one dialog, which OnTaskSportExerciseFinished dismisses.
		if(mProgressDialog == null)
		{
			mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait), getResources()
					.getString(R.string.dialog_data_is_loading), "", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			mProgressDialog.show();
		}
		
		// Type 0 and type 1 sets are sent as the full list, with the change applied. For types 2
		// to 4 only the new entry is sent. Any other type sends whatever array the previous call
		// left behind.
		switch(mSportExercise.workout_type)
		{
			case 0:
			case 1:	
				if(mSportExerciseHolder != null && mSportExerciseHolder.workout != null &&
						mSportExerciseHolder.workout.sets != null && mSportExerciseHolder.workout.sets.length > 0)
				{
					// Copies of existing sets keep only num and value; heart rate fields are not
					// carried over.
					if(position > -1)
					{
						// Change record //
						if(itemToPass == null)
						{
							// Remove record //
							ArrayList<SBSportWorkout> tempArray = new ArrayList<SBSportWorkout>();
							// Deletion copies every set except the one at position; with 3 sets
							// and position 1, sets 0 and 2 are sent.
							for(int i = 0; i < mSportExerciseHolder.workout.sets.length; i++)
							{
								SBSportWorkout existsItem = new SBSportWorkout();
								existsItem.set_num = mSportExerciseHolder.workout.sets[i].num;
								existsItem.set_value = (float)mSportExerciseHolder.workout.sets[i].sportworkoutset_value;
	
								if(i != position)
								{
									tempArray.add(existsItem);
								}
							}
							
							mSportWorkoutToPass = tempArray.toArray(new SBSportWorkout[tempArray.size()]);
						}
						else
						{							 
							// Update record //
							mSportWorkoutToPass = new SBSportWorkout[mSportExerciseHolder.workout.sets.length];
							
							// Update keeps the array length and puts the new num and value at
							// index position.
							for(int i = 0; i < mSportExerciseHolder.workout.sets.length; i++)
							{
								SBSportWorkout existsItem = new SBSportWorkout();
	
								if(i == position)
								{
									existsItem.set_num = itemToPass.set_num;
									existsItem.set_value = itemToPass.set_value;
								}
								else
								{
									existsItem.set_num = mSportExerciseHolder.workout.sets[i].num;
									existsItem.set_value = (float)mSportExerciseHolder.workout.sets[i].sportworkoutset_value;
								}
								
								mSportWorkoutToPass[i] = existsItem;
							}
						}
					}
					else
					{
						// Add new record //
						mSportWorkoutToPass = new SBSportWorkout[mSportExerciseHolder.workout.sets.length + 1];
						// Append copies every stored set and puts itemToPass in the extra last
						// slot, so 2 stored sets give an array of 3.
						for(int i = 0; i < mSportExerciseHolder.workout.sets.length; i++)
						{
							SBSportWorkout existsItem = new SBSportWorkout();
							existsItem.set_num = mSportExerciseHolder.workout.sets[i].num;
							existsItem.set_value = (float)mSportExerciseHolder.workout.sets[i].sportworkoutset_value;
							
							mSportWorkoutToPass[i] = existsItem;
						}
						mSportWorkoutToPass[mSportExerciseHolder.workout.sets.length] = itemToPass;
					}
				}
				else
				{
					// With no stored sets, the array holds only itemToPass, whatever the position
					// is.
					mSportWorkoutToPass = new SBSportWorkout[1];
	        		mSportWorkoutToPass[0] = itemToPass;
				}
				break;
				
			case 2:
			case 3:
			case 4:
				mSportWorkoutToPass = new SBSportWorkout[1];
        		mSportWorkoutToPass[0] = itemToPass;
				break;
		}
		
		if(itemToPass != null)
		{
			// set_value is read as minutes, so 2.5 gives 150 seconds. A delete passes null, which
			// leaves the timer unchanged.
			mTotalSeconds = (int)(itemToPass.set_value * 60.0f);
		}
			
		// mSportExerciseHolder has to be set here, because the day id comes from it.
		AsyncTaskLoadSportAddWorkout task = new AsyncTaskLoadSportAddWorkout(this, mDate, mSportExerciseHolder.exercise_day_id, mId, mSportWorkoutToPass, position);
		task.setOnTaskFinishedListener(this);
		task.doStartTask();
	}

	/**
	 * Stores an empty workout (null sets, position -1) for mDayId and mId when the exercise has no
	 * match yet. The save then leads into the usual reload.
	 */
	private void doAddEmptySetForType()
	{
		if(mProgressDialog == null)
		{
			mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait), getResources()
					.getString(R.string.dialog_data_is_loading), "", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			mProgressDialog.show();
		}

		AsyncTaskLoadSportAddWorkout task = new AsyncTaskLoadSportAddWorkout(this, mDate, mDayId, mId, null, -1);
		task.setOnTaskFinishedListener(this);
		task.doStartTask();
	}
	
	/**
	 * A save has finished; the screen is redrawn and the data is fetched again, with the same
	 * position passed along.
	 */
	@Override
	public void OnTaskSportAddWorkoutFinished(THTTPResult result, int exercise_id, int position)
	{
		doSetTimerTextViewes();
		
		doLoadDataNewData(position);
	}
	
	/**
	 * Fetches the exercise data for mDate, mType and mId. Its listener,
	 * OnTaskSportExerciseFinished, rebuilds the screen and dismisses the progress dialog.
	 */
	private void doLoadDataNewData(int position)
	{
		if(mProgressDialog == null)
		{
			mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait), getResources()
					.getString(R.string.dialog_data_is_loading), "", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			mProgressDialog.show();
		}

		AsyncTaskLoadSportExercise task = new AsyncTaskLoadSportExercise(this, mDate, mType, mId, position);
		task.setOnTaskFinishedListener(this);
		task.doStartTask();		
	}

	/**
	 * Adds a copy of the tapped set as a new set at the end of the list.
	 */
	@Override
	public void OnCopyClick(SBSportWorkoutSet set, int position)
	{
		SBSportWorkout workout = new SBSportWorkout();
		workout.set_num = set.num;
		// The value is cut to a whole number before it is stored as a float, so 12.5 is saved as
		// 12.
		workout.set_value = (int)set.sportworkoutset_value;
		doLogSportActivity(workout, -1);
	}
	
	@Override
	public void onAddSetClick()
	{
		// The goal's minimum repeats and a weight of 0 are only hints. Position -1 makes the entry
		// a new set.
		doShowTimeDialogType0(mSportExerciseHolder.goal.repeat_min, 0, -1);
	}
	
	@Override
	public void onInfoClick()
	{
		doShowInfoActicity();
	}
	
	/**
	 * For type 1 the stored value goes to the first field, which this type labels as minutes. For
	 * other types the repeat count goes there and the value goes to the weight field.
	 */
	@Override
	public void OnItemClick(SBSportWorkoutSet set, int position)
	{
		if(mSportExercise.workout_type == 1)
		{
			doShowTimeDialogType0((int)set.sportworkoutset_value, set.num, position);
		}
		else
		{
			doShowTimeDialogType0(set.num, (int)set.sportworkoutset_value, position);			
		}
	}
	
	/**
	 * A null item at a given position tells doLogSportActivity to delete that set.
	 */
	@Override
	public void OnDeleteClick(SBSportWorkoutSet set, int position)
	{
		doLogSportActivity(null, position);
	}
	
	/**
	 * repeats and weight are shown only as hints; both fields start empty, so OK stays disabled
	 * until the user types.
	 */
	private void doShowTimeDialogType0(int repeats, int weight, final int position)
	{
		// Only type 0 asks for a weight. Any other type gets a single field, labelled as minutes
		// below.
		final boolean showWeigth = (mSportExercise.workout_type == 0);
	
		mDialogAddSet = new Dialog(this);
		mDialogAddSet.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogAddSet.setContentView(R.layout.dialog_add_sport_set);
		
		TextView tvTitle = (TextView)mDialogAddSet.findViewById(R.id.textViewTitle);
		if(position > -1)
		{
			tvTitle.setVisibility(View.VISIBLE);
			// Titles are numbered from 1, so position 0 shows as set 1.
			tvTitle.setText(getResources().getString(R.string.activity_sport_action_set_set) + " " + Integer.toString(position+1));
		}
		else
		{
			tvTitle.setVisibility(View.GONE);
		}

		mButtonOk = (Button)mDialogAddSet.findViewById(R.id.buttonOk);
		mButtonOk.setEnabled(false);

		mButtonOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SBSportWorkout workout = new SBSportWorkout();
				if(showWeigth)
				{
					// For type 0 the first field is a whole number and becomes set_num, while the
					// weight becomes set_value.
					workout.set_num = Integer.parseInt(mEditTextRepeats.getText().toString());
					workout.set_value = Float.parseFloat(mEditTextWeight.getText().toString());
				}
				else
				{
					// For other types the single field is read as a decimal and stored as
					// set_value; set_num is not set.
					workout.set_value = Float.parseFloat(mEditTextRepeats.getText().toString());
				}
				doLogSportActivity(workout, position);
				
				mDialogAddSet.dismiss();
			}
		});
		
		mEditTextRepeats = (EditText)mDialogAddSet.findViewById(R.id.editTextRepeats);
		mEditTextWeight = (EditText)mDialogAddSet.findViewById(R.id.editTextWeight);
		mTextViewWeight = (TextView)mDialogAddSet.findViewById(R.id.textViewWeight);
		mEditTextWeight.addTextChangedListener(textWatcherAddSets);
		mEditTextRepeats.addTextChangedListener(textWatcherAddSets);
		
		// A negative repeat hint is shown as "0".
		if(repeats > -1)
		{
			mEditTextRepeats.setHint(Integer.toString(repeats));
		}
		else
		{
			mEditTextRepeats.setHint("0");
		}
	    
		mEditTextWeight.setHint(Integer.toString(weight));
		mEditTextRepeats.setText("");
		mEditTextWeight.setText("");
		
		// Hiding the weight field also changes textWatcherAddSets, which then only needs the first
		// field.
		if(!showWeigth)
		{
			mEditTextWeight.setVisibility(View.GONE);
			mTextViewWeight.setVisibility(View.GONE);
			TextView tvText = (TextView)mDialogAddSet.findViewById(R.id.textViewRepeat);
			tvText.setText(R.string.dialog_add_sport_activity_minutes);
		}
		
		Button buttonCancel = (Button)mDialogAddSet.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialogAddSet.dismiss();
			}
		});
		
		mDialogAddSet.show();
	}
	
	/**
	 * Puts the cursor after the prefilled text, so typing adds to it rather than inserting before
	 * it.
	 */
	private void doMoveCursorToEnd(EditText editText)
	{
		int position = editText.length();
	    Editable etext = editText.getText();
	    Selection.setSelection(etext, position);
	}
	
	/**
	 * Assigned when the activity is built; it reads the dialog fields only when text changes,
	 * after doShowAddTimeDialogType2 has set them.
	 */
	TextWatcher textWatcherAddValues = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			boolean hFieldsOk = true;
			
			if(mLinearLayoutHeartRate.getVisibility() == View.VISIBLE)
			{
				if(mEditTextHMax.getText().length() > 0 && mEditTextHMin.getText().length() > 0)
				{
					hFieldsOk = true;
				}
				else
				{
					hFieldsOk = false;
				}
			}
			
			// OK needs a minutes value, and when the heart rate row is shown it needs both heart
			// rate fields as well.
			mButtonOk.setEnabled(hFieldsOk && mEditTextMinutes.getText().length() > 0);
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};
	
	/**
	 * Attached to the set dialog's fields; it follows the same rule as textWatcherAddValues, but
	 * with the weight field playing the part of the heart rate fields.
	 */
	TextWatcher textWatcherAddSets = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			boolean fieldsok = true;

			if(mEditTextWeight.getVisibility() == View.VISIBLE)
			{
				if(mEditTextWeight.getText().length() > 0 && mEditTextRepeats.getText().length() > 0)
				{
					fieldsok = true;
				}
				else
				{
					fieldsok = false;
				}
			}
			
			// A visible weight field must be filled as well; the first field always has to be
			// filled.
			mButtonOk.setEnabled(fieldsok && mEditTextRepeats.getText().length() > 0);
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};
	
	/**
	 * Last step of every save: the holders are read again through getSportExerciseHolder, not
	 * taken from the array passed in here.
	 */
	@Override
	public void OnTaskSportExerciseFinished(THTTPResult result, SBSportExerciseHolder[] sbSportExerciseHolder, int exersizeid, int position)
	{
		// position > -1 means an existing set was changed or deleted, and that is passed to the
		// fragment as an update. The list always scrolls to the bottom.
		doLoadActivityForId(mId, position > -1, true);
		
		// Setting the dialog to null lets the next save create and show a new progress dialog.
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
}
