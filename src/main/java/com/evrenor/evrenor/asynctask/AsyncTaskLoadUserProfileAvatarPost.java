/*
 * Uploads a new avatar, taken either from an image file path or from an in-memory Bitmap, by
 * wrapping it in a Drawable and posting it on a background thread. Both doStartTask overloads
 * build a new inner task and pass it one string. That string is either the file path or an empty
 * string telling doInBackground to use the Bitmap in mAvatar. On the main thread doCallListener
 * notifies the listener, then shows a decoded error for any status other than 200.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadUserProfileAvatarPost {

    Context mContext;
    LoadUserProfile mLua;
    Bitmap mAvatar;

    private OnTaskUserProfileAvatarPostFinishedListener mTaskFinishedListener;

    public interface OnTaskUserProfileAvatarPostFinishedListener {
        void OnTaskUserProfileAvatarPostFinished(THTTPResult tHTTPResult);
    }

    public void setOnTaskFinishedListener(OnTaskUserProfileAvatarPostFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadUserProfileAvatarPost(Context context){
        this.mContext = context;
    }

    public void doStartTask(String avatarPath) {
        mLua = new LoadUserProfile();
        mLua.execute(avatarPath);
    }

    public void doStartTask(Bitmap bitmap) {
        // Stored before execute because the background thread reads mAvatar; the empty string
        // passed below is what selects it.
        this.mAvatar = bitmap;
        mLua = new LoadUserProfile();
        mLua.execute("");
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult) {
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskUserProfileAvatarPostFinished(tHTTPResult);
        }

        if(tHTTPResult.code != HttpURLConnection.HTTP_OK) {
            SBNetWork.doShowDecodedErrorDescription(tHTTPResult, mContext, tHTTPResult.description);
        }
    }

    private class LoadUserProfile extends AsyncTask<String ,Void, THTTPResult> {

        @Override
        protected THTTPResult doInBackground(String... params) {
            Drawable uri;
            String paramPath = params[0];

            // Any zero-length path picks the bitmap branch, so the String overload called with an
            // empty path also uploads whatever bitmap mAvatar last held.
            if(paramPath.length() == 0) {
                uri = new BitmapDrawable(mContext.getResources(), mAvatar);
            } else {
                uri = Drawable.createFromPath(params[0]);
            }
            // The Drawable is posted to the URL from getURLUserProfileAvatarGet, the same helper
            // the avatar fetch task uses.
            return SBNetWork.postData(SBNetWork.getURLUserProfileAvatarGet(mContext), uri);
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
