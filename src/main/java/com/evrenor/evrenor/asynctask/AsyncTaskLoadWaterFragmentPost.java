/*
 * Sends one SBWaterFragment to the server as JSON off the main thread, then refreshes that day's
 * data. doStartTask runs LoadWaterFragmentPost on the fragment given to the constructor. After a
 * 200 reply, the body is parsed for the fragment's water_date, and a GET for the same date follows
 * and is parsed too. The listener receives only the last HTTP result, and only when the task
 * completes uncancelled.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBWaterFragment;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadWaterFragmentPost {
	public interface OnTaskWaterFragmentPostFinishedListener {
		public void OnTaskWaterFragmentPostFinished(THTTPResult result);
	}

	Context mContext;
	SBWaterFragment sbWaterFragment;

	private OnTaskWaterFragmentPostFinishedListener mTaskFinishedListener;

	LoadWaterFragmentPost mLoadTask;

	public AsyncTaskLoadWaterFragmentPost(Context context,
			SBWaterFragment _sbWaterFragment) {
		mContext = context;
		sbWaterFragment = _sbWaterFragment;
	}

	public void setOnTaskFinishedListener(
			OnTaskWaterFragmentPostFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	public void doStartTask() {
		mLoadTask = new LoadWaterFragmentPost();
		// Each start builds a new task because an AsyncTask can run only once.
		mLoadTask.execute(sbWaterFragment);
	}

	public void doCancelTask() {
		if (mLoadTask != null && !mLoadTask.isCancelled()) {
			mLoadTask.cancel(true);
		}
	}

	private void doCallListener(THTTPResult result) {
		if (mTaskFinishedListener != null) {
			mTaskFinishedListener.OnTaskWaterFragmentPostFinished(result);
		}
	}

	private class LoadWaterFragmentPost
			extends
				AsyncTask<SBWaterFragment, Void, THTTPResult> {

		@Override
		protected THTTPResult doInBackground(SBWaterFragment... params) {
			THTTPResult result = SBNetWork.postData(
					SBNetWork.getURLWaterFragmentPost(mContext),
					SBNetWork.getJSONWaterFragmentPost(params[0]));
			if (result.code == HttpURLConnection.HTTP_OK) {
				SBWaterFragment.parseWaterFragment(mContext,
						params[0].water_date, result.description);
				// Reload the day's data after a successful post
				result = SBNetWork.getData(SBNetWork
						.getURLWaterFragment(mContext, params[0].water_date));
				if (result.code == HttpURLConnection.HTTP_OK) {
					SBWaterFragment.parseWaterFragment(mContext,
							params[0].water_date, result.description);
				} else {
					// A failed reload returns the GET result, so the listener sees a failure even
					// though the post itself succeeded.
					return result;
				}
			} else {
				return result;
			}

			return result;
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			doCallListener(result);
		}

		/**
		 * Cancelling skips onPostExecute, and no override here calls the listener, so a cancelled
		 * post reports nothing.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
