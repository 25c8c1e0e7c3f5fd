/*
 * Loads calendar data for a date in the background and returns an SBCalendar built for that date.
 * doStartTask passes the date to LoadCalendar. Its doInBackground requests
 * SBNetWork.getURLCalendar and, on a success code, hands the body to SBCalendar.parseJSON.
 * onPostExecute then builds SBCalendar(mContext, date) for the listener, whatever the result code.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBCalendar;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadCalendar {
    public interface OnTaskCalendarFinishedListener{
        void OnTaskCalendarFinished(THTTPResult result, SBCalendar calendar);
    }

    private OnTaskCalendarFinishedListener mTaskFinishedListener;

    public void setOnTaskFinishedListener(OnTaskCalendarFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext;

    public AsyncTaskLoadCalendar(Context context){
        mContext = context;
    }

    /**
     * The date must not be null, because doInBackground unboxes it into a double field.
     */
    public void doStartTask(Double date){
        mLua = new LoadCalendar();
        mLua.execute(date);
    }

    public void doCancelTask(){
        if ((mLua != null)&&(mLua.isCancelled() == false))
            mLua.cancel(true);
    }

    private void doCallListener(THTTPResult result, SBCalendar sbCalendar){
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskCalendarFinished(result, sbCalendar);
    }

    LoadCalendar mLua;
    private class LoadCalendar extends AsyncTask<Double, Void, THTTPResult>{
        /**
         * Copied from the task parameter in doInBackground so that onPostExecute, on the main
         * thread, builds the calendar for the same date.
         */
        double date = 0;


        @Override
        protected THTTPResult doInBackground(Double... params) {
            THTTPResult result = SBNetWork.getData(SBNetWork.getURLCalendar(mContext, params[0]));
            date = params[0];
            if(result.code == THTTPResult.SUCCESS_CODE){
                SBCalendar.parseJSON(mContext, result.description);
            }
            return result;
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            // Reached only when the task completes. A cancelled task does not call the listener.
            doCallListener(result, new SBCalendar(mContext, Double.valueOf(date)));
        }
    }
}
