/*
 * Loads the food products for a date from the server, lets SBSportFoodProduct parse the response,
 * and reads the products for that date back for a listener. The date travels as the execute
 * argument into the task's field, which onPostExecute reuses for the read. On a non-success code
 * nothing is parsed, yet the listener still receives what getSportFoodProduct returns for that
 * date.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportFoodProduct;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportFoodProducts {	
	Context mContext;
	
	LoadSportFoodProducts mLua;
	
	private OnTaskSportFoodProductsFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportFoodProductsFinishedListener
	{
		public void OnTaskSportFoodProductsFinished(THTTPResult result, SBSportFoodProduct[] sbSportFoodProduct);
	}

	public void setOnTaskFinishedListener(OnTaskSportFoodProductsFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	double date;
	
	public AsyncTaskLoadSportFoodProducts(Context context, double date)
	{
		this.mContext = context;
		this.date = date;
	}	
	public void doStartTask()
	{
		mLua = new LoadSportFoodProducts();
        // The double is autoboxed to Double to match the task's AsyncTask<Double, ...> parameter
        // type.
        mLua.execute(date);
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
	
	private void doCallListener(THTTPResult result, SBSportFoodProduct[] sbSportFoodProduct)
	{
		if(mTaskFinishedListener!=null)
        {
			mTaskFinishedListener.OnTaskSportFoodProductsFinished(result, sbSportFoodProduct);
        }
	}

	private class LoadSportFoodProducts extends AsyncTask<Double, Void, THTTPResult> 
	{
		double date;
		@Override
		protected THTTPResult doInBackground(Double... params) 
		{		
			date = params[0];
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLSportFoodProducts(mContext, date));
			if(result.code == THTTPResult.SUCCESS_CODE)
			{				
				// Unlike the course and exercise loaders, no transaction is opened here; the parse
				// receives the Context rather than a database handle.
				SBSportFoodProduct.parseSportFoodProductArray(mContext, date, result.description);
			}
			return result;
		}	
		@Override
		protected void onPostExecute(THTTPResult result) 
		{	
			super.onPostExecute(result);
			doCallListener(result, SBSportFoodProduct.getSportFoodProduct(mContext, date));		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
