package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBRecipe;
import com.evrenor.evrenor.models.THTTPResult;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadRecipes {

	public interface OnTaskRecipesFinishedListener {
		void OnTaskRecipesFinished(THTTPResult result, SBRecipe[] SBRecipe);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskRecipesFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskRecipesFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the context and the paging parameters
	// to local fields
	public AsyncTaskLoadRecipes(Context context, int offset, int limit) {
		mContext = context;
		this.offset = offset;
		this.limit = limit;
	}

	LoadRecipe mLua;
	int offset, limit;

	/**
	 * Start the task
	 */
	public void doStartTask() {
		mLua = new LoadRecipe();
		// Offset then limit must match the params[0] and params[1] reads in doInBackground.
		mLua.execute(offset, limit);
	}

	/**
	 * Cancel the task
	 */
	public void doCancelTask() {
		// Can only cancel if the task is still alive obviously!
		if (mLua != null && !mLua.isCancelled())
			mLua.cancel(true);
	}

	/**
	 * Task that does the network call in the background
	 */
	private class LoadRecipe extends AsyncTask<Integer, Void, THTTPResult> {
		int offset, limit;

		@Override
		protected THTTPResult doInBackground(Integer... params) {
			THTTPResult result;

			offset = (int) params[0];
			limit = (int) params[1];
			// Offset and limit are passed unchanged into the recipes URL.
			result = SBNetWork.getData(SBNetWork.getURLRecipes(mContext, offset, limit));
			// Only an HTTP 200 response is stored. Other codes skip the database and still reach
			// the listener.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();

				try {
					// The whole array is parsed in one transaction. If parseRecipeArray throws,
					// nothing from this response is kept.
					db.beginTransaction();
					SBRecipe.parseRecipeArray(db, result.description);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				dbsbClass.close();
			}
			return result;
		}

		@Override
		protected void onPostExecute(THTTPResult result) {
			super.onPostExecute(result);
			// getRecipe takes no offset or limit, so the listener gets whatever it returns from
			// local storage, not only the page just loaded.
			doCallListener(result, SBRecipe.getRecipe(mContext));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void doCallListener(THTTPResult result, SBRecipe[] SBRecipe) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskRecipesFinished(result, SBRecipe);
	}
}
