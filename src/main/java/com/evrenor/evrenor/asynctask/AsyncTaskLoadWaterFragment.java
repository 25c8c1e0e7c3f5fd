/*
 * Fetches the water data for one date off the main thread and reports back through a listener.
 * doStartTask runs a fresh LoadWaterFragment with the stored date, and a 200 response body is
 * parsed via SBWaterFragment.parseWaterFragment. Whether the task completes or is cancelled, the
 * listener, if set, gets the HTTP result and a new SBWaterFragment built for that date.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBWaterFragment;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadWaterFragment {
	
	public interface OnTaskWaterFragmentFinishedListener {
		public void OnTaskWaterFragmentFinished(THTTPResult result,
				SBWaterFragment sbWaterFragment);
	}

	Context mContext;
	double date;

	private OnTaskWaterFragmentFinishedListener mTaskFinishedListener;

	LoadWaterFragment mLoadTask;
	
	public AsyncTaskLoadWaterFragment(Context context,double _date){
		mContext = context;
		date = _date;
	}

	public void setOnTaskFinishedListener(
			OnTaskWaterFragmentFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	public void doStartTask() {
		// A new task is created on each start because an AsyncTask instance can execute only once;
		// the previous reference is overwritten, not cancelled.
		mLoadTask = new LoadWaterFragment();
		mLoadTask.execute(date);
	}

	public void doCancelTask() {
		if (mLoadTask != null && !mLoadTask.isCancelled()) {
			// cancel(true) may interrupt the worker thread; the framework then calls
			// onCancelled(result) on the main thread instead of onPostExecute.
			mLoadTask.cancel(true);
		}
	}

	private void doCallListener(THTTPResult result,
			SBWaterFragment sbWaterFragment) {
		if (mTaskFinishedListener != null) {
			mTaskFinishedListener.OnTaskWaterFragmentFinished(result, sbWaterFragment);
		}
	}

	private class LoadWaterFragment extends AsyncTask<Double, Void, THTTPResult> {
		
		/**
		 * Shadows the outer date; starts as the outer value and is set again after the fetch returns.
		 */
		double date = AsyncTaskLoadWaterFragment.this.date;
		
		@Override
		protected THTTPResult doInBackground(Double... params) {
			THTTPResult result = SBNetWork.getData(SBNetWork
					.getURLWaterFragment(mContext, params[0]));
			date = params[0];
			// Only a 200 response is parsed; any other code reaches the listener unchanged, with
			// its description.
			if (result.code == HttpURLConnection.HTTP_OK) {
				SBWaterFragment.parseWaterFragment(mContext, date, result.description);
				return result;
			} else {
				return result;
			}
		}

		@Override
		protected void onCancelled(THTTPResult thttpResult) {
			super.onCancelled(thttpResult);
			THTTPResult res = new THTTPResult();
			// Code -1 marks cancellation for the listener, whatever the worker returned.
			res.code = -1;
			res.description = "";
			doCallListener(res, new SBWaterFragment(mContext, date));
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			doCallListener(result, new SBWaterFragment(mContext, date));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
