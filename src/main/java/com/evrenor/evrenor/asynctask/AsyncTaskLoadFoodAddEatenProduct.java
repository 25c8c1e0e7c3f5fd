/*
 * Posts an eaten-product record to the server in the background and reports the HTTP result to a
 * listener; nothing is written to the local database. After the listener runs, any result that is
 * not a success is also passed to SBNetWork.doShowDecodedErrorDescription with the context. The
 * class has no onCancelled override. A cancelled task therefore calls neither the listener nor the
 * error display.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBFoodAddEatenProductPost;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadFoodAddEatenProduct {

	private OnTaskFoodAddEatenProductFinishedListener mTaskFinishedListener;

	LoadFoodAddEatenProduct mLua;	
	Context mContext;
	SBFoodAddEatenProductPost sbFoodAddEatenProductPost;

	public void setOnTaskFinishedListener(OnTaskFoodAddEatenProductFinishedListener listener) {
		mTaskFinishedListener = listener;
	}
	
	public AsyncTaskLoadFoodAddEatenProduct(Context context, SBFoodAddEatenProductPost _sbFoodAddEatenProductPost) {
		super();
		mContext = context;
		sbFoodAddEatenProductPost = _sbFoodAddEatenProductPost;
	}	
	
	public void doStartTask() {
		mLua = new LoadFoodAddEatenProduct ();
		mLua.execute(sbFoodAddEatenProductPost);
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodAddEatenProductFinished(result);
		
		// The listener is called first, so it runs for failures too; the error display then
		// follows for every code other than SUCCESS_CODE.
		if (result.code != THTTPResult.SUCCESS_CODE)
			SBNetWork.doShowDecodedErrorDescription(result, mContext, result.description);
	}
	
	private class LoadFoodAddEatenProduct extends AsyncTask<SBFoodAddEatenProductPost, Void, THTTPResult> {

		@Override
		protected THTTPResult doInBackground(SBFoodAddEatenProductPost... params) {
			// The JSON body is built from the post object on the worker thread and sent to the URL
			// built from the context.
			THTTPResult result = SBNetWork.postData(SBNetWork.getURLFoodAddEatenProduct(mContext), SBNetWork.getJSONFoodAddEatenProduct(params[0]));
			return result;			
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
						
			doCallListener (result);
		}	
	}
	
	public interface OnTaskFoodAddEatenProductFinishedListener {
        void OnTaskFoodAddEatenProductFinished(THTTPResult result);    
	} 
	
}
