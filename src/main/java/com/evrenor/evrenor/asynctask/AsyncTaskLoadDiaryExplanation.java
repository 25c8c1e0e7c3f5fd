/*
 * Downloads the food explanation in the background and returns an SBDiaryExplanation to the
 * listener. LoadDiaryExplanation requests SBNetWork.getURLFoodExplanation and, on a success code,
 * hands the body to SBDiaryExplanation.parseDiaryExplanation. onPostExecute then constructs a new
 * SBDiaryExplanation from the context alone, on success and failure alike.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBDiaryExplanation;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadDiaryExplanation {
    public interface OnTaskDiaryExplanationFinishedListener{
        void OnTaskDiaryExplanationFinished(THTTPResult result, SBDiaryExplanation explanation);
    }

    private OnTaskDiaryExplanationFinishedListener mTaskFinishedListener;

    public void setOnTaskFinishedListener(OnTaskDiaryExplanationFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext;

    public AsyncTaskLoadDiaryExplanation(Context context){
        mContext = context;
    }

    /**
     * Takes no parameters; each call creates a fresh task and replaces the reference used by
     * doCancelTask.
     */
    public void doStartTask(){
        mLua = new LoadDiaryExplanation();
        mLua.execute();
    }

    public void doCancelTask(){
        if ((mLua != null)&&(mLua.isCancelled() == false))
            mLua.cancel(true);
    }

    /**
     * With no listener set, the result is dropped.
     */
    private void doCallListener(THTTPResult result, SBDiaryExplanation sbDiaryExplanation){
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskDiaryExplanationFinished(result, sbDiaryExplanation);
    }

    LoadDiaryExplanation mLua;
    private class LoadDiaryExplanation extends AsyncTask<Void, Void, THTTPResult>{

        @Override
        protected THTTPResult doInBackground(Void... params) {
            THTTPResult result = SBNetWork.getData(SBNetWork.getURLFoodExplanation(mContext));
            if(result.code == THTTPResult.SUCCESS_CODE){
                SBDiaryExplanation.parseDiaryExplanation(mContext, result.description);
            }
            return result;
        }

        /**
         * Not reached after a cancel, so a cancelled task never calls the listener.
         */
        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result, new SBDiaryExplanation(mContext));
        }
    }
}
