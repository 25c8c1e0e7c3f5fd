/*
 * Supplies the horizontal recipe cards inside one meal-time row and frames them with a narrow
 * inset view at the first and last positions. While any product of the plan is eaten, only that
 * product appears, as a single card; otherwise every product gets its own card. Taps on a card's
 * name and log button are forwarded, with the plan and the outer row view, to a
 * MealEatTimeRecipeAdapterListener that does the actual work. Card and inset widths come from the
 * parent list's measured width.
 */
package com.evrenor.evrenor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.models.SBFoodMealPlan;
import com.evrenor.evrenor.models.SBProduct;

public class MealEatTimeRecipeAdapter extends RecyclerView.Adapter<MealEatTimeRecipeAdapter.ViewHolder> {

    private static final int VIEW_TYPE_INSET = 0;
    private static final int VIEW_TYPE_CARD = 1;

    /**
     * The itemView passed to both callbacks is the outer meal-time row, not the card.
     */
    public interface MealEatTimeRecipeAdapterListener {
        void mealEatTimeRecipeLogItTapped(SBFoodMealPlan parentPlan, SBProduct product, View itemView);
        void mealEatTimeRecipeTapped(SBFoodMealPlan parentPlan, SBProduct product, View itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Context parentContext;

        public ViewHolder(Context parentContext, View itemView) {
            super(itemView);
            this.parentContext = parentContext;
        }
    }

    private SBProduct[] mMealEatTimeRecipes;
    private SBFoodMealPlan mParentPlan;
    private View mParentItemView;
    private MealEatTimeRecipeAdapterListener mListener;
    private boolean mIsReadOnly;

    public MealEatTimeRecipeAdapter(SBFoodMealPlan parentPlan, SBProduct[] mealEatTimeRecipes, MealEatTimeRecipeAdapterListener listener, View itemView, boolean isReadOnly) {
        this.mMealEatTimeRecipes = mealEatTimeRecipes;
        this.mListener = listener;
        this.mParentItemView = itemView;
        this.mParentPlan = parentPlan;
        this.mIsReadOnly = isReadOnly;
    }

    /**
     * Returns the first eaten product in array order, or null if none is eaten. The count, view
     * type and binding all call it, so each reflects the current flags.
     */
    private SBProduct getEatenRecipe() {

        SBProduct eatenRecipe = null;
        for (SBProduct recipe : this.mMealEatTimeRecipes) {
            if (recipe.is_eaten) {
                eatenRecipe = recipe;
                break;
            }
        }
        return eatenRecipe;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View contactView = null;
        int parentWidth = parent.getMeasuredWidth();
        if (viewType == VIEW_TYPE_CARD) {
            contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meal_eat_time_recipe, parent, false);
            ViewGroup.LayoutParams lp = contactView.getLayoutParams();
            // A card takes nine tenths of the parent and an inset takes one twentieth, using
            // integer math. For example, 1080 px gives 972 and 54, so one card between two insets
            // fills 1080 exactly.
            lp.width = parentWidth - parentWidth / 10;
            contactView.setLayoutParams(lp);
        } else if (viewType == VIEW_TYPE_INSET) {
            contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_content_inset, parent, false);
            ViewGroup.LayoutParams lp = contactView.getLayoutParams();
            lp.width = parentWidth / 20;
            contactView.setLayoutParams(lp);
        }
        ViewHolder viewHolder = new ViewHolder(parent.getContext(), contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position 0 and last is the inset view - thus skip it!
        if (position > 0 && position < getItemCount() - 1) {

            final SBProduct eatenRecipe = this.getEatenRecipe();
            // Card positions are offset by one for the leading inset. When a product is eaten,
            // every card binds that product, and getItemCount then leaves only one card.
            final SBProduct mealEatTimeRecipe = eatenRecipe != null ? eatenRecipe : this.mMealEatTimeRecipes[position - 1];
            final SBFoodMealPlan parentPlan = this.mParentPlan;
            final View parentItemView = this.mParentItemView;

            // The original item layout is passed in as holder.itemView
            View view = holder.itemView;

            // Recipe Text View
            TextView recipeTextView = (TextView) view.findViewById(R.id.recipeTextView);
            ImageSpan imagespan = new ImageSpan(holder.parentContext, R.drawable.info_icon);
            // The two trailing spaces let the span cover only the last character, so the info icon
            // replaces the final space and the other space stays as a gap.
            String strValue = mealEatTimeRecipe.product_name + "  ";
            Spannable wordtoSpan = new SpannableString(strValue);
            wordtoSpan.setSpan(imagespan, strValue.length() - 1, strValue.length(), 0);
            recipeTextView.setText(wordtoSpan);
            recipeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MealEatTimeRecipeAdapter.this.mListener.mealEatTimeRecipeTapped(MealEatTimeRecipeAdapter.this.mParentPlan, mealEatTimeRecipe, MealEatTimeRecipeAdapter.this.mParentItemView);
                }
            });

            // kCal Text View
            TextView kcalTextView = (TextView) view.findViewById(R.id.kcalTextView);
            // Calories are rounded to whole numbers, for example 312.6 becomes "313 kCal".
            kcalTextView.setText(String.format("%.0f kCal", mealEatTimeRecipe.calories));

            // Log It Button
            Button logitButton = (Button) view.findViewById(R.id.logitButton);
            logitButton.setEnabled(!this.mIsReadOnly);
            logitButton.setText(mealEatTimeRecipe.is_eaten ? holder.parentContext.getString(R.string.activity_meal_planner_logged) : holder.parentContext.getString(R.string.activity_meal_planner_logit));
            logitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MealEatTimeRecipeAdapter.this.mListener.mealEatTimeRecipeLogItTapped(parentPlan, mealEatTimeRecipe, parentItemView);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 products with none eaten give 6 items, one eaten product gives 3, and an
        // empty array gives just the 2 insets.
        int numberEatenRecipes = this.getEatenRecipe() != null ? 1 : this.mMealEatTimeRecipes.length;
        return numberEatenRecipes + 2; // Add two for the insets
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first and last positions are insets; every position between them is a card.
        return (position != 0) && (position != this.getItemCount() - 1) ? VIEW_TYPE_CARD : VIEW_TYPE_INSET;
    }
}
