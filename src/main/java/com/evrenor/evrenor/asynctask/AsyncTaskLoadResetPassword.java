package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadResetPassword {

	public interface OnTaskResetPasswordFinishedListener {
		void OnTaskResetPasswordFinished(THTTPResult result);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskResetPasswordFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskResetPasswordFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the reference to the Context
	// to a local field
	public AsyncTaskLoadResetPassword(Context context) {
		mContext = context;
	}

	LoadUserAuth mLua;
	String mEMail;

	/**
	 * Start the task
	 */
	public void doStartTask(String EMail) {
		// The e-mail is stored in a field because execute passes no parameters, and doInBackground
		// reads it from here.
		mEMail = EMail;
		mLua = new LoadUserAuth();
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
	private class LoadUserAuth extends AsyncTask<Void, Void, THTTPResult> {

		@Override
		protected THTTPResult doInBackground(Void... params) {
			THTTPResult result = SBNetWork.postData(SBNetWork.getURLResetPassword(), SBNetWork.getJSONResetPassword(mEMail));
			// The response body is parsed only for HTTP 200.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				parceUserData(mContext, result.description);
			}
			return result;
		}

		/**
		 * A body that is not valid JSON is only logged. The listener still receives the 200 result
		 * unchanged.
		 */
		private void parceUserData(Context context, String response) {
			JSONObject js;
			try {
				js = new JSONObject(response);
				// doParseJson runs on the background thread with the context given to the
				// constructor.
				SBBasePreferences.doParseJson(context, js);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			// The listener is called for every HTTP code with the raw result, so callers must
			// check result.code themselves.
			doCallListener(result);
		}
	}

	private void doCallListener(THTTPResult result) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskResetPasswordFinished(result);
	}
}
