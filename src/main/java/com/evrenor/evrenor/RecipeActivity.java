/*
 * Loads one recipe by the id in its intent and lays it out as rows in a vertical list. onCreate
 * starts the load and shows a spinner whose cancel button cancels that task. The finish callback
 * hides the spinner, reports a failed result, and then fills the name, the serving info and the
 * rows. The rows come in a fixed order: the preparation, cooking and ready durations, then each
 * ingredient without a label, then each direction labelled with its step number.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadRecipe;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.customViews.SBRecipeItemView;
import com.evrenor.evrenor.models.SBRecipe;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

/**
 * Recipe of a planned meal product: name, servings, the three durations, the ingredients and the
 * numbered directions, loaded by recipe id.
 */
public class RecipeActivity extends SBBaseActivity implements AsyncTaskLoadRecipe.OnTaskRecipeFinishedListener {
    //extra params
    public static final String EXTRA_FOOD_ID = "EXTRA_FOOD_ID";
    /**
     * doRunActivity puts all four ids into the intent, but only the recipe id is read in this
     * class.
     */
    public static final String EXTRA_MEAL_ID = "EXTRA_MEAL_ID";
    public static final String EXTRA_FOOD_TYPE_ID = "EXTRA_FOOD_TYPE_ID";
    public static final String EXTRA_RECIPE_ID = "EXTRA_RECIPE_ID";

    private TextView mNameTextView;
    private TextView mServingInfoTextView;
    private LinearLayout mItemsLinearLayout;
    private ProgressDialog mProgressDialog;

    public static void doRunActivity(Context context, int foodId, int mealId, int foodTypeId, int recipeId) {
        Intent intent = new Intent(context, RecipeActivity.class);
        intent.putExtra(EXTRA_FOOD_ID, foodId);
        intent.putExtra(EXTRA_MEAL_ID, mealId);
        intent.putExtra(EXTRA_FOOD_TYPE_ID, foodTypeId);
        intent.putExtra(EXTRA_RECIPE_ID, recipeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        mNameTextView = (TextView) findViewById(R.id.textViewRecipeName);
        mServingInfoTextView = (TextView) findViewById(R.id.textViewServingInfo);
        mItemsLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutRecipeItems);

        // A missing recipe id reaches the task as -1.
        final AsyncTaskLoadRecipe task = new AsyncTaskLoadRecipe(this, getIntent().getIntExtra(EXTRA_RECIPE_ID, -1));
        task.setOnTaskFinishedListener(this);
        task.doStartTask();

        // Created after the task starts; its cancel button calls doCancelTask on that same task
        // instance.
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.doCancelTask();
                    }
                });
        mProgressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recipe, menu);
        return true;
    }

    @Override
    public void OnTaskRecipeFinished(THTTPResult result, SBRecipe sbRecipe) {
        // The spinner is dismissed first, whatever the result code.
        mProgressDialog.dismiss();
        if (result.code != THTTPResult.SUCCESS_CODE)
            SBNetWork.doShowDecodedErrorDescription(result, this, result.description);

        mNameTextView.setText(sbRecipe.recipe_name);
        mServingInfoTextView.setText(sbRecipe.serving_info);
        // Starts from an empty list so each row appears once per fill.
        mItemsLinearLayout.removeAllViews();
        // Each duration is shown as value, space, unit, so 10 and "min" give "10 min".
        addItem(getString(R.string.activity_recipe_prep), sbRecipe.duration_prep_value + " " + sbRecipe.duration_prep_unit);
        addItem(getString(R.string.activity_recipe_cook), sbRecipe.duration_cook_value + " " + sbRecipe.duration_cook_unit);
        addItem(getString(R.string.activity_recipe_ready), sbRecipe.duration_ready_value + " " + sbRecipe.duration_ready_unit);
        if (sbRecipe.ingredients != null) {
            for (int i = 0; i < sbRecipe.ingredients.length; i++) {
                addItem(null, sbRecipe.ingredients[i].ingredient);
            }
        }
        if (sbRecipe.directions != null) {
            // Steps are numbered from 1, so index 0 shows as the step label followed by 1.
            for (int i = 0; i < sbRecipe.directions.length; i++) {
                // the direction text is stored under "ingredient" like the ingredients'
                addItem(getString(R.string.activity_recipe_step) + " " + (i + 1), sbRecipe.directions[i].ingredient);
            }
        }
    }

    //adds one row; without a label it is an ingredient line
    private void addItem(String label, String text) {
        SBRecipeItemView item = new SBRecipeItemView(this);
        if (label == null)
            item.setText(text);
        else
            item.setText(label, text);
        // Rows are appended in call order, which fixes their order on screen.
        mItemsLinearLayout.addView(item);
    }
}
