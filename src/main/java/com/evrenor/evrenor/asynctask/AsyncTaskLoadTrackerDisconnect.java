/*
 * Sends a tracker disconnect request on a background thread and reports the outcome on the main
 * thread. The caller builds the object with the tracker to cancel and a tracker to pass along, may
 * set a listener, then calls doStartTask. The inner AsyncTask posts JSON built from
 * trackerToCancel to the disconnect URL, and onPostExecute hands the result to doCallListener.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadTrackerDisconnect {

    Context mContext;
    LoadTrackerDisconnect mLua;

    String trackerToCancel;
    /**
     * Not sent in the request; it is only handed back to the listener with the result.
     */
    String trackerToAddLink;
    private OnTaskTrackerDisconnectFinishedListener mTaskFinishedListener;

    public interface OnTaskTrackerDisconnectFinishedListener {
        void OnTaskTrackerDisconnectFinished(THTTPResult tHTTPResult, String trackerToLink);
    }

    public void setOnTaskFinishedListener(OnTaskTrackerDisconnectFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadTrackerDisconnect(Context context, String trackerToCancel, String trackerToAddLink){
        this.mContext = context;
        this.trackerToCancel = trackerToCancel;
        this.trackerToAddLink = trackerToAddLink;
    }

    public void doStartTask() {
        // An AsyncTask instance can run only once, so each start builds a new one; mLua keeps just
        // the latest, and doCancelTask reaches only that one.
        mLua = new LoadTrackerDisconnect();
        mLua.execute();
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult) {
        // The listener runs first, then a decoded error is shown for any status other than 200
        // (HTTP_OK), so a failed disconnect both notifies and displays.
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskTrackerDisconnectFinished(tHTTPResult, trackerToAddLink);
        }

        if(tHTTPResult.code != HttpURLConnection.HTTP_OK) {
            SBNetWork.doShowDecodedErrorDescription(tHTTPResult, mContext, tHTTPResult.description);
        }

    }

    private class LoadTrackerDisconnect extends AsyncTask<String ,Void, THTTPResult> {

        @Override
        protected THTTPResult doInBackground(String... params) {
            // execute passes no arguments, so params is empty and the request body comes from the
            // trackerToCancel field.
            return SBNetWork.postData(SBNetWork.getURLTrackerDisconnect(mContext), SBNetWork.getJSONTrackerDisconnect(trackerToCancel));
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
