/*
 * Sends a new food product to the server, stores the product returned in the response in the local
 * database, and then gives the listener the HTTP result and an SBFoodProduct built with fixed
 * arguments. Construct it with a context and an SBFoodAddProduct, set a listener, and call
 * doStartTask. Unlike the e-book loaders it has no onCancelled override, so the listener is not
 * called after a cancel.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBFoodAddProduct;
import com.evrenor.evrenor.models.SBFoodProduct;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadFoodAddProduct {

	private OnTaskFoodAddProductFinishedListener mTaskFinishedListener;

	LoadFoodAddProduct mLua;
	Context mContext;
	SBFoodAddProduct sbFoodAddProduct;

	public void setOnTaskFinishedListener(OnTaskFoodAddProductFinishedListener listener) {
		mTaskFinishedListener = listener;
	}
	
	public AsyncTaskLoadFoodAddProduct(Context context, SBFoodAddProduct _sbFoodAddProduct) {
		super();
		mContext = context;
		sbFoodAddProduct = _sbFoodAddProduct;
	}	
	
	public void doStartTask() {
		mLua = new LoadFoodAddProduct ();
		mLua.execute(sbFoodAddProduct);
	}
	
	public void doCancelTask() {
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}	
	
	private void doCallListener (THTTPResult result, SBFoodProduct sbFoodProduct) {
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskFoodAddProductFinished(result, sbFoodProduct);
	}
	
	
	private class LoadFoodAddProduct extends AsyncTask<SBFoodAddProduct, Void, THTTPResult> {

		@Override
		protected THTTPResult doInBackground(SBFoodAddProduct... params) {
			// The product is sent as JSON through postData; the response body in
			// result.description is what gets parsed below.
			THTTPResult result = SBNetWork.postData(SBNetWork.getURLFoodAddProduct(mContext), SBNetWork.getJSONFoodAddProduct(params[0]));			
			
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();
			
				try{
					db.beginTransaction();
					// The same -1 and 0.0 are passed to the SBFoodProduct constructor in
					// onPostExecute, so the object handed to the listener is built from the id and
					// date values used here.
					SBFoodProduct.parseFoodProduct(db, -1, 0.0, result.description);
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
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			
			// Built on the UI thread after the transaction has ended, and built whether or not the
			// request succeeded; the listener must check result.code to tell the two cases apart.
			doCallListener (result, new SBFoodProduct (mContext, -1, 0.0, -1));
		}	
	}
	
	public interface OnTaskFoodAddProductFinishedListener {
        void OnTaskFoodAddProductFinished(THTTPResult result, SBFoodProduct sbFoodProduct);    
	} 
	
}
