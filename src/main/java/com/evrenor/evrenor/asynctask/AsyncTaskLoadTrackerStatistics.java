/*
 * Fetches tracker statistics for a type and a start-to-end range on a background thread and gives
 * the resulting records to a listener on the main thread. doStartTask copies type, start and end
 * into a new inner task. Its doInBackground GETs the statistics URL for those values and, on a 200
 * answer, passes the body to SBTrackerStatistics.parseTrackerStatistics. onPostExecute then asks
 * SBTrackerStatistics.getTrackerStatistics for the same three values and passes that array along
 * with the HTTP result; no error message is shown here.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBTrackerStatistics;
import com.evrenor.evrenor.models.THTTPResult;

import java.net.HttpURLConnection;

public class AsyncTaskLoadTrackerStatistics {

    Context mContext;
    LoadTrackerStatistics mLua;
    String type;
    double start;
    double end;
    private OnTaskTrackerStatisticsFinishedListener mTaskFinishedListener;

    public interface OnTaskTrackerStatisticsFinishedListener {
        void OnTaskTrackerStatisticsFinished(THTTPResult tHTTPResult, SBTrackerStatistics[] sbTrackerStatistics);
    }

    public void setOnTaskFinishedListener(OnTaskTrackerStatisticsFinishedListener onTaskFinishedListener) {
        this.mTaskFinishedListener = onTaskFinishedListener;
    }

    public AsyncTaskLoadTrackerStatistics(Context context, String type, double start, double end){
        this.mContext = context;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public void doStartTask() {
        // The inner task takes its own copy of the range, so the request, the parse and the
        // read-back all use the same type, start and end.
        mLua = new LoadTrackerStatistics(this.type, this.start, this.end);
        mLua.execute();
    }

    public void doCancelTask() {
        if (mLua != null && !mLua.isCancelled()) {
            mLua.cancel(true);
        }
    }

    private void doCallListener(THTTPResult tHTTPResult, SBTrackerStatistics[] sbTrackerStatistics) {
        if(mTaskFinishedListener != null) {
            mTaskFinishedListener.OnTaskTrackerStatisticsFinished(tHTTPResult, sbTrackerStatistics);
        }
    }

    private class LoadTrackerStatistics extends AsyncTask<Void,Void, THTTPResult> {

        String type;
        double start;
        double end;

        public LoadTrackerStatistics(String type, double start, double end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }

        @Override
        protected THTTPResult doInBackground(Void... params) {
            THTTPResult res = SBNetWork.getData(SBNetWork.getURLTrackerStatistics(mContext, type, start, end));
            // Parsing runs only for 200 and happens on the background thread, before
            // onPostExecute.
            if (res.code == HttpURLConnection.HTTP_OK) {
                SBTrackerStatistics.parseTrackerStatistics(mContext, type, start, end, res.description);
            }
            return res;
        }

        @Override
        protected void onPostExecute(final THTTPResult tHTTPResult) {
            super.onPostExecute(tHTTPResult);

            // The array comes from getTrackerStatistics, not from the response, so it is read even
            // when the status was not 200 and parsing was skipped.
            doCallListener(tHTTPResult, SBTrackerStatistics.getTrackerStatistics(mContext, type, start, end));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
