/*
 * Shows the food products of one food type for one meal, loaded from the server, and lets the user
 * mark products as eaten and filter the list by name. doRunActivity packs the food type, meal id
 * and meal label into the intent, and onCreate reads them back. Only when the meal id is positive
 * does onCreate set up the header, search view and list and start the load. The load callback
 * keeps the full result in mSbFoodProduct, which every later filter reads, and builds a fresh
 * adapter from it. One mProgressDialog field is shared by the initial load and each eaten-product
 * request: it is created only when null, and each callback dismisses and clears it.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterFoodDairy;
import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterFoodProduct;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodAddEatenProduct;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodProduct;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBFoodAddEatenProductPost;
import com.evrenor.evrenor.models.SBFoodProduct;
import com.evrenor.evrenor.models.SBFoodType;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.ArrayList;

public class FoodProductActivity extends SBBaseActivity implements AsyncTaskLoadFoodProduct.OnTaskFoodProductFinishedListener {
    public static String EXTRA_FOOD_TYPE = "EXTRA_FOOD_TYPE";
    public static String EXTRA_MEAL_ID = "EXTRA_MEAL_ID";
    public static String EXTRA_MEAL_TYPE = "EXTRA_MEAL_TYPE";

    /**
     * Unfiltered result of the last server load, null until OnTaskFoodProductFinished stores it;
     * filtering always starts from this array, so an empty filter brings every row back.
     */
    SBFoodProduct[] mSbFoodProduct;

    /**
     * Stays null when the meal id is not positive, because doInitSearch is skipped then;
     * onOptionsItemSelected checks for that before showing it.
     */
    SearchView mSearchView;

    /**
     * Length in milliseconds of both the fade-in when the search view is shown and the fade-out
     * when it is hidden.
     */
    private final int FADE_DURATION = 300;

    /**
     * onCreate casts the food type back with getSerializable, and a meal id of zero or below makes
     * the screen skip its list setup and loading.
     */
    public static void doRunActivity(Context context, SBFoodType foodType, int mealid, String mealtype) {
        Intent intent = new Intent(context, FoodProductActivity.class);
        intent.putExtra(EXTRA_FOOD_TYPE, foodType);
        intent.putExtra(EXTRA_MEAL_ID, mealid);
        intent.putExtra(EXTRA_MEAL_TYPE, mealtype);
        context.startActivity(intent);
    }

    SBFoodType mFoodType = null;

    int mMealId;
    String mMealType;
    TextView mTextViewMealName;
    SBFlipImageView mImageViewMeal;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    SBRecycleViewAdapterFoodProduct mAdapter;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_product);

        // getExtras() is dereferenced directly, so this screen expects to be started through
        // doRunActivity with all three extras present.
        mFoodType = (SBFoodType) getIntent().getExtras().getSerializable(EXTRA_FOOD_TYPE);
        mMealId = getIntent().getExtras().getInt(EXTRA_MEAL_ID);
        mMealType = getIntent().getExtras().getString(EXTRA_MEAL_TYPE);

        // For a meal id of zero or below no views are bound and nothing is loaded; only the top
        // menu colour scheme is applied.
        if (mMealId > 0) {

            mTextViewMealName = (TextView) findViewById(R.id.TextViewMealName);

            mRecyclerView = (RecyclerView) findViewById(R.id.RecycleView);
            mLinearLayoutManager = new LinearLayoutManager(this);

            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            mTextViewMealName.setText(mMealType);

            mImageViewMeal = (SBFlipImageView) findViewById(R.id.ImageViewMeal);
            mImageViewMeal.setColorFilter(getResources().getColor(R.color.colorActivityDashboardCircleIn));
            // The big meal icon is picked by meal id through the dairy list adapter's lookup,
            // tinted by the colour filter set just before.
            mImageViewMeal.setImageResource(SBRecycleViewAdapterFoodDairy.getBigImageResourceForMealById(mMealId));

            doInitSearch();
            doLoadFoodProductsFromNet();
        }

        setTopMenuGreenScheme();
    }

    private void doInitSearch() {
        mSearchView = (SearchView) findViewById(R.id.SearchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Registers this component's searchable configuration, so a submitted query can come back
        // as an ACTION_SEARCH intent that onNewIntent handles.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setVisibility(View.GONE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the locally held list; no new server request is made.
                setFilterToProducts(newText);
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search field fades the view out and sets it to GONE when the fade
                // ends.
                doHideSearch();
                return false;
            }
        });
    }

    private void doLoadFoodProductsFromNet() {
        // Reuses a spinner that is already showing instead of stacking a second one; its button
        // listener does nothing.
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
        // The request is keyed by meal id plus the food type's id and date; its result arrives in
        // OnTaskFoodProductFinished.
        AsyncTaskLoadFoodProduct task = new AsyncTaskLoadFoodProduct(this, mMealId,mFoodType.foodtype_id, mFoodType.foodtype_date);
        task.setOnTaskFinishedListener(FoodProductActivity.this);
        task.doStartTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_food_product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handles the search action only if the search view was set up, which happens only for a
        // positive meal id.
        if ( item.getItemId() == R.id.action_search && mSearchView != null) {
            mSearchView.setVisibility(View.VISIBLE);
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(FADE_DURATION);
            mSearchView.setAnimation(fadeIn);
            mSearchView.startAnimation(fadeIn);
            // Expanding the field right away lets the user type without tapping the search icon
            // first.
            mSearchView.setIconified(false);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Called for the first load and for every filter change, each time replacing the list's
     * adapter with a new one built from the given array, so mPositionToAnimate starts over on the
     * new adapter.
     */
    private void setProductsAdapter(SBFoodProduct[] foodProducts) {

        mAdapter = new SBRecycleViewAdapterFoodProduct(foodProducts, FoodProductActivity.this, mFoodType.foodtype_date);
        mAdapter.setOnCheckItemClickListener(new SBRecycleViewAdapterFoodProduct.OnCheckItemClickListener() {
            @Override
            public void OnCheckItemClick(final SBFoodAddEatenProductPost product, final int position) {
                // Same spinner reuse as in doLoadFoodProductsFromNet; the callback below dismisses
                // and clears it on both outcomes.
                if (mProgressDialog == null) {
                    mProgressDialog = SBProgressUtils.newInstanceSpinner(
                            FoodProductActivity.this,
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
                AsyncTaskLoadFoodAddEatenProduct task = new AsyncTaskLoadFoodAddEatenProduct(FoodProductActivity.this, product);
                task.setOnTaskFinishedListener(new AsyncTaskLoadFoodAddEatenProduct.OnTaskFoodAddEatenProductFinishedListener() {
                    @Override
                    public void OnTaskFoodAddEatenProductFinished(THTTPResult result) {
                        // On success the row's eaten flag follows the quantity sent: for example,
                        // food_qty 2 marks it eaten and food_qty 0 unmarks it.
                        if (result.code == THTTPResult.SUCCESS_CODE) {
                            // Tells the adapter which row to animate on the redraw triggered just
                            // below.
                            mAdapter.mPositionToAnimate = position;
                            mAdapter.getItem(position).is_eaten = product.food_qty > 0;
                            mAdapter.notifyDataSetChanged();

                            // clear the animation marker once the item animation has had time to run
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.mPositionToAnimate = -1;
                                }
                            }, 250L);

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                        } else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }
                    }
                });
                task.doStartTask();
            }

            @Override
            public void OnAddItemClick() {
                // Opens the add-food screen; this list is not reloaded from here.
                FoodAddActivity.doRunActivity(FoodProductActivity.this);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void OnTaskFoodProductFinished(THTTPResult result, SBFoodProduct[] sbFoodProduct) {
        // The result code is not checked; whatever array arrives becomes both the filter source
        // and the shown list.
        mSbFoodProduct = sbFoodProduct;
        setProductsAdapter(mSbFoodProduct);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A submitted query hides the search view and filters locally with the query text, the
        // same as typing it.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String q = intent.getStringExtra(SearchManager.QUERY);
            doHideSearch();
            setFilterToProducts(q);
        }
    }

    /**
     * Fades from opaque to transparent; the view is set to GONE only in onAnimationEnd, so it
     * stays in the layout during the fade.
     */
    private void doHideSearch() {
        Animation fadeIn = new AlphaAnimation(1, 0);
        fadeIn.setDuration(FADE_DURATION);
        mSearchView.setAnimation(fadeIn);
        mSearchView.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSearchView .setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Keeps the products whose name contains the filter, ignoring case, in their original order;
     * for example, the filter "mil" keeps "Milk" because "MILK".indexOf("MIL") is 0, and an empty
     * filter keeps every row.
     */
    private void setFilterToProducts(String filter) {
        ArrayList<SBFoodProduct> tempArray = new ArrayList<SBFoodProduct>();
        for (int i = 0; i < mSbFoodProduct.length; i++) {
            if (mSbFoodProduct[i].foodproduct_name.toUpperCase().indexOf(filter.toUpperCase()) > -1 || filter.length() == 0) {
                tempArray.add(mSbFoodProduct[i]);
            }
        }
        SBFoodProduct[] arrayForAdapter = tempArray.toArray(new SBFoodProduct[tempArray.size()]);
        setProductsAdapter(arrayForAdapter);
    }
}
