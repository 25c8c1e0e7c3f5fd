/*
 * Shows the current meal of a dashboard's meal plan and lets the user log it as eaten.
 * doInitValues fills the views and stores the dashboard; it reads the views, so it has to run
 * after onCreateView. The log button builds a post from the stored meal plan, sends it with an
 * async task, and on success loads a new dashboard and hands it to the listener. The progress
 * dialog is shown before the request and dismissed at the end of either path.
 */
package com.evrenor.evrenor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenor.evrenor.FoodDiaryActivity;
import com.evrenor.evrenor.R;
import com.evrenor.evrenor.RecipeActivity;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadDashboard;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodAddEatenProduct;
import com.evrenor.evrenor.models.SBDashboard;
import com.evrenor.evrenor.models.SBFoodAddEatenProductPost;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class SBFragmentLogFood extends Fragment {

	/**
	 * Told when a meal has been logged and the dashboard reloaded; it is null-checked before use.
	 */
	private OnSBFragmentLogFoodListener mOnSBFragmentLogFoodListener;
	ProgressDialog mProgressDialog;
	public void setOnSBImageViewListener(OnSBFragmentLogFoodListener listener) {
		mOnSBFragmentLogFoodListener = listener;
    }

	/**
	 * Takes no arguments; all content comes later through doInitValues.
	 */
	public static SBFragmentLogFood newInstance() {
		SBFragmentLogFood pageFragment = new SBFragmentLogFood();
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	ImageView mImageViewFood;
	TextView mTextViewMeal;
	TextView mTextViewTime;
	TextView mTextViewDescription;
	Button mButtonLogInTime;
	Button mButtonLogAnother;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_log_food, null);
		
		mImageViewFood = (ImageView) view.findViewById(R.id.imageViewFood);
		mTextViewMeal = (TextView) view.findViewById(R.id.textViewMeal);
		mTextViewTime = (TextView) view.findViewById(R.id.textViewTime);
		mTextViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
		mButtonLogInTime = (Button) view.findViewById(R.id.buttonLogInTime);
		mButtonLogInTime.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				doLogFood();
			}
		});

		mButtonLogAnother = (Button) view.findViewById(R.id.buttonLogAnother);
		// Opens the food diary instead of logging the planned meal.
		mButtonLogAnother.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FoodDiaryActivity.doRunActivity(getActivity());
			}
		});

	    return view;
	}

    /**
     * Set by doInitValues and read by doLogFood and the recipe click. Logging needs it and its
     * meal_plan to be non-null; when they are missing, setTextForEmpty disables the log button.
     */
    SBDashboard mDashboard;
	
	private void doLogFood() {
        // When a dialog already exists no new one is created, but the request below is still sent.
        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(getActivity(),
                    getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    "",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            mProgressDialog.show();
        }
        
        SBFoodAddEatenProductPost sbFoodAddEatenProductPost = new SBFoodAddEatenProductPost();
        // Seconds since the epoch as a fraction, e.g. 1234567 ms gives 1234.567.
        sbFoodAddEatenProductPost.foodaddeatenproduct_date = System.currentTimeMillis()/1000.0;
        sbFoodAddEatenProductPost.food_qty = mDashboard.meal_plan.qty;
        sbFoodAddEatenProductPost.meal_id = mDashboard.meal_plan.meal_id;
        sbFoodAddEatenProductPost.food_type_id = mDashboard.meal_plan.type_id;
        // food_id is filled from the plan's mealplan_id, not from meal_id.
        sbFoodAddEatenProductPost.food_id = mDashboard.meal_plan.mealplan_id;

		AsyncTaskLoadFoodAddEatenProduct task = new AsyncTaskLoadFoodAddEatenProduct(getActivity(), sbFoodAddEatenProductPost);
		task.setOnTaskFinishedListener(new AsyncTaskLoadFoodAddEatenProduct.OnTaskFoodAddEatenProductFinishedListener() {
			
			@Override
			public void OnTaskFoodAddEatenProductFinished(THTTPResult tHTTPResult) {
				// Only a successful add reloads the dashboard; on any other code the dialog is
				// closed and the listener is not called.
				if (tHTTPResult.code == THTTPResult.SUCCESS_CODE) {
					AsyncTaskLoadDashboard taskd = new AsyncTaskLoadDashboard(getActivity(), System.currentTimeMillis()/1000.0);
					taskd.setOnTaskFinishedListener(new AsyncTaskLoadDashboard.OnTaskDashboardFinishedListener() {

						@Override
						public void OnTaskDashboardFinished(THTTPResult tHTTPResult, SBDashboard sbDashboard) {
		                    // The listener gets the reloaded dashboard whatever that request's
		                    // result code was.
		                    if (mOnSBFragmentLogFoodListener != null) {
		                    	mOnSBFragmentLogFoodListener.onSBFragmentLogFoodFoodAdded(sbDashboard);
		                    }
                    		if (mProgressDialog != null) {
                    			mProgressDialog.dismiss();
                    			mProgressDialog = null;
                    		}
                    }});
					taskd.doStartTask();
				}
				else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}
		});
		task.doStartTask();
	}
	
	/**
	 * Accepts null or a dashboard without a meal plan and then shows the empty placeholder values.
	 */
	public void doInitValues(SBDashboard dashboard) {
		mDashboard = dashboard;
		
		if (dashboard != null && dashboard.meal_plan != null) {
		    
            // Shows the range as "start - end", e.g. "08:00 - 09:00".
            mTextViewTime.setText(String.format("%s - %s", dashboard.meal_plan.meal_start, dashboard.meal_plan.meal_end));
            mTextViewMeal.setText(dashboard.meal_plan.meal_name);
        	// An empty or null meal name blanks every field, including the time just set, and
        	// disables logging; otherwise logging is enabled only if the meal isn't eaten yet.
        	if (dashboard.meal_plan.meal_name == null || dashboard.meal_plan.meal_name.length() == 0) {
        		setTextForEmpty();
        	}
        	else {
                mButtonLogInTime.setEnabled(!dashboard.meal_plan.is_eaten);            		
        	}
		    
		    // With a recipe, the info text gets two trailing spaces and an icon span over the last
		    // one; e.g. "Soup" becomes "Soup  " (length 6) with the span on 5 to 6. Clicking opens
		    // the recipe, using mDashboard at click time.
		    if (dashboard.meal_plan.recipe_id > 0) {
				ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.info_icon);
		        String strValue = String.format("%s  ", dashboard.meal_plan.info);
		        Spannable wordtoSpan = new SpannableString(strValue);        

		        wordtoSpan.setSpan(imageSpan, strValue.length()-1, strValue.length(), 0);
		        mTextViewDescription.setText(wordtoSpan);
			    mTextViewDescription.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	RecipeActivity.doRunActivity(getActivity(), mDashboard.meal_plan.mealplan_id, mDashboard.meal_plan.meal_id, mDashboard.meal_plan.type_id, mDashboard.meal_plan.recipe_id);
	                }});
		    }
		    else {
		        mTextViewDescription.setText(dashboard.meal_plan.info);
			    // Clears a recipe click left over from an earlier dashboard.
			    mTextViewDescription.setOnClickListener(null);
		    }
		}
		else {
			setTextForEmpty();
		}
	}
	
	/**
	 * Disabling the log button keeps doLogFood from running without a meal plan.
	 */
	private void setTextForEmpty() {
			String empty_value = getResources().getString(R.string.empty_string_value);
            mTextViewTime.setText(empty_value);
            mTextViewMeal.setText(empty_value);
            mTextViewDescription.setText(empty_value);
            mButtonLogInTime.setEnabled(false);
	}
	
	/**
	 * One event, sent after a successful add and the dashboard reload that follows.
	 */
	public interface OnSBFragmentLogFoodListener {
	    public void onSBFragmentLogFoodFoodAdded(SBDashboard sbDashboard);
	}
	
}
