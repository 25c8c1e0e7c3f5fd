/*
 * Exchanges an authorization code for access and refresh tokens off the main thread and reports
 * them to a listener. doStartTask runs LoadTokens, whose doInBackground posts the code with fixed
 * form fields to SBNetWork.getFitBitTokenUrl(). On a success code it parses the JSON reply into
 * the outer token fields. On completion or cancellation, doCallListener passes the result and the
 * current token fields to the listener, then shows an error through SBNetWork for any result that
 * is not a success.
 */
package com.evrenor.evrenor.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskGetFitBitTokens {
    public interface OnTaskGetFitBitTokenListener{
        void OnTaskGetFitBitTokenFinished(THTTPResult result, String accessToken, String refreshToken, int expiresIn);
    }

    private OnTaskGetFitBitTokenListener mTaskGetFitBitTokenListener;

    public void setOnTaskGetFitBitTokenListener(OnTaskGetFitBitTokenListener listener) {
        mTaskGetFitBitTokenListener = listener;
    }

    Context mContext;
    String   authCode;

    /**
     * Written on the background thread and read by doCallListener on the main thread once the task
     * ends. They keep these empty or zero defaults if the request fails or parsing throws.
     */
    String access_token = "";
    String refresh_token = "";
    int expires_in = 0;

    public AsyncTaskGetFitBitTokens(Context context, String _authCode){
        mContext = context;
        authCode = _authCode;
    }

    public void doStartTask(){
        mLt = new LoadTokens();
        mLt.execute();
    }

    public void doCancelTask(){
        if ((mLt != null)&&(mLt.isCancelled() == false))
            mLt.cancel(true);
    }

    private void doCallListener(THTTPResult result){
        if (mTaskGetFitBitTokenListener != null)
            mTaskGetFitBitTokenListener.OnTaskGetFitBitTokenFinished(result, access_token, refresh_token, expires_in);

        // Runs after the listener has been called. A cancellation, which is reported with code -1,
        // takes this branch whenever -1 differs from SUCCESS_CODE.
        if (result.code != THTTPResult.SUCCESS_CODE){
            SBNetWork.doShowDecodedErrorDescription(result, mContext, result.description);
        }
    }

    LoadTokens mLt;
    private class LoadTokens extends AsyncTask<Integer, Void, THTTPResult>{
        int _id;

        @Override
        protected THTTPResult doInBackground(Integer... params) {
            ContentValues cv = new ContentValues();
            cv.put("code", authCode);
            cv.put("grant_type", "authorization_code");
            cv.put("client_id", "YOUR_FITBIT_CLIENT_ID");
            cv.put("redirect_uri", "superbodyfitbitlogin%3A%2F%2Fsuperbodyfitbitlogincallback");
            THTTPResult result = SBNetWork.postFitBitPairData(SBNetWork.getFitBitTokenUrl(), cv);
            if(result.code == THTTPResult.SUCCESS_CODE){
                try {
                    JSONObject jsonObject = new JSONObject(result.description);

                    // A missing key throws JSONException. Keys read before it stay set and the
                    // rest keep their defaults, while the result still carries the success code.
                    refresh_token = jsonObject.getString("refresh_token");
                    access_token = jsonObject.getString("access_token");
                    expires_in = jsonObject.getInt("expires_in");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Builds a failure result with code -1 so the listener still hears that the task ended
            // when it is cancelled.
            THTTPResult res = new THTTPResult();
            res.code = -1;
            res.description = "";
            doCallListener(res);
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result);
        }
    }
}
