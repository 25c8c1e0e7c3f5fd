/*
 * Fetches the user profile on a background thread, parses it into an SBUserProfile, and reports
 * both to a listener on the main thread. doInBackground fills the task's sbUserProfile field only
 * on a 200 answer. onPostExecute reads that field, which AsyncTask runs after doInBackground
 * returns. doCallListener then notifies the listener and shows a decoded error for any status
 * other than 200.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBUserProfile;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadUserProfile {

    Context mContext;
    LoadUserProfile mLua;

    private OnTaskUserProfileFinishedListener mTaskFinishedListener;

    public interface OnTaskUserProfileFinishedListener {
        void OnTaskUserProfileFinished(THTTPResult tHTTPResult, SBUserProfile sbUserProfile);
    }

    public void setOnTaskFinishedListener(OnTaskUserProfileFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadUserProfile(Context context){
        this.mContext = context;
    }

    public void doStartTask() {
        // Each start gets a new task, and with it a fresh sbUserProfile that begins as null.
        mLua = new LoadUserProfile();
        mLua.execute();
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult, SBUserProfile sbUserProfile) {
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskUserProfileFinished(tHTTPResult, sbUserProfile);
        }

        // The error is shown after the listener has already been called with the failed result.
        if(tHTTPResult.code != HttpURLConnection.HTTP_OK) {
            SBNetWork.doShowDecodedErrorDescription(tHTTPResult, mContext, tHTTPResult.description);
        }
    }

    private class LoadUserProfile extends AsyncTask<Void,Void, THTTPResult> {

        /**
         * Stays null for any status other than 200, so the listener gets a null profile when the
         * request failed.
         */
        SBUserProfile sbUserProfile = null;

        @Override
        protected THTTPResult doInBackground(Void... params) {
            THTTPResult res = SBNetWork.getData(SBNetWork.getURLUserProfile(mContext));
            if(res.code == HttpURLConnection.HTTP_OK) {
                sbUserProfile = SBUserProfile.parseUserData(mContext, res.description);
            }
            return res;
        }

        @Override
        protected void onPostExecute(final THTTPResult tHTTPResult) {
            super.onPostExecute(tHTTPResult);
            doCallListener(tHTTPResult, sbUserProfile);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
