/*
 * Downloads a page of e-books chosen by limit and offset, saves them to the local database in one
 * transaction, and gives the listener the result with the e-book array read back from the
 * database. Usage follows the single-book loader: construct, set a listener, call doStartTask, and
 * use doCancelTask to abort. The array comes from SBEBook.getEBooks rather than from the response.
 * The listener therefore sees whatever the database holds, even when the request fails or is
 * cancelled.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBEBook;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadEBooks {

	private OnTaskEBooksFinishedListener mTaskFinishedListener;

	LoadEBooks mLua;
	Context mContext;
	int limit, offset;

	public void setOnTaskFinishedListener(OnTaskEBooksFinishedListener listener) {
		mTaskFinishedListener = listener;
	}
	
	public AsyncTaskLoadEBooks(Context context, int _limit, int _offset) {
		super();
		this.mContext = context;
		limit = _limit;
		offset = _offset;
	}	
	
	public void doStartTask() {
		mLua = new LoadEBooks ();
		// Order matters: doInBackground reads params[0] as the limit and params[1] as the offset,
		// so limit 20 with offset 40 becomes execute(20, 40).
		mLua.execute(limit, offset);
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result, SBEBook[] sbEBooks) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskEBooksFinished(result, sbEBooks);
	}
	
	private class LoadEBooks extends AsyncTask<Integer, Void, THTTPResult> {

		@Override
		protected THTTPResult doInBackground(Integer... params) {
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLEBooks(mContext, params[0], params[1]));
			
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				try{
					// Parsing the whole array inside one transaction means a failure partway
					// through writes none of this response's rows.
					db.beginTransaction();
					SBEBook.parseEBookArray(db, mContext, result.description);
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
			
			// On cancel the listener still receives the stored list, with code -1 and an empty
			// description in place of a server result.
			doCallListener (res, SBEBook.getEBooks(mContext));
		}
		
		
		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			
			doCallListener (result, SBEBook.getEBooks(mContext));
		}	
	}
	
	public interface OnTaskEBooksFinishedListener {
        void OnTaskEBooksFinished(THTTPResult result, SBEBook[] sbEBooks);    
	}
	
}
