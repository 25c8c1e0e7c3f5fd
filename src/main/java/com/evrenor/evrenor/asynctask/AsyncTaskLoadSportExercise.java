/*
 * Downloads exercise data for a date and type, saves it to the local database and passes the
 * stored records to a listener. The wrapper keeps exersizeid and position only to echo them back.
 * The inner task receives date and type, which key the request URL, the parse into the database
 * and the final read. Control runs through doStartTask, then doInBackground on a worker thread,
 * then onPostExecute on the main thread, which reads the database and calls doCallListener.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportExercise {	
	Context mContext;
	
	LoadSportExercise mLua;
	
	private OnTaskSportExerciseFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportExerciseFinishedListener
	{
		public void OnTaskSportExerciseFinished(THTTPResult result, SBSportExerciseHolder[] sbSportExerciseHolder, int exerciseid, int mPosition);
	}

	public void setOnTaskFinishedListener(OnTaskSportExerciseFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	double date;
	int type;
	int exersizeid;
	int mPosition;

	public AsyncTaskLoadSportExercise(Context context, double date, int type, int exersizeid, int position)
	{
		this.mContext = context;
		
		this.mPosition = position;
		
		this.date = date;
		this.type = type;
		this.exersizeid = exersizeid;
	}	
	public void doStartTask()
	{
		mLua = new LoadSportExercise(date, type);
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
	
	private void doCallListener(THTTPResult result, SBSportExerciseHolder[] sbSportExerciseHolder)
	{
		if(mTaskFinishedListener!=null)
        {
			mTaskFinishedListener.OnTaskSportExerciseFinished(result, sbSportExerciseHolder, exersizeid, mPosition);
        }
	}

	private class LoadSportExercise extends AsyncTask<Void, Void, THTTPResult> 
	{
		double date;
		int type;
		
		public LoadSportExercise(double date, int type) 
		{
			super();
			this.date = date;
			this.type = type;
		}	
		@Override
		protected THTTPResult doInBackground(Void... params) 
		{		
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLSportExercise(mContext, date, type));
			// Only a success code writes to the database; otherwise the listener still receives
			// what getSportExerciseHolder returns for this date and type.
			if(result.code == THTTPResult.SUCCESS_CODE)
			{				
				DBSBClass dbSB = DBSBClass.getInstanse(mContext);
				 SQLiteDatabase db	= dbSB.getWritableDatabase();
				 try
				 {
					  // The transaction makes the parse all-or-nothing: an exception skips
					  // setTransactionSuccessful, so endTransaction discards the partial writes
					  // and the exception leaves doInBackground.
					  db.beginTransaction();
					  SBSportExerciseHolder.parseSportExerciseHolderArray(db, date, type, result.description);					  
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
			// The read happens here, on the main thread, after the background write and its
			// transaction have already finished.
			doCallListener(result, SBSportExerciseHolder.getSportExerciseHolder(mContext, date, type));		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
