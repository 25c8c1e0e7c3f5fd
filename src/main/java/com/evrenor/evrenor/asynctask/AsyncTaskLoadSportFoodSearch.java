/*
 * Runs a text search for food products and returns the matching products to a listener. The query
 * and limit only shape the request URL. A successful response is parsed through
 * SBSportFoodProduct, and the products are then read back with a fixed 0 argument rather than a
 * date. A failed search parses nothing, and the listener receives whatever that read returns.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportFoodProduct;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportFoodSearch {	
	Context mContext;
	
	LoadSportFoodSearch mLua;
	
	private OnTaskSportFoodSearchFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportFoodSearchFinishedListener
	{
		public void OnTaskSportFoodSearchFinished(THTTPResult result, SBSportFoodProduct[] sbSportFoodProduct);
	}

	public void setOnTaskFinishedListener(OnTaskSportFoodSearchFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	String query;
	int limit;
	
	public AsyncTaskLoadSportFoodSearch(Context context, String query, int limit)
	{
		this.mContext = context;
		this.query = query;
		this.limit = limit;
	}	
	public void doStartTask()
	{
		// A fresh task per start lets a new search begin after the previous one. Cancel the old
		// one first with doCancelTask: mLua is overwritten, and the earlier task would otherwise
		// still report to the same listener.
		mLua = new LoadSportFoodSearch(query, limit);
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
	
	private void doCallListener(THTTPResult result, SBSportFoodProduct[] sbSportFoodProduct)
	{
		if(mTaskFinishedListener!=null)
        {
			mTaskFinishedListener.OnTaskSportFoodSearchFinished(result, sbSportFoodProduct);
        }
	}

	private class LoadSportFoodSearch extends AsyncTask<Void, Void, THTTPResult> 
	{
		String query;
		int limit;
		
		public LoadSportFoodSearch(String query, int limit) 
		{
			super();
			this.query = query;
			this.limit = limit;
		}	
		@Override
		protected THTTPResult doInBackground(Void... params) 
		{		
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLSportFoodSearch(mContext, query, limit));
			if(result.code == THTTPResult.SUCCESS_CODE)
			{				
				SBSportFoodProduct.parseSportFoodSearchArray(mContext, result.description);
			}
			return result;
		}	
		@Override
		protected void onPostExecute(THTTPResult result) 
		{	
			super.onPostExecute(result);
			doCallListener(result, SBSportFoodProduct.getSportFoodProduct(mContext, 0));		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
