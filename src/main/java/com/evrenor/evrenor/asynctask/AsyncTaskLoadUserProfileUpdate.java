/*
 * Sends a new email and phone for the user with a PUT on a background thread. On the success code,
 * SBUserProfile.parseUserData stores the reply. On the main thread, a new SBUserProfile built from
 * the context is handed to the listener together with the raw result.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBUserProfile;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadUserProfileUpdate {

    public interface OnTaskUserProfileUpdateFinishedListener {
        void OnTaskUserProfileUpdateFinished(THTTPResult res, SBUserProfile sbUserProfile);
    }

    private OnTaskUserProfileUpdateFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskUserProfileUpdateFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;
    /**
     * The empty defaults are always overwritten by the constructor, so a null argument stays null
     * when the body is built.
     */
    String mEmail = "";
    String mPhone = "";

    public AsyncTaskLoadUserProfileUpdate(Context context, String email, String phone) {
        this.mContext = context;
        this.mEmail = email;
        this.mPhone = phone;
    }

    LoadUserProfile mLua =null;
    public void doStartTask() {
        mLua = new LoadUserProfile();
        mLua.execute();
    }
    public void doCancelTask() {
        if ((mLua != null) && (!mLua.isCancelled()))
            mLua.cancel(true);
    }


    private class LoadUserProfile extends AsyncTask<Void, Void, THTTPResult> {
        public LoadUserProfile() {

        }

        @Override
        protected THTTPResult doInBackground(Void... values) {
            THTTPResult res = SBNetWork.putData(SBNetWork.getURLUserProfileUpdate(mContext), SBNetWork.getJSONUserProfileUpdate(mEmail, mPhone));
            // The reply is parsed here, before onPostExecute, so parsing finishes before the
            // profile object is built on the main thread.
            if (res.code == THTTPResult.SUCCESS_CODE)
            {
                SBUserProfile.parseUserData(mContext, res.description);
            }
            return res;
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            // The profile object is built for every non-cancelled result, including failures, so
            // the listener must check res.code before relying on it.
            doCallListener(result, new SBUserProfile(mContext));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void doCallListener(THTTPResult res, SBUserProfile sbUserProfile) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskUserProfileUpdateFinished(res, sbUserProfile);
    }

}
