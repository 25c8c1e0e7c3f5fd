/*
 * Submits an old, new and retyped password to the server with a PUT on a background thread and
 * reports the outcome. The three strings are fixed at construction, so every doStartTask on one
 * wrapper sends the same values. On the main thread the listener is called first, and then for any
 * non-success code the error description is shown through SBNetWork.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadUserProfilePassword {

    /**
     * All three are sent as given; nothing here checks that the new and retyped values match.
     */
    String mOldPassword;
    String mNewPassword;
    String mRetypePassword;

    public interface OnTaskLoadUserProfilePasswordFinishedListener {
        void OnTaskLoadUserProfilePasswordFinished(THTTPResult res);
    }

    private OnTaskLoadUserProfilePasswordFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskLoadUserProfilePasswordFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;
    public AsyncTaskLoadUserProfilePassword(Context context, String old_password, String new_password, String re_new_password) {
        this.mContext = context;
        this.mOldPassword = old_password;
        this.mNewPassword = new_password;
        this.mRetypePassword = re_new_password;
    }

    PostPassword mTask =null;
    public void doStartTask() {
        mTask = new PostPassword();
        mTask.execute();
    }
    public void doCancelTask() {
        if ((mTask != null) && (!mTask.isCancelled()))
            mTask.cancel(true);
    }


    private class PostPassword extends AsyncTask<Void, Void, THTTPResult> {
        public PostPassword() {

        }

        @Override
        protected THTTPResult doInBackground(Void... values) {
            // The reply body is not parsed here; only its code and description are used, later, in
            // doCallListener.
            THTTPResult res = SBNetWork.putData(SBNetWork.getURLUserPassword(mContext), SBNetWork.getJSONUserPassword(mOldPassword, mNewPassword, mRetypePassword));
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
     * The listener runs before the error display, and the error is shown even when no listener is
     * set.
     */
    private void doCallListener(THTTPResult res) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskLoadUserProfilePasswordFinished(res);

        if (res.code != THTTPResult.SUCCESS_CODE)
            SBNetWork.doShowDecodedErrorDescription(res, mContext, res.description);
    }

}
