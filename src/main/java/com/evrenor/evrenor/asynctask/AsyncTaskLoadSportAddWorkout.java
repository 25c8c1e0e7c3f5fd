/*
 * Sends one workout-add request on a background thread and hands the server's result back to a
 * listener. The caller builds the wrapper with the request values, registers a listener, then
 * calls doStartTask. The inner task posts a JSON body built from date, exercise_day_id,
 * exercise_id and the workout array. onPostExecute then forwards the result on the main thread
 * through doCallListener. Nothing is written locally, so the listener sees only the HTTP result
 * plus the ids the caller passed in.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportWorkout;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportAddWorkout {	
	Context mContext;
	
	LoadSportAddWorkout mLua;
	
	private OnTaskSportAddWorkoutFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportAddWorkoutFinishedListener
	{
		public void OnTaskSportAddWorkoutFinished(THTTPResult result, int position, int mPosition);
	}

	public void setOnTaskFinishedListener(OnTaskSportAddWorkoutFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	double date;
	int exercise_day_id;
	int exercise_id;
	SBSportWorkout[] sbSportWorkout;
	int mPosition;
	public AsyncTaskLoadSportAddWorkout(Context context, double date, int exercise_day_id, int exercise_id, SBSportWorkout[] sbSportWorkout, int position)
	{
		this.mContext = context;
		
		this.mPosition = position;
		
		this.date = date;
		this.exercise_day_id  = exercise_day_id;
		this.exercise_id = exercise_id;
		this.sbSportWorkout = sbSportWorkout;
	}	
	public void doStartTask()
	{
		// Each start creates a new task because an AsyncTask instance can run only once; mLua then
		// points at the newest one, so doCancelTask reaches only that task.
		mLua = new LoadSportAddWorkout(date, exercise_day_id, exercise_id, sbSportWorkout);
        mLua.execute();
	}
	public void doCancelTask()
	{
		if(mLua!=null)
		{
			if(!mLua.isCancelled())
			{
				mLua.cancel(true);
			}
		}
	}
	
	private void doCallListener(THTTPResult result)
	{
		if(mTaskFinishedListener!=null)
        {
			// The interface's position argument receives exercise_id and its mPosition argument
			// the constructor's position, which lets the caller tell which row the answer belongs
			// to. With no listener set, the result is dropped.
			mTaskFinishedListener.OnTaskSportAddWorkoutFinished(result, exercise_id, mPosition);
        }
	}

	private class LoadSportAddWorkout extends AsyncTask<Void, Void, THTTPResult> 
	{
		double date;
		int exercise_day_id;
		int exercise_id;
		SBSportWorkout[] sbSportWorkout;
		
		public LoadSportAddWorkout(double date, int exercise_day_id, int exercise_id, SBSportWorkout[] sbSportWorkout) 
		{
			super();
			this.date = date;
			this.exercise_day_id = exercise_day_id;
			this.exercise_id = exercise_id;
			this.sbSportWorkout = sbSportWorkout;
		}	
		@Override
		protected THTTPResult doInBackground(Void... params) 
		{		
			THTTPResult result = SBNetWork.postData(SBNetWork.getURLSportAddWrokout(mContext), SBNetWork.getJSONSportAddWorkout(date, exercise_day_id, exercise_id, sbSportWorkout));
			if(result.code == THTTPResult.SUCCESS_CODE)
			{
				
			}
			return result;
		}	
		@Override
		protected void onPostExecute(THTTPResult result) 
		{	
			super.onPostExecute(result);
			doCallListener(result);		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
