/*
 * Sends the user's workout days to the server with a PUT on a background thread. After a normal
 * finish, doCallListener runs on the main thread. It notifies the listener and shows a decoded
 * error for any non-success code. It then tries to read the reply as JSON and shows a server
 * "warning" in a long Toast.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskLoadUserProfileSport {

    /**
     * Stored by reference from the constructor, so caller changes to the array made before the
     * background step builds the body are included in what is sent.
     */
    int[] mWorkoutDays;

    public interface OnTaskLoadUserProfileSportFinishedListener {
        void OnTaskLoadUserProfileSportFinished(THTTPResult res);
    }

    private OnTaskLoadUserProfileSportFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskLoadUserProfileSportFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;
    public AsyncTaskLoadUserProfileSport(Context context, int[] workoutDays) {
        this.mContext = context;
        this.mWorkoutDays = workoutDays;
    }

    PostSport mTask =null;
    public void doStartTask() {
        mTask = new PostSport();
        mTask.execute();
    }
    public void doCancelTask() {
        if ((mTask != null) && (!mTask.isCancelled()))
            mTask.cancel(true);
    }


    private class PostSport extends AsyncTask<Void, Void, THTTPResult> {
        public PostSport() {

        }

        @Override
        protected THTTPResult doInBackground(Void... values) {
            THTTPResult res = SBNetWork.putData(SBNetWork.getURLUserSport(mContext), SBNetWork.getJSONUserProfileSport(mWorkoutDays));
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
     * The steps run in a fixed order: listener, then error display, then warning, so a warning can
     * appear after the error for the same reply.
     */
    private void doCallListener(THTTPResult res) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskLoadUserProfileSportFinished(res);

        if (res.code != THTTPResult.SUCCESS_CODE)
            SBNetWork.doShowDecodedErrorDescription(res, mContext, res.description);

        // The server may attach a warning to the response; show it to the user
        try {
            // Runs for every result, success or not. A description that is not a JSON object
            // throws JSONException, which is only printed, so a plain-text body skips the warning
            // check and does not affect the steps already done.
            JSONObject jsonObject = new JSONObject(res.description);

            if (jsonObject.has("warning"))
            {
                String warning = jsonObject.getString("warning");
                // A Toast must be shown on the main thread, and this runs from onPostExecute,
                // which is on it.
                Toast.makeText(mContext, warning, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
