/*
 * Posts a tracker integration request carrying a tracker, an access token, a refresh token and an
 * expiry value on a background thread, then reports back on the main thread. doStartTask passes
 * the four values as strings to the inner AsyncTask, whose doInBackground rebuilds them into the
 * JSON body and posts it. onPostExecute routes the result through doCallListener.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadTrackerIntegrate {

    Context mContext;
    LoadTrackerIntegrate mLua;

    String tracker;
    String access_token;
    String refresh_token;
    int expires;

    private OnTaskTrackerIntegrateFinishedListener mTaskFinishedListener;

    public interface OnTaskTrackerIntegrateFinishedListener {
        void OnTaskTrackerIntegrateFinished(THTTPResult tHTTPResult, String enterpriseTracker);
    }

    public void setOnTaskFinishedListener(OnTaskTrackerIntegrateFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadTrackerIntegrate(Context context, String tracker, String access_token, String refresh_token, int expires){
        this.mContext = context;
        this.tracker = tracker;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.expires = expires;
    }

    public void doStartTask() {
        mLua = new LoadTrackerIntegrate();
        // The order here must match doInBackground, which reads tracker, access token, refresh
        // token and expiry as params[0] to params[3]. The int expiry travels as text: 3600 becomes
        // "3600" here and Integer.valueOf turns it back into 3600.
        mLua.execute(this.tracker, this.access_token , this.refresh_token, String.valueOf(this.expires));
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult) {

        // The listener is called before any error display and always receives the stored tracker,
        // even when the request failed.
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskTrackerIntegrateFinished(tHTTPResult, tracker);
        }

        // Only a status other than 200 shows the decoded error description; a 200 result just
        // notifies the listener.
        if(tHTTPResult.code != HttpURLConnection.HTTP_OK) {
            SBNetWork.doShowDecodedErrorDescription(tHTTPResult, mContext, tHTTPResult.description);
        }

    }

    private class LoadTrackerIntegrate extends AsyncTask<String ,Void, THTTPResult> {

        @Override
        protected THTTPResult doInBackground(String... params) {
            return SBNetWork.postData(SBNetWork.getURLTrackerIntegrate(mContext), SBNetWork.getJSONTrackerIntegrate(params[0], params[1], params[2], Integer.valueOf(params[3])));
        }

        @Override
        protected void onPostExecute(final THTTPResult tHTTPResult) {
            super.onPostExecute(tHTTPResult);
            doCallListener(tHTTPResult);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
