package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.THTTPResult;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadMeasurement {

	public interface OnTaskMeasurementFinishedListener {
		void OnTaskMeasurementFinished(THTTPResult result, SBMeasurement SBMeasurement);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskMeasurementFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskMeasurementFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the context and the measurement id
	// to local fields
	public AsyncTaskLoadMeasurement(Context context, int id) {
		mContext = context;
		this.id = id;
	}

	// Without an id the task loads the default measurement (id -1)
	public AsyncTaskLoadMeasurement(Context context) {
		mContext = context;
		this.id = -1;
	}

	LoadMeasurement mLua;
	int id;

	/**
	 * Start the task
	 */
	public void doStartTask() {
		mLua = new LoadMeasurement();
		mLua.execute(id);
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
	private class LoadMeasurement extends AsyncTask<Integer, Void, THTTPResult> {
		int id;

		@Override
		protected THTTPResult doInBackground(Integer... params) {
			THTTPResult result;

			id = params[0];
			// -1 is the value set by the one-argument constructor. It selects the measurement URL
			// that takes no id.
			if (id == -1){
				result = SBNetWork.getData(SBNetWork.getURLMeasurement(mContext));
			}
			else {
				result = SBNetWork.getData(SBNetWork.getURLMeasurement(mContext, id));
			}
			
			// The response is parsed only for HTTP 200. For any other code, id keeps the value
			// that was requested.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				SBMeasurement mMeasurement = SBMeasurement.parseMeasurement(mContext, result.description);
				// On success the id from the response replaces the requested one, so a -1 request
				// ends up naming the measurement the server returned.
				id = mMeasurement.measurement_id;
			}
			return result;
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			// This runs on the main thread after doInBackground. The measurement is built from
			// whatever id holds at that point, which may still be -1.
			doCallListener(result, new SBMeasurement(mContext, id));
		}
	}

	private void doCallListener(THTTPResult result, SBMeasurement sbMeasurement) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskMeasurementFinished(result, sbMeasurement);
	}
}
