/*
 * Sends the user's edited profile interview to the server with a PUT on a background thread. It
 * then stores the server's JSON reply in preferences by reusing the GET task's static parser. The
 * caller passes the model to doStartTask. Unless the task is cancelled, the listener receives the
 * raw result on the main thread.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBUserProfileInterview;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadUserProfileInterviewPut {

    public interface OnTaskProfileInterviewFinishedListener {
        void OnTaskProfileInterviewFinished(THTTPResult res);
    }

    private OnTaskProfileInterviewFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskProfileInterviewFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;

    public AsyncTaskLoadUserProfileInterviewPut(Context context) {
        this.mContext = context;
    }

    LoadProfileInterview mLCP =null;
    /**
     * Each call builds a new task, since an AsyncTask runs once, and overwrites mLCP without
     * cancelling an earlier task that is still running.
     */
    public void doStartTask(SBUserProfileInterview sbUserProfileInterview) {
        mLCP = new LoadProfileInterview();
        mLCP.execute(sbUserProfileInterview);
    }
    public void doCancelTask() {
        if ((mLCP != null) && (!mLCP.isCancelled()))
            mLCP.cancel(true);
    }


    private class LoadProfileInterview extends AsyncTask<SBUserProfileInterview, Void, THTTPResult> {
        public LoadProfileInterview() {

        }

        @Override
        protected THTTPResult doInBackground(SBUserProfileInterview... values) {
            // Only the first model is read; doStartTask passes exactly one.
            THTTPResult res = SBNetWork.putData(SBNetWork.getURLUserProfileInterview(mContext), SBNetWork.getJSONUserProfileInterview(values[0]));
            if (res.code == THTTPResult.SUCCESS_CODE)
            {
                // The server's reply, not the model that was sent, becomes the stored state. A
                // parse that fails part-way leaves preferences partly updated, as parseUserData
                // describes.
                AsyncTaskLoadUserProfileInterviewGet.parseUserData(mContext, res.description);
            }
            return res;
        }

        @Override
        protected void onPostExecute(THTTPResult res) {
            super.onPostExecute(res);
            doCallListener(res);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void doCallListener(THTTPResult res) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskProfileInterviewFinished(res);
    }

}
