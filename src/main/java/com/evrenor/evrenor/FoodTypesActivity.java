/*
 * Lists the food types of one meal on a given date, loaded from the server, and opens the product
 * list for a chosen type. doRunActivity passes the meal id and a date as a double, and onCreate
 * reads them, sets up the list and fills the header from the first meal SBMeal.getMeal returns.
 * onResume reloads the types each time the screen comes to the foreground, so the list is rebuilt
 * after returning from the product screen. Tapping a type forwards it with the meal's id and name,
 * and taps are ignored when no meal was found.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterFoodDairy;
import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterFoodTypes;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodTypes;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBFoodType;
import com.evrenor.evrenor.models.SBMeal;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class FoodTypesActivity extends SBBaseActivity
implements AsyncTaskLoadFoodTypes.OnTaskFoodTypesFinishedListener

{
    public static String EXTRA_DATE_DOUBLE = "EXTRA_DATE_DOUBLE";
    public static String EXTRA_ID = "EXTRA_ID";

    public static void doRunActivity(Context context, int id, double dt) {
        Intent intent = new Intent(context, FoodTypesActivity.class);
        intent.putExtra(EXTRA_DATE_DOUBLE, dt);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }


    /**
     * Date received as a double and passed unchanged to SBMeal.getMeal and the food types request.
     */
    double mDt;
    int mId;

    /**
     * Stays null when getMeal returns null or an empty array; type taps then do nothing.
     */
    SBMeal mMeal = null;
    TextView mTextViewMealName;
    SBFlipImageView mImageViewMeal;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;

    ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_types);

        mDt = getIntent().getExtras().getDouble(EXTRA_DATE_DOUBLE);
        mId = getIntent().getExtras().getInt(EXTRA_ID);


        mImageViewMeal = (SBFlipImageView) findViewById(R.id.ImageViewMeal);
        mImageViewMeal.setColorFilter(getResources().getColor(R.color.colorActivityDashboardCircleIn));

        mTextViewMealName = (TextView) findViewById(R.id.TextViewMealName);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecycleView);
        mLinearLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only the first meal returned is used for the header and for forwarding to the product
        // screen.
        SBMeal ar[] = SBMeal.getMeal(FoodTypesActivity.this, mId, mDt);
        if(ar!=null && ar.length>0)
        {
            mMeal = ar[0];
            if (mMeal != null) {
                mTextViewMealName.setText(mMeal.meal_name);
                // The icon is looked up by the id received in the intent, not by the loaded meal's
                // own id.
                mImageViewMeal.setImageResource(SBRecycleViewAdapterFoodDairy.getBigImageResourceForMealById(mId));
            }
        }
        setTopMenuGreenScheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start too, because onResume follows onCreate, so no separate load is
        // needed there.
        doLoadFoodTypesFromNet();
    }


    private void doLoadFoodTypesFromNet() {


        // Reuses a spinner that is still showing, for example when the screen resumes before the
        // previous load finished.
        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(
                    this,
                    getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
            mProgressDialog.show();
        }
        // Loads the types by meal id and date; the result arrives in OnTaskFoodTypesFinished.
        AsyncTaskLoadFoodTypes task = new AsyncTaskLoadFoodTypes(this, mId, mDt);
        task.setOnTaskFinishedListener(FoodTypesActivity.this);
        task.doStartTask();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_food_types, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void OnTaskFoodTypesFinished(THTTPResult result, SBFoodType[] sbFoodTypes) {
        // A new adapter replaces the previous one on each load; the result code is not checked
        // before the array is shown.
        SBRecycleViewAdapterFoodTypes adapter = new SBRecycleViewAdapterFoodTypes(sbFoodTypes, FoodTypesActivity.this);
        adapter.setOnFoodTypesItemClickListener(new SBRecycleViewAdapterFoodTypes.OnFoodTypesItemClickListener() {
            @Override
            public void OnFoodTypesItemClick(SBFoodType type) {
                if (mMeal == null) {
                    return;
                }
                // FoodProductActivity takes the meal id to decide whether to build its list, so
                // only a positive meal_id shows products there, and it uses meal_name as its
                // header label.
                FoodProductActivity.doRunActivity(FoodTypesActivity.this, type, mMeal.meal_id, mMeal.meal_name);
            }
        });
        mRecyclerView.setAdapter(adapter);

        // Clearing the field lets the next resume create and show a fresh spinner.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
