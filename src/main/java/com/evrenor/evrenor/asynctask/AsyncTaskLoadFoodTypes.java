package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBFoodType;
import com.evrenor.evrenor.models.THTTPResult;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadFoodTypes {

	/**
	 * Callback for when the food type load finishes. It gets the raw HTTP result and the food
	 * types read back from the local database.
	 */
	public interface OnTaskFoodTypesFinishedListener {
		void OnTaskFoodTypesFinished(THTTPResult result, SBFoodType[] SBFoodType);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskFoodTypesFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskFoodTypesFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the context and the request parameters
	// to local fields
	public AsyncTaskLoadFoodTypes(Context context, int meal_id, double date) {
		mContext = context;
		this.date = date;
		this.id = meal_id;
	}

	LoadFoodTypes mLua;
	double date;
	int id;

	/**
	 * Start the task
	 */
	public void doStartTask() {
		mLua = new LoadFoodTypes();
		// The meal id is sent as a double next to the date because the task takes only Double
		// parameters. For example, 7 becomes 7.0 and is turned back into 7 in the background.
		mLua.execute((double) id, date);
	}

	/**
	 * Cancel the task
	 */
	public void doCancelTask() {
		// Can only cancel if the task is still alive obviously!
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}

	/**
	 * Task that does the network call in the background
	 */
	private class LoadFoodTypes extends AsyncTask<Double, Void, THTTPResult> {
		double date;
		int id;

		@Override
		protected THTTPResult doInBackground(Double... params) {
			THTTPResult result;

			date = params[1];
			id = params[0].intValue();
			result = SBNetWork.getData(SBNetWork.getURLFoodTypes(mContext, id, date));
			// Only an HTTP 200 response is written to the database. Any other code skips storage
			// but still reaches the listener.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();

				try {
					// Parsing runs in one transaction. It is marked successful only if
					// parseFoodTypeArray returns without throwing, and otherwise endTransaction
					// rolls it back.
					db.beginTransaction();
					SBFoodType.parseFoodTypeArray(db, id, date, result.description);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				dbsbClass.close();
			}
			return result;
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			// This reads the food types back from the database on the main thread, so the listener
			// gets stored rows whatever code the request returned.
			doCallListener(result, SBFoodType.getFoodType(mContext, id, date));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void doCallListener(THTTPResult result, SBFoodType[] sbFoodTypes) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodTypesFinished(result, sbFoodTypes);
	}
}
