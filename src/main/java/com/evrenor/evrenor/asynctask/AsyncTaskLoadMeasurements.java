package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.THTTPResult;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadMeasurements {

	public interface OnTaskMeasurementsFinishedListener {
		void OnTaskMeasurementsFinished(THTTPResult result, SBMeasurement[] sbMeasurement);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskMeasurementsFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskMeasurementsFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the reference to the Context
	// to a local field
	public AsyncTaskLoadMeasurements(Context context) {
		mContext = context;
	}

	LoadMeasurement mLua;

	/**
	 * Start the task
	 */
	public void doStartTask() {
		mLua = new LoadMeasurement();
		// No parameters are needed because the measurements URL is built from the context alone.
		mLua.execute();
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
	private class LoadMeasurement extends AsyncTask<Void, Void, THTTPResult> {

		@Override
		protected THTTPResult doInBackground(Void... params) {
			THTTPResult result;

			result = SBNetWork.getData(SBNetWork.getURLMeasurements(mContext));
			// The response is parsed only for HTTP 200. On any other code nothing is parsed, but
			// the listener is still called.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				// Any value returned by parsing is not used here. The listener gets the array from
				// getMeasurement in onPostExecute instead.
				SBMeasurement.parseMeasurementArray(mContext, result.description);

			}
			return result;
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			// This is called for every HTTP code, so on failure the listener still gets whatever
			// getMeasurement returns from the context.
			doCallListener(result, SBMeasurement.getMeasurement(mContext));
		}
	}

	private void doCallListener(THTTPResult result, SBMeasurement[] sbMeasurement) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskMeasurementsFinished(result, sbMeasurement);
	}
}
