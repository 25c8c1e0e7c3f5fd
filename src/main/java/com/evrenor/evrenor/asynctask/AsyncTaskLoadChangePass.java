/*
 * Sends a password change request off the main thread and, on success, stores the new auth token
 * from the reply. doStartTask saves the three password strings in outer fields, then starts
 * LoadChangePass. The task builds a JSON body with SBNetWork.getJSONUserPassword and sends it as a
 * PUT to SBNetWork.getURLUserPassword. A success reply is parsed for its auth token, which is
 * saved through SBBasePreferences, and the result goes to the listener in onPostExecute.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskLoadChangePass {
    public interface OnTaskChangePassFinishedListener {
        void OnTaskChangePassFinished(THTTPResult result);
    }

    private OnTaskChangePassFinishedListener mTaskFinishedListener;

    public void setOnTaskFinishedListener(OnTaskChangePassFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext;

    public AsyncTaskLoadChangePass(Context context) {
        mContext = context;
    }

    /**
     * The fields are assigned before execute so the background thread reads these values.
     */
    public void doStartTask( String oldPassword, String newPassword, String repeatPassword) {
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
        mRepeatPassword = repeatPassword;

        mLCP = new LoadChangePass();
        mLCP.execute();
    }

    public void doCancelTask() {
        if ((mLCP != null) && (mLCP.isCancelled() == false))
            mLCP.cancel(true);
    }

    private void doCallListener(THTTPResult result) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskChangePassFinished(result);
    }

    LoadChangePass mLCP;
    String mOldPassword;
    String mNewPassword;
    String mRepeatPassword;

    private class LoadChangePass extends AsyncTask<Void, Void, THTTPResult> {



        @Override
        protected THTTPResult doInBackground(Void... params) {
            THTTPResult result = SBNetWork.putData(SBNetWork.getURLUserPassword(mContext), SBNetWork.getJSONUserPassword(mOldPassword, mNewPassword, mRepeatPassword));
            if (result.code == THTTPResult.SUCCESS_CODE) {
                parceUserData(mContext, result.description);
            }
            return result;
        }

        private void parceUserData(Context context, String response) {
            try {
                JSONObject js = new JSONObject(response);
                // The key is lowercased, so the field read is "auth_token". If it is absent, the
                // JSONException is only logged and the stored token is left unchanged, while the
                // listener still sees the success code.
                SBBasePreferences.setUserAuthAuthToken(context, js.getString("AUTH_TOKEN".toLowerCase()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPostExecute(THTTPResult res) {
            super.onPostExecute(res);
            // Reached only on completion. After a cancel this method is skipped and the listener
            // is not called.
            AsyncTaskLoadChangePass.this.doCallListener(res);
        }
    }
}
