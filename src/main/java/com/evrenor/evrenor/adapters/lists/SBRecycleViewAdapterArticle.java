package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBArticle;
import com.evrenor.evrenor.utils.SBSizeUtils;

public class SBRecycleViewAdapterArticle extends RecyclerView.Adapter<SBRecycleViewAdapterArticle.ViewHolder> implements SBImageView.OnSBImageViewListener {

    public interface OnArticleItemClickListener {
        public void OnArticleItemClick(SBArticle article);
    }

    SBArticle[] mArticles;
    Context mLocalContext;
    int mImageHeight;

    private OnArticleItemClickListener mArticleItemClickListener;

    public void setOnArticleItemClickListener(OnArticleItemClickListener l)
    {
        mArticleItemClickListener = l;
    }

    /**
     * Bitmap cache indexed by adapter position. The constructor fills it from storage and the
     * image view's load callback adds to it. A null entry means the image still has to be fetched.
     */
    Bitmap[] imageAray;
    @Override
    public void onSBImageViewImageLoaded(Bitmap b, int position) {
        imageAray[position] = b;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SBRecycleViewAdapterArticle(SBArticle[] articles, Activity activity) {
        mLocalContext = activity;
        doReloadDataForAdapter(articles);
        mImageHeight = getImageHeight(activity);
    }

    public static int getImageHeight(Activity activity) {
        // Image height is screen width times 100/381. Multiplying first keeps integer division
        // from losing more than a pixel: a 1080 px wide screen gives 108000 / 381 = 283.
        return SBSizeUtils.getScreenSize(activity).x * 100 / 381;
    }

    public void doReloadDataForAdapter(SBArticle[] articles) {
        // Swaps the array and rebuilds the bitmap cache from storage for the new articles.
        this.mArticles = articles;
        imageAray = new Bitmap[mArticles.length];
        for (int i = 0; i < mArticles.length; i++) {
            imageAray[i] = SBImageView.getImageFromStorage(mLocalContext, SBImageView.getFileNameFromUrl(mArticles[i].thumbnail), 1);
        }
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewContent;
        TextView textViewTitle;
        LinearLayout linearLayoutRoot;
        SBImageView imageView;
        public ViewHolder(View v) {
            super(v);
            textViewContent = (TextView)v.findViewById(R.id.textViewContent);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            linearLayoutRoot = (LinearLayout)v.findViewById(R.id.linearLayoutRoot);
            imageView = (SBImageView)v.findViewById(R.id.imageView);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_article, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final SBArticle item = mArticles[position];
        holder.textViewTitle.setText(item.article_title);
        holder.textViewContent.setText(item.summary);

        // use the cached image if there is one, otherwise load it from the url
        if (imageAray[position] != null) {
            holder.imageView.setImageBitmap(imageAray[position], true);
        } else {
            holder.imageView.setOnSBImageViewListener(this);
            // The position passed here comes back in onSBImageViewImageLoaded, so the loaded
            // bitmap is cached for this row.
            holder.imageView.setImageFromUrl(item.thumbnail, false, position);
        }
        // Height is applied on every bind so each row, new or recycled, shows its image at the
        // computed height.
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        lp.height = mImageHeight;
        holder.imageView.setLayoutParams(lp);

        holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (mArticleItemClickListener != null)
                {
                    mArticleItemClickListener.OnArticleItemClick(item);
                }
            }
        }); SBFragmentDrawer.setButtonSelectionBackgroundResource(holder.linearLayoutRoot);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mArticles.length;
    }
}
