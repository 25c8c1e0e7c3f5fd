package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.DBSBClass;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBRecipe;
import com.evrenor.evrenor.models.THTTPResult;

//Async task class to get json by making HTTP call
public class AsyncTaskLoadRecipe {

	public interface OnTaskRecipeFinishedListener {
		void OnTaskRecipeFinished(THTTPResult result, SBRecipe SBRecipe);
	}

	// Variable that will hold the current context
	Context mContext;

	// Remember who was set as listener for the task events
	private OnTaskRecipeFinishedListener mTaskFinishedListener;

	// Method to add a listener for the completion of the task
	public void setOnTaskFinishedListener(OnTaskRecipeFinishedListener listener) {
		mTaskFinishedListener = listener;
	}

	// Save the context and the recipe id
	// to local fields
	public AsyncTaskLoadRecipe(Context context, int id) {
		mContext = context;
		recipe_id = id;
	}

	LoadRecipe mLua;
	int recipe_id;

	/**
	 * Start the task
	 */
	public void doStartTask() {
		mLua = new LoadRecipe();
		// The requested recipe id is the single task parameter read as params[0].
		mLua.execute(recipe_id);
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
		int recipe_id;

		@Override
		protected THTTPResult doInBackground(Integer... params) {
			THTTPResult result;

			recipe_id = (int) params[0];
			result = SBNetWork.getData(SBNetWork.getURLRecipe(mContext, recipe_id));
			// The database is written only for HTTP 200. For any other code, recipe_id stays as
			// requested.
			if (result.code == THTTPResult.SUCCESS_CODE) {
				DBSBClass dbsbClass = DBSBClass.getInstanse(mContext);
				SQLiteDatabase db = dbsbClass.getWritableDatabase();

				try {
					// Parsing and the id update share one transaction. If parseRecipe throws, the
					// transaction rolls back and recipe_id keeps the requested value.
					db.beginTransaction();
					SBRecipe SBR = SBRecipe.parseRecipe(db, result.description);
					// The id from the parsed response replaces the requested one before the
					// transaction is marked successful.
					recipe_id = SBR.recipe_id;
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
			// The recipe is built on the main thread from recipe_id after the transaction has
			// ended.
			doCallListener(result, new SBRecipe(mContext, recipe_id));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void doCallListener(THTTPResult result, SBRecipe SBRecipe) {
		// If a listener has been set, call it now
		if (mTaskFinishedListener != null)
			mTaskFinishedListener.OnTaskRecipeFinished(result, SBRecipe);
	}
}
