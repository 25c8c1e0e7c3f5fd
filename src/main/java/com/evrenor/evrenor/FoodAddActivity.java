/*
 * Collects a new food product from seven text fields, asks which meals it belongs to, and submits
 * it through AsyncTaskLoadFoodAddProduct. Each field reports edits to OnSBTextEditTextChanged,
 * which enables the add button only while all seven hold text. doAddProduct builds a multi-choice
 * dialog from SBMeal.getMealDistinct and records the chosen meal ids in mSeletedItems. Confirming
 * with at least one choice calls doStartAddProduct, which shows a spinner, packs the fields and
 * ids into an SBFoodAddProduct and starts the task. OnTaskFoodAddProductFinished toasts the
 * outcome and dismisses the spinner, so mProgressDialog is state shared by the start and finish
 * paths.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodAddProduct;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBTextEdit;
import com.evrenor.evrenor.models.SBFoodAddProduct;
import com.evrenor.evrenor.models.SBFoodProduct;
import com.evrenor.evrenor.models.SBMeal;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.util.ArrayList;

public class FoodAddActivity extends SBBaseActivity implements SBTextEdit.OnSBTextEditListener, AsyncTaskLoadFoodAddProduct.OnTaskFoodAddProductFinishedListener {
    /**
     * Request code passed to startActivityForResult by doRunActivity; a caller's onActivityResult
     * can match on it.
     */
    public final static int REQUEST_CODE_FOOD_ADD_ACTIVITY = 100;
    Button mButtonAdd;
    SBTextEdit mEditTextProductName, mEditTextManufacturer, mEditTextAmount, mEditTextCarbs, mEditTextFat, mEditTextProtein, mEditTextCalories;
    /**
     * Meal ids, as boxed Integer values, ticked in the meal dialog. The list is cleared when the
     * dialog opens and on Cancel, and copied into the product when submitting.
     */
    ArrayList mSeletedItems = new ArrayList();
    /**
     * Meals shown in the dialog, kept so that a checkbox index can be mapped back to its meal_id.
     */
    SBMeal[] mMealDistinct;
    /**
     * Spinner shown while the add request runs. Null means none is showing, which lets
     * doStartAddProduct avoid stacking a second one.
     */
    ProgressDialog mProgressDialog;

    /**
     * Starts this screen for a result, so the caller must be an Activity rather than a plain
     * Context.
     */
    public static void doRunActivity(Activity parent) {
        Intent intent = new Intent(parent, FoodAddActivity.class);
        parent.startActivityForResult(intent, REQUEST_CODE_FOOD_ADD_ACTIVITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_add);
        mButtonAdd = (Button) findViewById(R.id.buttonAdd);
        // Each field is set up in the same order: hint, green scheme, empty text, then this
        // activity as change listener. The numeric fields also switch to decimal input before the
        // listener is attached.
        mEditTextProductName = (SBTextEdit) findViewById(R.id.editTextProductName);
        mEditTextProductName.setEditHint(R.string.activity_food_add_product_name);
        mEditTextProductName.setGreenScheme();
        mEditTextProductName.setEditText("");
        mEditTextProductName.setOnSBTextEditListener(this);
        mEditTextManufacturer = (SBTextEdit) findViewById(R.id.editTextManufacturer);
        mEditTextManufacturer.setEditHint(R.string.activity_food_add_manufacturer);
        mEditTextManufacturer.setGreenScheme();
        mEditTextManufacturer.setEditText("");
        mEditTextManufacturer.setOnSBTextEditListener(this);
        mEditTextAmount = (SBTextEdit) findViewById(R.id.editTextAmount);
        mEditTextAmount.setEditHint(R.string.activity_food_add_amount);
        mEditTextAmount.setGreenScheme();
        mEditTextAmount.setEditText("");
        // Amount and the four nutrient fields take decimal input because doStartAddProduct reads
        // them with getEditDoubleValue.
        mEditTextAmount.setDoubleInputType();
        mEditTextAmount.setOnSBTextEditListener(this);
        mEditTextCarbs = (SBTextEdit) findViewById(R.id.editTextCarbs);
        mEditTextCarbs.setEditHint(R.string.activity_food_add_carbs);
        mEditTextCarbs.setGreenScheme();
        mEditTextCarbs.setEditText("");
        mEditTextCarbs.setDoubleInputType();
        mEditTextCarbs.setOnSBTextEditListener(this);
        mEditTextFat = (SBTextEdit) findViewById(R.id.editTextFat);
        mEditTextFat.setEditHint(R.string.activity_food_add_fat);
        mEditTextFat.setGreenScheme();
        mEditTextFat.setEditText("");
        mEditTextFat.setDoubleInputType();
        mEditTextFat.setOnSBTextEditListener(this);
        mEditTextProtein = (SBTextEdit) findViewById(R.id.editTextProtein);
        mEditTextProtein.setEditHint(R.string.activity_food_add_protein);
        mEditTextProtein.setGreenScheme();
        mEditTextProtein.setEditText("");
        mEditTextProtein.setDoubleInputType();
        mEditTextProtein.setOnSBTextEditListener(this);
        mEditTextCalories = (SBTextEdit) findViewById(R.id.editTextCalories);
        mEditTextCalories.setEditHint(R.string.activity_food_add_calories);
        mEditTextCalories.setGreenScheme();
        mEditTextCalories.setEditText("");
        mEditTextCalories.setDoubleInputType();
        mEditTextCalories.setOnSBTextEditListener(this);
        setTopMenuGreenScheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_food_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the meal chooser; the View parameter is not read. The list is rebuilt from
     * SBMeal.getMealDistinct on each call, so the labels and the index-to-id mapping both match
     * the meals current at that moment.
     */
    public void doAddProduct(View view) {
        mMealDistinct = SBMeal.getMealDistinct(this);
        final CharSequence[] items = new CharSequence[mMealDistinct.length];
        for (int i = 0; i < mMealDistinct.length; i++) {
            items[i] = mMealDistinct[i].meal_name;
        }
        // Every dialog starts with nothing chosen, matching the null checked-state array below, so
        // ids from an earlier dialog cannot carry over.
        mSeletedItems.clear();

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.activity_food_add_dialog_caption);
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                // Checkbox positions follow mMealDistinct order, so the index maps straight to a
                // meal id.
                int valueToFind = mMealDistinct[indexSelected].meal_id;
                if (isChecked) {
                    mSeletedItems.add(valueToFind);
                } else if (mSeletedItems.contains(valueToFind)) {
                    // The cast makes this remove(Object) rather than remove(int index). With ids
                    // [3, 7], unchecking meal_id 7 removes the value 7, whereas remove(7) would
                    // treat 7 as a position past the end of the two-item list.
                    mSeletedItems.remove((Integer) valueToFind);
                }
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Submission needs at least one meal. Otherwise only a toast is shown and the
                // dialog closes without a request.
                if (null != mSeletedItems && mSeletedItems.size() > 0) {
                    doStartAddProduct();
                } else {
                    Toast.makeText(FoodAddActivity.this, R.string.activity_food_add_choose_at_least, Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel discards the ticks; the form fields keep their text.
                mSeletedItems.clear();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called only after at least one meal is chosen. Builds the request body from the current
     * field values and hands it to the async task; the result comes back in
     * OnTaskFoodAddProductFinished.
     */
    private void doStartAddProduct() {
        // Reuses a spinner that is already showing instead of opening another. Its button listener
        // is empty.
        if (null == mProgressDialog) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mProgressDialog.show();
        }

        SBFoodAddProduct sbFoodAddProduct = new SBFoodAddProduct();
        sbFoodAddProduct.foodaddproduct_name = mEditTextProductName.getEditText();
        sbFoodAddProduct.manufacturer = mEditTextManufacturer.getEditText();
        // The add button is enabled only when all seven fields are non-empty, so each numeric read
        // here sees some text.
        sbFoodAddProduct.amount = mEditTextAmount.getEditDoubleValue();
        sbFoodAddProduct.carbohydrate = mEditTextCarbs.getEditDoubleValue();
        sbFoodAddProduct.fat = mEditTextFat.getEditDoubleValue();
        sbFoodAddProduct.protein = mEditTextProtein.getEditDoubleValue();
        sbFoodAddProduct.calories = mEditTextCalories.getEditDoubleValue();
        // Copied, so that later clears of mSeletedItems (a new dialog or Cancel) do not change the
        // list already handed to the task.
        sbFoodAddProduct.meals = new ArrayList(mSeletedItems);
        // New products are sent flagged as not favorite, not public and not approved.
        sbFoodAddProduct.favorite = false;
        sbFoodAddProduct.foodaddproduct_public = false;
        sbFoodAddProduct.approval = false;

        AsyncTaskLoadFoodAddProduct task = new AsyncTaskLoadFoodAddProduct(this, sbFoodAddProduct);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
    }

    /**
     * Called for every edit in any of the seven fields. The arguments are not read; the whole form
     * is rechecked each time.
     */
    @Override
    public void OnSBTextEditTextChanged(EditText view, String text) {
        boolean result = mEditTextProductName.isNotEmpty() && mEditTextManufacturer.isNotEmpty() && mEditTextAmount.isNotEmpty() && mEditTextCarbs.isNotEmpty() &&
                mEditTextFat.isNotEmpty() && mEditTextProtein.isNotEmpty() && mEditTextCalories.isNotEmpty();
        mButtonAdd.setEnabled(result);
    }

    @Override
    public void OnTaskFoodAddProductFinished(THTTPResult result, SBFoodProduct sbFoodProduct) {
        // Only THTTPResult.SUCCESS_CODE counts as success; any other code shows the incomplete
        // message. The returned product is not used here.
        int resStr = result.code == THTTPResult.SUCCESS_CODE ? R.string.activity_food_add_complete : R.string.activity_food_add_incomplete;
        Toast.makeText(this, resStr, Toast.LENGTH_SHORT).show();
        // Nulling the field lets the next submission create a fresh spinner.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
