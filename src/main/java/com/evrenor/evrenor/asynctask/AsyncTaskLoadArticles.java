/*
 * Downloads a page of articles of one type, stores them in SQLite, and gives the listener the
 * article list returned by SBArticle.getArticles. The constructor fixes type, limit and offset.
 * doStartTask passes them as three strings, and doInBackground turns them back into ints for
 * SBNetWork.getURLArticles. On a success code the reply is parsed into the database in one
 * transaction, with debug logs timing the download and the parse. Completion and cancellation both
 * call SBArticle.getArticles(mContext), whatever the result code.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBArticle;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadArticles {
    public interface OnTaskArticlesFinishedListener{
        void OnTaskArticlesFinished(THTTPResult result, SBArticle[] articlesArray);
    }

    /**
     * Named type values. The type string given to the constructor reaches SBNetWork.getURLArticles
     * unchanged.
     */
    public static final String  ARTICLES_ALL = "all";
    public static final String  ARTICLES_FITNESS = "fitness";
    public static final String  ARTICLES_NUTRITION = "food";
    private OnTaskArticlesFinishedListener mTaskFinishedListener;

    public void setOnTaskFinishedListener(OnTaskArticlesFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext;
    String type;
    int limit;
    int offset;


    public AsyncTaskLoadArticles(Context context, String _type, int _limit, int _offset){
        mContext = context;
        type = _type;
        limit = _limit;
        offset = _offset;
    }

    public void doStartTask(){
        mLua = new LoadArticles();
        // AsyncTask takes a single parameter type, so the two ints travel as strings. For example,
        // limit 20 and offset 40 become "20" and "40", which Integer.valueOf parses back in
        // doInBackground.
        mLua.execute(type, String.valueOf(limit), String.valueOf(offset));
    }

    public void doCancelTask(){
        if ((mLua != null)&&(mLua.isCancelled() == false))
            mLua.cancel(true);
    }

    private void doCallListener(THTTPResult result, SBArticle[] sbArticlesArray){
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskArticlesFinished(result, sbArticlesArray);
    }


    LoadArticles mLua;
    private class LoadArticles extends AsyncTask<String, Void, THTTPResult>{




        @Override
        protected THTTPResult doInBackground(String... params) {
            // Start time for the elapsed-millisecond figures in the log lines below.
            long currentMs = System.currentTimeMillis();
            Log.d("LOAD PRODUCTS", "START");
            THTTPResult result = SBNetWork.getData(SBNetWork.getURLArticles(mContext, params[0], Integer.valueOf(params[1]), Integer.valueOf(params[2])));
            Log.d("LOAD PRODUCTS", "LOADED - " + Long.toString(System.currentTimeMillis() - currentMs));
            if(result.code == THTTPResult.SUCCESS_CODE){
                Log.d("LOAD PRODUCTS", "PARCE BEGIN - " + Long.toString(System.currentTimeMillis() - currentMs));
                DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
                // All rows parsed from the reply are written in one transaction, so a throw inside
                // parseArticleArray rolls back the whole page rather than leaving part of it
                // stored.
                SQLiteDatabase db  = dbsbClass.getWritableDatabase();
                try {
                    db.beginTransaction();
                    SBArticle.parseArticleArray(db, mContext, result.description);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                dbsbClass.close();
                Log.d("LOAD PRODUCTS", "PARCE END - " + Long.toString(System.currentTimeMillis() - currentMs));
            }
            return result;
        }

        @Override
        protected void onCancelled(THTTPResult thttpResult) {
            super.onCancelled(thttpResult);
            THTTPResult res = new THTTPResult();
            res.code = -1;
            res.description = "";
            // Reads from the database whatever has been committed so far, so the list can still be
            // non-empty after a cancellation.
            doCallListener(res, SBArticle.getArticles(mContext));
        }

        @Override
        protected void onPostExecute(THTTPResult result) {
            super.onPostExecute(result);
            doCallListener(result, SBArticle.getArticles(mContext));
        }
    }
}
