/*
 * Searches sport entries for a date, using a free-day flag, query text and offset/limit paging,
 * and delivers the stored results to a listener. The inner task builds the URL from all five
 * values and parses a successful response keyed by date and free_day. onPostExecute reads back by
 * the same two keys. Offset, limit and query are not passed to that read, so its result depends
 * only on date and free_day.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportSearch;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportSearch {	
	Context mContext;
	
	LoadSportSearch mLua;
	
	private OnTaskSportSearchFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportSearchFinishedListener
	{
		public void OnTaskSportSearchFinished(THTTPResult result, SBSportSearch[] sbSportSearch);
	}

	public void setOnTaskFinishedListener(OnTaskSportSearchFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	double date;
	boolean free_day;
	int limit;
	int offset;
	String query;
	
	/**
	 * The constructor takes offset before limit, the reverse of the field order. The same order is
	 * kept through LoadSportSearch and into getURLSportSearch, so swapping arguments at a call
	 * site would silently swap the paging values.
	 */
	public AsyncTaskLoadSportSearch(Context context, double date, boolean free_day, int offset, int limit, String query)
	{
		this.mContext = context;
		this.date = date;
		this.free_day = free_day;
		this.limit = limit;
		this.offset = offset;
		this.query = query;
	}	
	public void doStartTask()
	{
		mLua = new LoadSportSearch(date, free_day, offset, limit, query);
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
	
	private void doCallListener(THTTPResult result, SBSportSearch[] sbSportSearch)
	{
		if(mTaskFinishedListener!=null)
        {
			mTaskFinishedListener.OnTaskSportSearchFinished(result, sbSportSearch);
        }
	}

	private class LoadSportSearch extends AsyncTask<Void, Void, THTTPResult> 
	{
		double date;
		boolean free_day;
		int limit;
		int offset;
		String query;
		
		public LoadSportSearch(double date, boolean free_day, int offset, int limit, String query) 
		{
			super();
			this.date = date;
			this.free_day = free_day;
			this.limit = limit;
			this.offset = offset;
			this.query = query;
		}	
		@Override
		protected THTTPResult doInBackground(Void... params) 
		{		
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLSportSearch(mContext, date, free_day, offset, limit, query));
			if(result.code == THTTPResult.SUCCESS_CODE)
			{				
				// On a non-success code nothing is parsed, but the read in onPostExecute still
				// happens.
				SBSportSearch.parseSportSearchArray(mContext, date, free_day, result.description );
			}
			return result;
		}	
		@Override
		protected void onPostExecute(THTTPResult result) 
		{	
			super.onPostExecute(result);
			doCallListener(result, SBSportSearch.getSportSearch(mContext, date, free_day));		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
