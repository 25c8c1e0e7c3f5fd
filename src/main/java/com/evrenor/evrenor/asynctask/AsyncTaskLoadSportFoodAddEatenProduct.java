/*
 * Posts one eaten-food entry (date, quantity, food id) to the server on a background thread and
 * passes only the HTTP result to a listener. Unlike the loaders beside it, it neither parses the
 * response nor touches local storage, so any follow-up refresh is up to the listener. The listener
 * can be set any time before the task finishes, since doCallListener checks it only at that
 * moment.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportFoodAddEatenProduct {	
	Context mContext;
	
	LoadSportFoodAddEatenProduct mLua;
	
	private OnTaskSportFoodAddEatenProductFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportFoodAddEatenProductFinishedListener
	{
		public void OnTaskSportFoodAddEatenProductFinished(THTTPResult result);
	}

	public void setOnTaskFinishedListener(OnTaskSportFoodAddEatenProductFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	double date;
	double food_qty;
	int food_id;
	
	public AsyncTaskLoadSportFoodAddEatenProduct(Context context, double date, double food_qty, int food_id)
	{
		this.mContext = context;
		
		this.date = date;
		this.food_id  = food_id;
		this.food_qty = food_qty;
	}	
	public void doStartTask()
	{
		// The inner task gets its own copies of the three primitive values, so the worker thread
		// does not read the wrapper's fields.
		mLua = new LoadSportFoodAddEatenProduct(date, food_qty, food_id);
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
			// Reached from onPostExecute, so the listener runs on the main thread.
			mTaskFinishedListener.OnTaskSportFoodAddEatenProductFinished(result);
        }
	}

	private class LoadSportFoodAddEatenProduct extends AsyncTask<Void, Void, THTTPResult> 
	{
		double date;
		double food_qty;
		int food_id;
		
		public LoadSportFoodAddEatenProduct(double date, double food_qty, int food_id) 
		{
			super();
			this.date = date;
			this.food_qty = food_qty;
			this.food_id = food_id;
		}	
		@Override
		protected THTTPResult doInBackground(Void... params) 
		{		
			THTTPResult result = SBNetWork.postData(SBNetWork.getURLSportFoodAddEatenProduct(mContext), SBNetWork.getJSONSportFoodAddEatenProduct(date, food_qty, food_id));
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
