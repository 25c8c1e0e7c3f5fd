/*
 * Fetches one article by id in the background, stores it in the local SQLite database, and hands
 * the listener an SBArticle for that id. doStartTask passes the id as the AsyncTask parameter.
 * doInBackground downloads from SBNetWork.getURLArticle and, on a success code, parses the reply
 * inside a single transaction. Completion and cancellation both construct SBArticle(mContext,
 * _id), whatever the result code.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBArticle;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadArticle {
    public interface OnTaskArticleFinishedListener{
        void OnTaskArticleFinished(THTTPResult result, SBArticle article);
    }

    private OnTaskArticleFinishedListener mTaskFinishedListener;

    public void setOnTaskFinishedListener(OnTaskArticleFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext;
    int   id;

    public AsyncTaskLoadArticle(Context context, int _id){
        mContext = context;
        id = _id;
    }

    public void doStartTask(){
        mLua = new LoadArticle();
        mLua.execute(id);
    }

    public void doCancelTask(){
        if ((mLua != null)&&(mLua.isCancelled() == false))
            mLua.cancel(true);
    }

    private void doCallListener(THTTPResult result, SBArticle sbArticle){
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskArticleFinished(result, sbArticle);
    }

    LoadArticle mLua;
    private class LoadArticle extends AsyncTask<Integer, Void, THTTPResult>{
        /**
         * Starts from the outer id so onCancelled has a value even if doInBackground never reaches
         * its own assignment.
         */
        int   _id = id;


        @Override
        protected THTTPResult doInBackground(Integer... params) {
            THTTPResult result = SBNetWork.getData(SBNetWork.getURLArticle(mContext, params[0]));
            // Set after the download returns; until then _id holds the outer id.
            _id = params[0];
            if(result.code == THTTPResult.SUCCESS_CODE){
                DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
                SQLiteDatabase db  = dbsbClass.getWritableDatabase();
                try {
                    db.beginTransaction();
                    SBArticle.parseArticle(db, mContext, result.description);
                    // Marking the transaction successful before endTransaction commits the parsed
                    // rows. If parseArticle throws, endTransaction rolls them back and the
                    // exception leaves doInBackground.
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                dbsbClass.close();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            THTTPResult res = new THTTPResult();
            res.code = -1;
            res.description = "";
            // Code -1 marks cancellation for the listener, which still receives an article built
            // for the same id.
            doCallListener(res, new SBArticle(mContext, _id));
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result, new SBArticle(mContext, _id));
        }
    }
}
