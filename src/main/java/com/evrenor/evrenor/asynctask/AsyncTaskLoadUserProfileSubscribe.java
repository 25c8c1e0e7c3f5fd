/*
 * Posts four subscription flags to the server on a background thread and reports the result. The
 * flags are fixed at construction and SBNetWork packs them into the body. Unlike the neighbouring
 * profile tasks, this one uses POST rather than PUT. On the main thread the listener is notified
 * and, for any non-success code, the decoded error is shown.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadUserProfileSubscribe {

    /**
     * Passed to SBNetWork in the order mSubscribe, sport, food, general. All four are booleans, so
     * constructor arguments given in the wrong order still compile but put flags in the wrong
     * slots.
     */
    boolean mSubscribe;
    boolean mSubscribe_sport;
    boolean mSubscribe_food;
    boolean mSubscribe_general;

    public interface OnTaskLoadUserProfileSubscribeFinishedListener {
        void OnTaskLoadUserProfileSubscribeFinished(THTTPResult res);
    }

    private OnTaskLoadUserProfileSubscribeFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskLoadUserProfileSubscribeFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;
    public AsyncTaskLoadUserProfileSubscribe(Context context, boolean subscribe, boolean subscribe_sport, boolean subscribe_food, boolean subscribe_general) {
        this.mContext = context;
        this.mSubscribe = subscribe;
        this.mSubscribe_sport = subscribe_sport;
        this.mSubscribe_food = subscribe_food;
        this.mSubscribe_general = subscribe_general;
    }

    PostSubscribe mTask =null;
    /**
     * Calling again starts a new task with the same flags and drops the reference to any earlier
     * task, which keeps running.
     */
    public void doStartTask() {
        mTask = new PostSubscribe();
        mTask.execute();
    }
    public void doCancelTask() {
        if ((mTask != null) && (!mTask.isCancelled()))
            mTask.cancel(true);
    }


    private class PostSubscribe extends AsyncTask<Void, Void, THTTPResult> {
        public PostSubscribe() {

        }

        @Override
        protected THTTPResult doInBackground(Void... values) {
            THTTPResult res = SBNetWork.postData(SBNetWork.getURLUserSubscribe(mContext), SBNetWork.getJSONUserProfileSubscribe(mSubscribe, mSubscribe_sport, mSubscribe_food, mSubscribe_general));
            if (res.code == THTTPResult.SUCCESS_CODE)
            {
            }
            return res;
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The error is shown after the listener returns, and it is shown whether or not a listener is
     * set.
     */
    private void doCallListener(THTTPResult res) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskLoadUserProfileSubscribeFinished(res);

        if (res.code != THTTPResult.SUCCESS_CODE)
            SBNetWork.doShowDecodedErrorDescription(res, mContext, res.description);
    }

}
