/*
 * Fetches the meal plan for a date, writes the parsed plan entries into the local database, and
 * gives the listener the HTTP result and the plan array read back through
 * SBFoodMealPlan.getFoodMealPlan. The date is stored in the inner task before the request. The
 * URL, the parse and the read-back therefore all use one value. There is no cancellation callback,
 * so after doCancelTask the listener is not called.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBFoodMealPlan;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadFoodMealPlan {

	private OnTaskFoodMealPlanFinishedListener mTaskFinishedListener;

	LoadFoodMealPlan mLua;
	Context mContext;
	double date;

	public void setOnTaskFinishedListener(OnTaskFoodMealPlanFinishedListener listener) {
		mTaskFinishedListener = listener;
	}
	
	public AsyncTaskLoadFoodMealPlan(Context context, double _date) {
		super();
		mContext = context;
		date = _date;
	}	
	
	public void doStartTask() {
		mLua = new LoadFoodMealPlan ();
		mLua.execute(date);
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result, SBFoodMealPlan[] sbFoodMealPlans) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodMealPlanFinished(result, sbFoodMealPlans);
	}
	
	private class LoadFoodMealPlan extends AsyncTask<Double, Void, THTTPResult> {

		double date;
		
		@Override
		protected THTTPResult doInBackground(Double... params) {
			// Assigned before the request, so the URL, the parse and the later read-back share
			// this value.
			date = params[0];
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLFoodMealPlan(mContext, date));			
			
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				try{
					db.beginTransaction();
					// Parsing and inserting the whole array inside one transaction keeps partial
					// results out of the database if parsing throws.
					SBFoodMealPlan.parseFoodMealPlanArray(db, date, result.description);
					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
				
				dbsbClass.close();
			}
			
			return result;			
		}
		
		
		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			
			// The database query runs here on the UI thread, after doInBackground has committed or
			// skipped its write, and it runs even when the request failed.
			doCallListener (result, SBFoodMealPlan.getFoodMealPlan(mContext, date));
		}		
	}
	
	public interface OnTaskFoodMealPlanFinishedListener {
        void OnTaskFoodMealPlanFinished(THTTPResult result, SBFoodMealPlan[] sbFoodMealPlans);    
	}
	
	
}
