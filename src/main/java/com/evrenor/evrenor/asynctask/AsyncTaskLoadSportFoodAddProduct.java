/*
 * Creates a food product on the server and hands the caller a product object built from the id the
 * server returns. The ten product values travel from the wrapper constructor to the inner task and
 * into the JSON body of a POST. On a success code the response is parsed to pick out
 * foodproduct_id, which is kept in the task's id field. onPostExecute then builds an
 * SBSportFoodProduct from that id on the main thread and passes it, with the HTTP result, to the
 * listener.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBSportFoodProduct;
import com.evrenor.evrenor.models.THTTPResult;

public class AsyncTaskLoadSportFoodAddProduct {	
	Context mContext;
	
	LoadSportFoodAddProduct mLua;
	
	private OnTaskSportFoodAddProductFinishedListener mTaskFinishedListener;
	
	public interface OnTaskSportFoodAddProductFinishedListener
	{
		public void OnTaskSportFoodAddProductFinished(THTTPResult result, SBSportFoodProduct sbSportFoodProduct);
	}

	public void setOnTaskFinishedListener(OnTaskSportFoodAddProductFinishedListener taskFinishedListener) {
	    this.mTaskFinishedListener = taskFinishedListener;
	}
	
	String name;
	String manufacturer;
	double amount;
	double carbohydrate;
	double fat;
	double protein;
	double calories;
	boolean favorite;
	boolean _public;
	boolean approval;
		
	/**
	 * The flag is named _public because public is a Java keyword.
	 */
	public AsyncTaskLoadSportFoodAddProduct(Context context, String name, String manufacturer, double amount, double carbohydrate, double fat, double protein, double calories,
			boolean favorite, boolean _public, boolean approval)
	{
		this.mContext = context;
		this.name = name;
		this.manufacturer  = manufacturer;
		this.amount = amount;
		this.carbohydrate = carbohydrate;
		this.fat = fat;
		this.protein = protein;
		this.calories = calories;
		this.favorite = favorite;
		this._public = _public;
		this.approval = approval;
	}	
	public void doStartTask()
	{
		mLua = new LoadSportFoodAddProduct(name, manufacturer, amount, carbohydrate, fat, protein, calories, favorite, _public, approval);
        mLua.execute();
	}
	public void doCancelTask()
	{
		if(mLua!=null)
		{
			if(!mLua.isCancelled())
			{
				mLua.cancel(true);
			}
		}
	}
	
	private void doCallListener(THTTPResult result, SBSportFoodProduct sbSportFoodProduct)
	{
		if(mTaskFinishedListener!=null)
        {
			mTaskFinishedListener.OnTaskSportFoodAddProductFinished(result, sbSportFoodProduct);
        }
	}

	private class LoadSportFoodAddProduct extends AsyncTask<Void, Void, THTTPResult> 
	{
		String name;
		String manufacturer;
		double amount;
		double carbohydrate;
		double fat;
		double protein;
		double calories;
		boolean favorite;
		boolean _public;
		boolean approval;
		
		/**
		 * Written on the worker thread and read in onPostExecute; it keeps the int default 0
		 * unless the server answered with the success code.
		 */
		int id;
		
		public LoadSportFoodAddProduct(String name, String manufacturer, double amount, double carbohydrate,
				double fat, double protein, double calories, boolean favorite, boolean _public,
				boolean approval) {
			super();
			this.name = name;
			this.manufacturer = manufacturer;
			this.amount = amount;
			this.carbohydrate = carbohydrate;
			this.fat = fat;
			this.protein = protein;
			this.calories = calories;
			this.favorite = favorite;
			this._public = _public;
			this.approval = approval;
		}
		
		@Override
		protected THTTPResult doInBackground(Void... params) 
		{		
			THTTPResult result = SBNetWork.postData(SBNetWork.getURLSportFoodAddProduct(mContext)
					, SBNetWork.getJSONSportFoodAddProduct(name, manufacturer, amount, carbohydrate, fat, protein, calories, favorite, _public, approval));
			if(result.code == THTTPResult.SUCCESS_CODE)
			{
				// The response is parsed only to read the new product's id; the parsed object
				// itself is not kept.
				SBSportFoodProduct product = SBSportFoodProduct.parseSportFoodProduct(mContext, 0, result.description);
				this.id = product.foodproduct_id;
			}
			return result;
		}	
		@Override
		protected void onPostExecute(THTTPResult result) 
		{	
			super.onPostExecute(result);
			// A product object is built for every outcome. After a failed request it is made from
			// id 0, so result.code is what tells success apart.
			doCallListener(result, new SBSportFoodProduct(mContext, id));		
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
}
