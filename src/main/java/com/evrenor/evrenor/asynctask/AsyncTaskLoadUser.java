/*
 * Loads the current user's data with a GET on a background thread. On a 200 answer the body is
 * parsed as a JSON object and passed to SBBasePreferences.doParseJson, still on that thread. Only
 * then does onPostExecute give the HTTP result to the listener on the main thread. No error
 * message is shown for failures.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AsyncTaskLoadUser {

    Context mContext;
    LoadUserAuth mLua;

    private OnTaskUserFinishedListener mTaskFinishedListener;

    public interface OnTaskUserFinishedListener {
        void OnTaskUserFinished(THTTPResult tHTTPResult);
    }

    public void setOnTaskFinishedListener(OnTaskUserFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadUser(Context context){
        this.mContext = context;
    }

    public void doStartTask() {
        // A new task is built per start because an AsyncTask runs only once; mLua holds only the
        // most recent one.
        mLua = new LoadUserAuth();
        mLua.execute();
    }

    public void doCancelTask() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the listener is not
        // called for a cancelled load.
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult) {
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskUserFinished(tHTTPResult);
        }
    }

    private class LoadUserAuth extends AsyncTask<Void,Void,THTTPResult> {

        @Override
        protected THTTPResult doInBackground(Void... params) {
            THTTPResult res = SBNetWork.getData(SBNetWork.getURLUser(mContext));
            if(res.code == HttpURLConnection.HTTP_OK) {
                // By the time the listener runs, a successful body has already been handed to
                // doParseJson.
                parceUserData(mContext, res.description);
            }
            return res;
        }

        private void parceUserData(final Context context, final String response) {
            JSONObject js;
            try {
                js = new JSONObject(response);
                SBBasePreferences.doParseJson(context, js);
            } catch (JSONException e) {
                // A body that is not a JSON object is only logged, and the listener still gets the
                // 200 result although nothing reached doParseJson.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final THTTPResult tHTTPResult) {
            super.onPostExecute(tHTTPResult);

            doCallListener(tHTTPResult);
        }
    }
}
