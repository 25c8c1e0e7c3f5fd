/*
 * Fetches the course list for one date, stores it in the local SQLite database, then reads the
 * stored list back for a listener. The date goes into execute as a boxed Double, and
 * doInBackground keeps it in the task's field so onPostExecute can query with the same value.
 * After a non-success response the database is left as it was, and the listener still gets
 * whatever getSportCourse returns for that date.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportCourse;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportCourse {	
	Context mContext;
	
	LoadSportCourse mLua;
	
	private OnTaskSportCourseFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportCourseFinishedListener
	{
		public void OnTaskSportCourseFinished(THTTPResult result, SBSportCourse[] sbSportCourse);
	}

	public void setOnTaskFinishedListener(OnTaskSportCourseFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	double date;
	
	public AsyncTaskLoadSportCourse(Context context, double date)
	{
		this.mContext = context;
		this.date = date;
	}	
	public void doStartTask()
	{
		mLua = new LoadSportCourse();
        mLua.execute(date);
	}
	public void doCancelTask()
	{
		if(mLua!=null)
		{
			if(!mLua.isCancelled())
			{
				// Cancelling with true may interrupt a running request. A cancelled task runs
				// onCancelled instead of onPostExecute, so the listener is not called. Before
				// doStartTask, mLua is null and this does nothing.
				mLua.cancel(true);
			}
		}
	}
	
	private void doCallListener(THTTPResult result, SBSportCourse[] sbSportCourse)
	{
		if(mTaskFinishedListener!=null)
        {
			mTaskFinishedListener.OnTaskSportCourseFinished(result, sbSportCourse);
        }
	}

	private class LoadSportCourse extends AsyncTask<Double, Void, THTTPResult> 
	{
		double date;
		@Override
		protected THTTPResult doInBackground(Double... params) 
		{		
			date = params[0];
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLSportCourse(mContext, date));
			if(result.code == THTTPResult.SUCCESS_CODE)
			{				
				DBSBClass dbSB = DBSBClass.getInstanse(mContext);
				 SQLiteDatabase db	= dbSB.getWritableDatabase();
				 try
				 {
					  // Parsing runs inside one transaction: if parseSportCourseArray throws,
					  // setTransactionSuccessful is skipped and endTransaction in the finally
					  // block rolls every write back.
					  db.beginTransaction();
					  SBSportCourse.parseSportCourseArray(db, date, result.description);					  
					  db.setTransactionSuccessful();
				 }				 
				 finally
				 {
					  db.endTransaction();
				 }
				dbSB.close();
			}
			return result;
		}	
		@Override
		protected void onPostExecute(THTTPResult result) 
		{	
			super.onPostExecute(result);
			doCallListener(result, SBSportCourse.getSportCourse(mContext, date));		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
