package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBMeasurement;
import com.evrenor.evrenor.models.THTTPResult;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadMeasurementPut {

	public interface OnTaskMeasurementPutFinishedListener {
		void OnTaskMeasurementPutFinished(THTTPResult result, SBMeasurement sbMeasurement);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskMeasurementPutFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskMeasurementPutFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the context and the measurement values
	// to local fields
	public AsyncTaskLoadMeasurementPut(Context context, int biceps_size, int hips_size, int waist_size, int bust_size, int neck_size, int weight) {
		mContext = context;
		this.biceps_size = biceps_size;
		this.hips_size = hips_size;
		this.waist_size = waist_size;
		this.bust_size = bust_size;
		this.neck_size = neck_size;
		this.weight = weight;
	}

	LoadMeasurement mLua;
	int biceps_size, hips_size, waist_size, bust_size, neck_size, weight;

	public void doStartTask() {
		mLua = new LoadMeasurement();
		// The order here must match the params indexes read in doInBackground: biceps, hips,
		// waist, bust, neck, weight.
		mLua.execute(biceps_size, hips_size, waist_size, bust_size, neck_size, weight);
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
		boolean idSet;

		@Override
		protected THTTPResult doInBackground(Integer... params) {
			// id is set only when a 200 response parses to a non-null measurement.
			idSet = false;
			// The same URL and JSON builder as the POST task are used here, but the data is sent
			// with putData. Values are matched by position.
			THTTPResult result = SBNetWork.putData(SBNetWork.getURLMeasurement(mContext), SBNetWork.getJSONMeasurement(params[0], params[1], params[2], params[3], params[4], params[5]));

			if (result.code == THTTPResult.SUCCESS_CODE) {
				SBMeasurement sbMeasurement = SBMeasurement.parseMeasurement(mContext, result.description);
				// A null parse result leaves id unset instead of failing here.
				if (sbMeasurement != null) {
					id = sbMeasurement.measurement_id;
					idSet = true;
				}
			}			
			return result;
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			// The listener gets a measurement built from id when one was set, otherwise null,
			// together with the HTTP result so it can check the code.
			doCallListener(result, idSet ? new SBMeasurement(mContext, id) : null);
		}
	}

	private void doCallListener(THTTPResult result, SBMeasurement sbMeasurement) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskMeasurementPutFinished(result, sbMeasurement);
	}
}
