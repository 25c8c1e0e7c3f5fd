/*
 * Runs a food search on the server for a query and a result limit, stores the matches in the local
 * database, and gives the listener the HTTP result with the search entries read back from the
 * database. The limit crosses execute as a String because the task takes only String parameters,
 * and it is parsed back to an int. The read-back takes only the context, not the query. The
 * listener therefore gets whatever search rows the database holds. There is no cancellation
 * callback.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBFoodSearch;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadFoodSearch {

	private OnTaskFoodSearchFinishedListener mTaskFinishedListener;

	LoadFoodSearch mLua;	
	Context mContext;
	int limit;
	String query;

	public void setOnTaskFinishedListener(OnTaskFoodSearchFinishedListener listener) {
		mTaskFinishedListener = listener;
	}	
	
	public AsyncTaskLoadFoodSearch(Context context, String _query, int _limit) {
		super();
		mContext = context;
		limit = _limit;
		query = _query;
	}	
	
	public void doStartTask() {
		mLua = new LoadFoodSearch ();
		// Turned into text here and parsed with Integer.parseInt in doInBackground; a limit of 25
		// goes through as "25" and comes back as 25.
		mLua.execute(query, String.valueOf(limit));
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result, SBFoodSearch[] sbFoodSearchs) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodSearchFinished(result, sbFoodSearchs);
	}
	
	private class LoadFoodSearch extends AsyncTask<String, Void, THTTPResult> {

		String query;
		int limit;
		
		@Override
		protected THTTPResult doInBackground(String... params) {
			query = params[0];
			limit = Integer.parseInt(params[1]);
			
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLFoodSearch(mContext, query, limit));
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				try{
					db.beginTransaction();
					// Parsed inside one transaction, so a parse failure commits no new search
					// rows.
					SBFoodSearch.parseFoodSearchArray(db, result.description);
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
			
			// Runs for failed requests too, so the array may hold rows from earlier searches; the
			// listener must check result.code.
			doCallListener (result, SBFoodSearch.getFoodSearch(mContext));
		}	
	}
	
	public interface OnTaskFoodSearchFinishedListener {
        void OnTaskFoodSearchFinished(THTTPResult result, SBFoodSearch[] sbFoodSearchs);    
	} 
	
}
