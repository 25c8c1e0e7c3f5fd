/*
 * Loads the food products for one meal id, type and date, saves them to the local database, and
 * gives the listener the HTTP result with the product array read back from the database. All three
 * values pass through execute as Doubles because the inner task takes a single parameter type, and
 * they are unpacked from fixed positions. Debug log lines record milliseconds elapsed from the
 * start of doInBackground through download, parsing and the final database read. A cancelled load
 * has no callback.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBFoodProduct;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadFoodProduct {

	private OnTaskFoodProductFinishedListener mTaskFinishedListener;

	LoadFoodProduct mLua;
	Context mContext;
	double date;
	int id, type;

	public void setOnTaskFinishedListener(OnTaskFoodProductFinishedListener listener) {
		mTaskFinishedListener = listener;
	}
	
	public AsyncTaskLoadFoodProduct(Context context, int meal_id, int type, double _date) {
		super();
		mContext = context;
		date = _date;
		id = meal_id;
		this.type = type;
	}	
	
	public void doStartTask() {
		mLua = new LoadFoodProduct ();
		// Position matters: params[0] is the meal id, params[1] the type and params[2] the date,
		// so id 12 with type 3 is sent as 12.0, 3.0 and then the date.
		mLua.execute((double)id, (double)type, date);
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result, SBFoodProduct[] sbFoodProduct) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodProductFinished(result, sbFoodProduct);
	}
	
	private class LoadFoodProduct extends AsyncTask<Double, Void, THTTPResult> {

		int id;
		int type;
		double date;
		/**
		 * Start time of doInBackground; every log line prints milliseconds elapsed since then,
		 * including the lines in onPostExecute on the UI thread.
		 */
		long currentMs;
		
		@Override
		protected THTTPResult doInBackground(Double... params) {
			// intValue gives back the exact ints, because both values started as ints before being
			// widened to double.
			id = params[0].intValue();
			type = params[1].intValue();
			date = params[2];	
			
			currentMs = System.currentTimeMillis();
			Log.d ("LOAD PRODUCTS", "START");
			
			THTTPResult result = SBNetWork.getData(SBNetWork.getURLFoodProducts(mContext, id, type, date));
			Log.d ("LOAD PRODUCTS", "LOADED - " + Long.toString(System.currentTimeMillis() - currentMs));

			if (result.code == THTTPResult.SUCCESS_CODE) {
				
				Log.d ("LOAD PRODUCTS", "PARCE BEGIN - " + Long.toString(System.currentTimeMillis() - currentMs));
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				try{
					db.beginTransaction();
					// The parse receives id and date but not type, while the read-back in
					// onPostExecute also passes type.
					SBFoodProduct.parseFoodProductArray(db, id, date, result.description);
					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}				
					
				dbsbClass.close();
				
				Log.d ("LOAD PRODUCTS", "PARCE END - " + Long.toString(System.currentTimeMillis() - currentMs));
			}
			
			return result;			
		}
		
		
		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			
			
			Log.d ("LOAD PRODUCTS", "DATABASE LOAD BEGIN - " + Long.toString(System.currentTimeMillis() - currentMs));
			// This read runs on the UI thread, so its cost shows up between the DATABASE LOAD
			// BEGIN and END log lines.
			SBFoodProduct[] arrayToPass = SBFoodProduct.getFoodProduct(mContext, id, date, type);
			Log.d ("LOAD PRODUCTS", "DATABASE LOAD END - " + Long.toString(System.currentTimeMillis() - currentMs));
			doCallListener (result, arrayToPass);
		}	
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			
		}
	}
	
	public interface OnTaskFoodProductFinishedListener {
		void OnTaskFoodProductFinished(THTTPResult result, SBFoodProduct[] sbFoodProduct);    
	}
	
}
