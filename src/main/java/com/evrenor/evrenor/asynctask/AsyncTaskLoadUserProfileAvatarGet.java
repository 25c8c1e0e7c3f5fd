/*
 * Downloads the user's avatar on a background thread and gives the parsed SBAvatar to a listener
 * on the main thread. The inner task GETs the avatar URL and calls SBAvatar.parceAvatar only on a
 * 200 answer. It keeps the result in its own field for onPostExecute. The listener gets the HTTP
 * result and that avatar, and no error message is shown for failures.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBAvatar;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadUserProfileAvatarGet {

    Context mContext;
    LoadUserProfile mLua;

    private OnTaskUserProfileAvatarGetFinishedListener mTaskFinishedListener;

    public interface OnTaskUserProfileAvatarGetFinishedListener {
        void OnTaskUserProfileAvatarGetFinished(THTTPResult tHTTPResult, SBAvatar sbAvatar);
    }

    public void setOnTaskFinishedListener(OnTaskUserProfileAvatarGetFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadUserProfileAvatarGet(Context context){
        this.mContext = context;
    }

    public void doStartTask() {
        // A new task per start means each run begins with sbAvatar set to null.
        mLua = new LoadUserProfile();
        mLua.execute();
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult, SBAvatar sbAvatar) {
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskUserProfileAvatarGetFinished(tHTTPResult, sbAvatar);
        }
    }

    private class LoadUserProfile extends AsyncTask<Void,Void, THTTPResult> {

        /**
         * Left null unless the status is 200, so a failed fetch reaches the listener with a null
         * avatar.
         */
        SBAvatar sbAvatar = null;

        @Override
        protected THTTPResult doInBackground(Void... params) {
            THTTPResult res = SBNetWork.getData(SBNetWork.getURLUserProfileAvatarGet(mContext));
            if(res.code == HttpURLConnection.HTTP_OK) {
                sbAvatar = SBAvatar.parceAvatar(mContext, res.description);
            }
            return res;
        }

        @Override
        protected void onPostExecute(final THTTPResult tHTTPResult) {
            super.onPostExecute(tHTTPResult);
            doCallListener(tHTTPResult, sbAvatar);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
