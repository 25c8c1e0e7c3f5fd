/*
 * Logs a user in by posting a login and password on a background thread. On a 200 answer the
 * returned JSON is parsed into SBBasePreferences before the listener is notified on the main
 * thread. doStartTask stores the credentials in fields before executing, because doInBackground
 * reads them from there rather than from task arguments. The listener receives only the HTTP
 * result, and no error message is shown here for failed statuses.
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

public class AsyncTaskLoadUserAuth {

    Context mContext;
    LoadUserAuth mLua;

    String mLogin;
    String mPassword;

    private OnTaskUserAuthFinishedListener mTaskFinishedListener;

    public interface OnTaskUserAuthFinishedListener {
        void OnTaskUserAuthFinished(THTTPResult tHTTPResult);
    }

    public void setOnTaskFinishedListener(OnTaskUserAuthFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadUserAuth(Context context){
        this.mContext = context;
    }

    public void doStartTask(String mLogin, String mPassword) {
        // These must be set before execute below, since the background thread reads mLogin and
        // mPassword when the task runs.
        this.mLogin = mLogin;
        this.mPassword = mPassword;
        mLua = new LoadUserAuth();
        mLua.execute();
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult) {
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskUserAuthFinished(tHTTPResult);
        }
    }

    private class LoadUserAuth extends AsyncTask<Void,Void,THTTPResult> {

        @Override
        protected THTTPResult doInBackground(Void... params) {
            // Unlike the other requests here, the URL helper takes no Context; the JSON body is
            // built from the stored credentials.
            THTTPResult res = SBNetWork.postData(SBNetWork.getURLUserAuth(), SBNetWork.getJSONUserAuth(mLogin, mPassword));
            if(res.code == HttpURLConnection.HTTP_OK) {
                parseUserData(mContext, res.description);
            }
            return res;
        }

        private void parseUserData(final Context context, final String response) {
            JSONObject js;

            try {
                js = new JSONObject(response);
                SBBasePreferences.doParseJson(context, js);
            } catch (JSONException e) {
                // Malformed JSON is only logged, so a 200 result can reach the listener without
                // anything having been passed to doParseJson.
                e.printStackTrace();
            }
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
