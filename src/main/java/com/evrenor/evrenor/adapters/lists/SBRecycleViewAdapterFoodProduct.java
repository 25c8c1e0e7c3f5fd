/*
 * Binds an array of food products to a RecyclerView list whose rows expand to show a product
 * image, a quantity seek bar and nutrient values scaled to that quantity, plus one extra trailing
 * row that asks the listener to add a new product. Per-row UI state (open or closed, seek bar
 * progress, check image id) lives in mStoredViews, and downloaded images live in mDrawables. Both
 * arrays are indexed by product position, so a recycled holder is restored on rebind.
 * onBindViewHolder wires caption taps through openView and closeView, and doInitCheckEvent turns a
 * check tap into an SBFoodAddEatenProductPost handed to OnCheckItemClickListener.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBFoodAddEatenProductPost;
import com.evrenor.evrenor.models.SBFoodProduct;

public class SBRecycleViewAdapterFoodProduct extends RecyclerView.Adapter<SBRecycleViewAdapterFoodProduct.ViewHolder> implements SBImageView.OnSBImageViewListener {

    /**
     * Date value copied into every posted eaten-product request; the adapter reads it nowhere
     * else.
     */
    double mFoodDate;
    /**
     * Pixel height applied to each product image view on bind, computed once from the activity in
     * the constructor.
     */
    int mImageHeight;
    SBFoodProduct[] mProducts;
    Context mLocalContext;

    /**
     * Per-position state that survives view recycling; progress -1 means the row has not been
     * bound yet.
     */
    public class StoredView {
        int progress;
        boolean isOpened;
        int drawableID;
    }

    /**
     * Parallel to mProducts: index i holds the state for product i, and the array has the
     * products' length, so the trailing add row has no entry.
     */
    StoredView[] mStoredViews;
    /**
     * An entry stays null until an image for that position arrives through
     * onSBImageViewImageLoaded.
     */
    Drawable[] mDrawables;
    /**
     * Decides which rows animate their check image on bind. The default -1 makes every row flip;
     * any other value makes only that row flip while the rest set the image directly.
     */
    public int mPositionToAnimate = -1;

    private OnCheckItemClickListener mCheckItemClickListener;
    /**
     * OnAddItemClick fires from the trailing row; OnCheckItemClick receives the built request and
     * the product position.
     */
    public interface OnCheckItemClickListener {
        void OnAddItemClick();
        void OnCheckItemClick(SBFoodAddEatenProductPost item, int position);
    }

    public void setOnCheckItemClickListener(OnCheckItemClickListener listener) {
        mCheckItemClickListener = listener;
    }

    /**
     * Callback from SBImageView after a download; wrapping the bitmap lets a later open of the
     * same row reuse it instead of loading it again.
     */
    @Override
    public void onSBImageViewImageLoaded(Bitmap bitmap, int position) {
        mDrawables[position] = new BitmapDrawable(mLocalContext.getResources(), bitmap);
    }

    /**
     * Sizes both state arrays to the product count and seeds each entry as closed with progress -1
     * and drawableID -1, so the first bind of each row takes the default-quantity path.
     */
    public SBRecycleViewAdapterFoodProduct(SBFoodProduct[] products, Activity activity, double foodDate) {
        mImageHeight = SBRecycleViewAdapterArticle.getImageHeight(activity);
        mProducts = products;
        mLocalContext = activity;

        mStoredViews = new StoredView[mProducts.length];
        mDrawables = new Drawable[mProducts.length];
        mFoodDate = foodDate;

        for (int i = 0; i < mProducts.length; i++) {
            StoredView item = new StoredView();
            item.progress = -1;
            item.isOpened = false;
            item.drawableID = -1;
            mStoredViews[i] = item;
            mDrawables[i] = null;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayoutAddNewProduct;
        LinearLayout linearLayoutRoot;
        LinearLayout linearLayoutCaption;
        SBFlipImageView imageViewCheck;
        TextView textViewName;
        TextView textViewWeight;
        SBFlipImageView imageViewOpen;
        LinearLayout linearLayoutValues;
        SBImageView imageViewProduct;
        TextView textViewGramsValue;
        TextView textViewCaloriesValue;
        TextView textViewCarbonatesValue;
        TextView textViewProteinsValue;
        TextView textViewFatsValue;
        SeekBar seekBar;
        public ViewHolder(View v) {
            super(v);
            linearLayoutAddNewProduct = (LinearLayout) v.findViewById(R.id.linearLayoutAddNewProduct);
            linearLayoutRoot = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
            linearLayoutCaption = (LinearLayout) v.findViewById(R.id.linearLayoutCaption);
            imageViewCheck = (SBFlipImageView) v.findViewById(R.id.imageViewCheck);
            textViewName = (TextView) v.findViewById(R.id.textViewName);
            textViewWeight = (TextView) v.findViewById(R.id.textViewWeight);
            imageViewOpen = (SBFlipImageView) v.findViewById(R.id.imageViewOpen);
            linearLayoutValues = (LinearLayout) v.findViewById(R.id.linearLayoutValues);
            imageViewProduct = (SBImageView) v.findViewById(R.id.imageViewProduct);
            textViewGramsValue = (TextView) v.findViewById(R.id.textViewGramsValue);
            textViewCaloriesValue = (TextView) v.findViewById(R.id.textViewCaloriesValue);
            textViewCarbonatesValue = (TextView) v.findViewById(R.id.textViewCarbonatesValue);
            textViewProteinsValue = (TextView) v.findViewById(R.id.textViewProteinsValue);
            textViewFatsValue = (TextView) v.findViewById(R.id.textViewFatsValue);
            seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    /**
     * Only the animated path records resourceId in drawableID; the plain setImageResource branch
     * leaves the stored id untouched.
     */
    private void setImageOnInit(SBFlipImageView imageView, int resourceId, int position) {
        if(mPositionToAnimate == -1 || mPositionToAnimate == position) {
            imageView.doFlipToImage(resourceId);
            mStoredViews[position].drawableID = resourceId;
        }
        else {
            imageView.setImageResource(resourceId);
        }
    }

    /**
     * Picks the check image from two flags: an opened row uses the white variants, and a closed
     * one uses green if eaten and gray if not. It then attaches the check tap handler.
     */
    private void doInitCheck(final SBRecycleViewAdapterFoodProduct.ViewHolder holder, final SBFoodProduct item, boolean isOpened, final int finalPosition) {
        if (isOpened) {
            if (item.is_eaten) {
                setImageOnInit(holder.imageViewCheck, R.drawable.add_button_white_eaten, finalPosition);
            } else {
                setImageOnInit(holder.imageViewCheck, R.drawable.add_button_white, finalPosition);
            }
        } else {
            if (item.is_eaten) {
                setImageOnInit(holder.imageViewCheck, R.drawable.add_button_green, finalPosition);
            }
            else {
                setImageOnInit(holder.imageViewCheck, R.drawable.add_button_gray, finalPosition);
            }
        }
        doInitCheckEvent(holder, item, finalPosition);
    }

    /**
     * Callers pass flip true for a user tap so the check image animates back; rebinds pass false
     * so that restoring state does not animate.
     */
    private void closeView(final SBRecycleViewAdapterFoodProduct.ViewHolder holder, boolean flip) {
        if (flip)
            holder.imageViewCheck.doFlip();
        holder.linearLayoutValues.setVisibility(View.GONE);
        SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(holder.linearLayoutCaption);
    }

    /**
     * Puts the white variant on the back face and the green or gray variant on the front, so the
     * face shown while the row is open matches the open caption background.
     */
    private void openView(final SBRecycleViewAdapterFoodProduct.ViewHolder holder, final SBFoodProduct item, boolean flip) {
        if (item.is_eaten) {
            holder.imageViewCheck.setBackDrawable(mLocalContext.getResources().getDrawable(R.drawable.add_button_white_eaten));
            holder.imageViewCheck.setFrontDrawable(mLocalContext.getResources().getDrawable(R.drawable.add_button_green));
        }
        else {
            holder.imageViewCheck.setBackDrawable(mLocalContext.getResources().getDrawable(R.drawable.add_button_white));
            holder.imageViewCheck.setFrontDrawable(mLocalContext.getResources().getDrawable(R.drawable.add_button_gray));
        }

        if (flip) {
            holder.imageViewCheck.doFlip();
        }
        holder.linearLayoutValues.setVisibility(View.VISIBLE);
        holder.linearLayoutCaption.setBackgroundResource(R.color.colorActivityDashboardCircleBackground);
    }

    @Override
    public void onBindViewHolder(final SBRecycleViewAdapterFoodProduct.ViewHolder holder, final int position) {
        // The last position is the extra add row, because getItemCount adds one, so it has no
        // product and hides the caption and values.
        if (position == getItemCount() - 1) {
            holder.linearLayoutAddNewProduct.setVisibility(View.VISIBLE);
            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(holder.linearLayoutAddNewProduct);
            holder.linearLayoutAddNewProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (mCheckItemClickListener != null) {
                            mCheckItemClickListener.OnAddItemClick();
                        }
                }
            });

            holder.linearLayoutCaption.setVisibility(View.GONE);
            holder.linearLayoutValues.setVisibility(View.GONE);
        }
        else {
            // The values panel starts hidden on every bind, and the stored open state is reapplied
            // at the end of the bind.
            holder.linearLayoutAddNewProduct.setVisibility(View.GONE);
            holder.linearLayoutCaption.setVisibility(View.VISIBLE);
            holder.linearLayoutValues.setVisibility(View.GONE);

            final SBFoodProduct item = mProducts[position];
            final StoredView itemView = mStoredViews[position];

            // Forces the image height and makes this adapter the image listener so that downloaded
            // images land in mDrawables.
            ViewGroup.LayoutParams lp = holder.imageViewProduct.getLayoutParams();
            lp.height = mImageHeight;
            holder.imageViewProduct.setLayoutParams(lp);
            holder.imageViewProduct.setOnSBImageViewListener(this);

            // An empty image string hides the image view entirely.
            if (item.image.length() != 0) {
                holder.imageViewProduct.setVisibility(View.VISIBLE);
            }
            else {
                holder.imageViewProduct.setVisibility(View.GONE);
            }

            // The seek bar counts units from 0 to 500.
            holder.seekBar.setMax(500);
            holder.textViewName.setText(item.foodproduct_name);
            // Formats with two decimals, then trims a whole-number suffix for either decimal
            // separator; for example 100 g gives "100.00 g" and then "100 g", while 2.5 stays
            // "2.50 g".
            holder.textViewWeight.setText(String.format("%.2f %s", item.serving.number_of_units, item.serving.metric_unit).replace(".00", "").replace(",00", ""));

            doInitCheck(holder, item, itemView.isOpened, position);

            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(holder.linearLayoutCaption);
            holder.linearLayoutCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel's visibility, not the stored flag, decides whether this tap closes
                    // or opens the row; the stored flag is then updated to match.
                    if (holder.linearLayoutValues.getVisibility() == View.VISIBLE) {

                        // Resets the front face before closeView flips back to it, so the closed
                        // image reflects the current eaten flag.
                        if (item.is_eaten) {
                            holder.imageViewCheck.setFrontDrawable(mLocalContext.getResources().getDrawable(R.drawable.add_button_green));
                        }
                        else {
                            holder.imageViewCheck.setFrontDrawable(mLocalContext.getResources().getDrawable(R.drawable.add_button_gray));
                        }

                        closeView(holder, true);
                        itemView.isOpened = false;
                    } else {

                        // Uses the cached image if one arrived earlier; otherwise it starts a load
                        // tagged with this position so the callback can cache the result.
                        Drawable dr = mDrawables[position];
                        if (dr == null) {
                            holder.imageViewProduct.setImageFromUrl(item.image, false, position);
                        }
                        else {
                            holder.imageViewProduct.setImageDrawable(dr);
                        }

                        openView(holder, item, true);
                        itemView.isOpened = true;
                    }
                }
            });

            // Per-unit nutrient values are the serving totals divided by the serving's unit count;
            // for example, 200 calories over 100 units gives 2 per unit. Grams scale 1:1 with the
            // seek bar.
            final float calories = (float)(item.serving.calories / item.serving.number_of_units);
            final float carbonates = (float)(item.serving.carbohydrate / item.serving.number_of_units);
            final float proteins = (float)(item.serving.protein / item.serving.number_of_units);
            final float fats = (float)(item.serving.fat / item.serving.number_of_units);
            final float grams = 1;

            final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
                // Formats with one decimal, then drops a zero decimal: 300.0 becomes "300", while
                // 2.5 stays "2.5".
                private String formattedValue(float value) {
                    return String.format("%.1f", value).replace(".0", "").replace(",0", "");
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    holder.textViewCaloriesValue.setText(formattedValue(progress * calories));
                    holder.textViewCarbonatesValue.setText(formattedValue(progress * carbonates));
                    holder.textViewProteinsValue.setText(formattedValue(progress * proteins));
                    holder.textViewFatsValue.setText(formattedValue(progress * fats));
                    holder.textViewGramsValue.setText(formattedValue(progress * grams));
                    itemView.progress = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };
            holder.seekBar.setOnSeekBarChangeListener(seekBarListener);

            // The first bind seeds the seek bar with the serving's unit count truncated to int, so
            // 150.7 becomes 150; later binds restore the stored progress. The explicit listener
            // call refreshes the texts even when setProgress sees an unchanged value and reports
            // nothing.
            if (itemView.progress == -1) {
                holder.seekBar.setProgress((int)item.serving.number_of_units);
                seekBarListener.onProgressChanged(holder.seekBar, holder.seekBar.getProgress(), false);
                itemView.progress = (int)item.serving.number_of_units;
            }
            else {
                holder.seekBar.setProgress(itemView.progress);
                seekBarListener.onProgressChanged(holder.seekBar, holder.seekBar.getProgress(), false);
            }

            // Restores the open state without animation and shows the cached image, which is null
            // if none has arrived yet. It also sets the flip view's face flag to match the stored
            // state.
            if (itemView.isOpened) {
                openView(holder, item, false);
                holder.imageViewCheck.isBackOfCardShowing = true;
                Drawable dr = mDrawables[position];
                holder.imageViewProduct.setImageDrawable(dr);
                doInitCheckEvent(holder, item, position);
            } else {
                closeView(holder, false);
                holder.imageViewCheck.isBackOfCardShowing = false;
            }
        }
    }

    /**
     * The request is built at tap time from the stored state, so it reflects the open state and
     * seek bar position when the user taps, not when the row was bound.
     */
    private void doInitCheckEvent(final ViewHolder holder, final SBFoodProduct item, final int finalPosition) {
        holder.imageViewCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SBFoodAddEatenProductPost productToPost = new SBFoodAddEatenProductPost();
                productToPost.food_id = item.foodproduct_id;
                StoredView itemView = mStoredViews[finalPosition];

                // An open row always posts the seek bar quantity; a closed row posts 0 when the
                // product is already eaten and the seek bar quantity otherwise.
                if (itemView.isOpened) {
                    productToPost.food_qty = holder.seekBar.getProgress();
                }
                else {
                    if (item.is_eaten) {
                        productToPost.food_qty = 0;
                    }
                    else {
                        productToPost.food_qty = holder.seekBar.getProgress();
                    }
                }
                productToPost.food_type_id = item.type_id;
                productToPost.foodaddeatenproduct_date = mFoodDate;
                productToPost.meal_id = item.meal_id;
                if(mCheckItemClickListener != null) {
                    mCheckItemClickListener.OnCheckItemClick(productToPost, finalPosition);
                }
            }
        });
    }

    /**
     * One more than the product count, to make room for the trailing add row.
     */
    @Override
    public int getItemCount() {
        return mProducts.length + 1;
    }

    /**
     * Indexes mProducts directly, so it accepts product positions only, not the add row's
     * position.
     */
    public SBFoodProduct getItem(int position) {
        return mProducts[position];
    }
}
