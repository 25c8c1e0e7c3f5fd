/*
 * Registers a new user by posting an SBUserRegister model on a background thread. On the success
 * code, the reply is parsed as JSON and passed to SBBasePreferences.doParseJson, and then an
 * SBUserAuth is built from the context. The listener then receives the result and that object on
 * the main thread.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBUserAuth;
import com.evrenor.evrenor.models.SBUserRegister;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskLoadUserRegister {

    public interface OnTaskUserRegisterFinishedListener {
        void OnTaskUserRegisterFinished(THTTPResult res, SBUserAuth sbUserAuth);
    }

    private OnTaskUserRegisterFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskUserRegisterFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;

    public AsyncTaskLoadUserRegister(Context context) {
        this.mContext = context;
    }

    LoadUserProfile mLua =null;
    public void doStartTask(SBUserRegister sbUserRegister) {
        mLua = new LoadUserProfile();
        mLua.execute(sbUserRegister);
    }
    public void doCancelTask() {
        if ((mLua != null) && (!mLua.isCancelled()))
            mLua.cancel(true);
    }


    private class LoadUserProfile extends AsyncTask<SBUserRegister, Void, THTTPResult> {
        /**
         * Written only in doInBackground and read in onPostExecute; AsyncTask makes
         * background-step writes visible to onPostExecute. It stays null for any non-success code
         * or when parsing fails, so listeners must handle a null SBUserAuth.
         */
        SBUserAuth sbUserAuth = null;
        public LoadUserProfile() {

        }

        @Override
        protected THTTPResult doInBackground(SBUserRegister... values) {
            THTTPResult res = SBNetWork.postData(SBNetWork.getURLUserRegister(mContext), SBNetWork.getJSONUserRegister(values[0]));
            if (res.code == THTTPResult.SUCCESS_CODE) {
                try {
                    // A success reply that is not a JSON object throws before doParseJson, which
                    // leaves sbUserAuth null while res still carries the success code.
                    JSONObject js = new JSONObject(res.description);
                    SBBasePreferences.doParseJson(mContext, js);
                    // Constructed only after doParseJson returns without throwing JSONException;
                    // if that call throws, this line is skipped.
                    sbUserAuth = new SBUserAuth(mContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result, sbUserAuth);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void doCallListener(THTTPResult res, SBUserAuth sbUserAuth) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskUserRegisterFinished(res, sbUserAuth);
    }
}
