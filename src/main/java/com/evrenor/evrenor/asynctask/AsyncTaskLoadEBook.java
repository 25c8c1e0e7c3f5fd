/*
 * Fetches one e-book's data from the server on a background thread, stores the parsed response in
 * the local database, and then reports to a listener on the UI thread. Callers construct it with a
 * context and an id, optionally set a listener, then call doStartTask; doCancelTask stops a
 * running load. The listener gets the HTTP result and an SBEBook built from the context and id
 * after both normal completion and cancellation. On cancellation the result code is -1 and the
 * description is empty.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBEBook;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadEBook {

	/**
	 * Optional; when it is null, completion and cancellation are dropped without notice.
	 */
	private OnTaskEBookFinishedListener mTaskFinishedListener;

	LoadEBook mLua;	
	Context mContext;
	int id;

	public void setOnTaskFinishedListener(OnTaskEBookFinishedListener listener) {
		mTaskFinishedListener = listener;
	}
	
	public AsyncTaskLoadEBook(Context context, int _id) {
		super();
		this.mContext = context;
		id = _id;
	}	
	
	/**
	 * Each call creates a new task because an AsyncTask instance can be executed only once; any
	 * earlier mLua reference is replaced.
	 */
	public void doStartTask() {
		mLua = new LoadEBook ();
		mLua.execute(id);
	}
	
	/**
	 * Does nothing before doStartTask or after an earlier cancel; cancel(true) may interrupt the
	 * worker thread during the network call.
	 */
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result, SBEBook sbEBook) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskEBookFinished(result, sbEBook);
	}
	
	private class LoadEBook extends AsyncTask<Integer, Void, THTTPResult> {

		int _id;
				
		@Override
		protected THTTPResult doInBackground(Integer... params) {
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLEBook(mContext, params[0]));			
			// The id is kept on the task because onPostExecute uses it to build the
			// SBEBook handed to the listener.
			_id = params[0];
			
			// Only a successful response is parsed; for any other code the database is untouched,
			// but the result still reaches the listener.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				// The transaction commits only if parseEBook returns without throwing;
				// endTransaction in the finally block rolls it back otherwise.
				try{
					db.beginTransaction();
					SBEBook.parseEBook(db, mContext, result.description);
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
		protected void onCancelled() {			
			super.onCancelled();
			
			THTTPResult res = new THTTPResult();
			res.code = -1;
			res.description = "";
			
			// Uses the outer id rather than _id, because _id is set only once doInBackground runs
			// and a cancel can come before that.
			doCallListener (res, new SBEBook (mContext, id));
		}
		
		
		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			
			doCallListener (result, new SBEBook (mContext, _id));
		}	
	}
	
	public interface OnTaskEBookFinishedListener {
        void OnTaskEBookFinished(THTTPResult result, SBEBook sbEBook);    
	}
	
}
