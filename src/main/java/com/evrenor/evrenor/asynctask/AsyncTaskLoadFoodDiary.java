/*
 * Loads the food diary for one date from the server, parses the meals into the local database in a
 * transaction, and gives the listener the HTTP result with an SBMeals built for that date. The
 * date passes as a double from the constructor through execute into the inner task. The inner task
 * keeps its own copy of the date for onPostExecute. The onCancelled override adds nothing beyond
 * the superclass call, so a cancelled load never reaches the listener.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBMeals;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadFoodDiary {

	private OnTaskFoodDiaryFinishedListener mTaskFinishedListener;

	LoadFoodDiary mLua;	
	Context mContext;
	double date;

	public void setOnTaskFinishedListener(OnTaskFoodDiaryFinishedListener listener) {
		mTaskFinishedListener = listener;
	}	
	
	public AsyncTaskLoadFoodDiary(Context context, double _date) {
		super();
		mContext = context;
		date = _date;
	}	
	
	public void doStartTask() {
		mLua = new LoadFoodDiary ();
		mLua.execute(date);
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);	
	}	
	
	private void doCallListener (THTTPResult result, SBMeals sbMeals) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodDiaryFinished(result, sbMeals);
	}
	
	private class LoadFoodDiary extends AsyncTask<Double, Void, THTTPResult> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background step's
		 * writes visible to onPostExecute.
		 */
		double date;
		
		@Override
		protected THTTPResult doInBackground(Double... params) {
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLFoodDiary(mContext, params[0]));	
			date = params[0];
			
			if (result.code == THTTPResult.SUCCESS_CODE) {
			
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				try{
					db.beginTransaction();
					// Uses the task's own date copy, the same value later used to build the
					// SBMeals for the listener.
					SBMeals.parseMeals(db, date, result.description);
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
			
			// Created whatever result.code is; the listener receives both and must use the code to
			// tell a fresh load from a failed one.
			doCallListener (result, new SBMeals (mContext, date));
		}	
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			
		}
		
	}
	
	public interface OnTaskFoodDiaryFinishedListener {
        void OnTaskFoodDiaryFinished(THTTPResult result, SBMeals sbMeals);    
	} 
	
}
