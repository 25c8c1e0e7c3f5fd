/*
 * Refreshes the data for one date with four sequential GET requests in a single background task:
 * water, sport search, sport exercises and finally the dashboard. On a success code, each reply is
 * passed to its model's parse method. The result passed on is only that of the final dashboard
 * request, so an earlier failure does not show in it. onPostExecute builds SBDashboard(mContext,
 * date) for the listener, then shows an error through SBNetWork when that last result is not a
 * success.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBDashboard;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBSportSearch;
import com.evrenor.evrenor.models.SBWaterFragment;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadDashboard {
    public interface OnTaskDashboardFinishedListener{
        void OnTaskDashboardFinished(THTTPResult result, SBDashboard dashboard);
    }

    private OnTaskDashboardFinishedListener mTaskFinishedListener;

    public void setOnTaskFinishedListener(OnTaskDashboardFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext;
    double   date;

    public AsyncTaskLoadDashboard(Context context, double _date){
        mContext = context;
        date = _date;
    }

    public void doStartTask(){
        mLua = new LoadDashboard();
        mLua.execute(date);
    }

    public void doCancelTask(){
        if ((mLua != null)&&(mLua.isCancelled() == false))
            mLua.cancel(true);
    }

    private void doCallListener(THTTPResult result, SBDashboard sbDashboard){
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskDashboardFinished(result, sbDashboard);

        if (result.code != THTTPResult.SUCCESS_CODE){
            SBNetWork.doShowDecodedErrorDescription(result, mContext, result.description);
        }
    }

    LoadDashboard mLua;
    private class LoadDashboard extends AsyncTask<Double, Void, THTTPResult>{
        double date;


        @Override
        protected THTTPResult doInBackground(Double... params) {
            THTTPResult result = SBNetWork.getData(SBNetWork.getURLWaterFragment(mContext, params[0]));
            // Stored in the task field so onPostExecute, on the main thread, can build the
            // dashboard for the same date.
            date = params[0];
            if(result.code == THTTPResult.SUCCESS_CODE){
                SBWaterFragment.parseWaterFragment(mContext, date, result.description);
            }

            // The variable result is reused, so the previous response is discarded here. Each
            // request runs whether or not the one before it succeeded.
            result = SBNetWork.getData(SBNetWork.getURLSportSearch(mContext, date, true, 0, 0, ""));
            if(result.code == THTTPResult.SUCCESS_CODE){
                SBSportSearch.parseSportSearchArray(mContext, date, true, result.description);
            }

            result = SBNetWork.getData(SBNetWork.getURLSportExercise(mContext, date, -1));
            if(result.code == THTTPResult.SUCCESS_CODE){
                SBSportExerciseHolder.parseSportExerciseHolderArray(mContext, date, -1, result.description);
            }

            // Only this last response reaches the listener and the error display.
            result = SBNetWork.getData(SBNetWork.getURLDashboard(mContext, params[0]));
            date = params[0];
            if(result.code == THTTPResult.SUCCESS_CODE){
                SBDashboard.parseDashboard(mContext, date, result.description);
            }



            return result;
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result, new SBDashboard(mContext, date));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
