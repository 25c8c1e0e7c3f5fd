/*
 * Binds an array of e-books to a RecyclerView of cards, each with a title, body text, optional
 * thumbnail and a start-reading button. The constructor parses each book's HTML title and content
 * once into arrays indexed like the book array. Binding then only looks those up by position.
 * Thumbnail height comes from the article list's formula, so book and article images share one
 * size. Taps on a card's button are passed to the listener set through setOnBookItemClickListener,
 * if there is one.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBEBook;

/**
 * The book array must be non-null, because the constructor sizes every per-book array from its
 * length.
 */
public class SBRecycleViewAdapterBooks extends RecyclerView.Adapter<SBRecycleViewAdapterBooks.ViewHolder> {

    public interface OnBookItemClickListener {
        public void OnBookItemClick(SBEBook book);
    }

    SBEBook[] mEBooks;
    Context mLocalContext;
    int mImageHeight;

    private OnBookItemClickListener mBookItemClickListener;

    public void setOnBookItemClickListener(OnBookItemClickListener l)
    {
        mBookItemClickListener = l;
    }

    Drawable[] imageAray;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SBRecycleViewAdapterBooks(SBEBook[] books, Activity activity) {
        this.mEBooks = books;
        mLocalContext = activity;
        // These arrays run parallel to mEBooks: index i of each belongs to book i.
        imageAray = new Drawable[mEBooks.length];
        spannedTitle = new Spanned[mEBooks.length];
        spannedContent = new Spanned[mEBooks.length];
        // Parsing here instead of in onBindViewHolder means each book's HTML is converted only
        // once, however often its row is rebound while scrolling.
        for (int i = 0; i < mEBooks.length; i++) {
            spannedTitle[i] = Html.fromHtml(mEBooks[i].ebook_title);
            spannedContent[i] = Html.fromHtml(mEBooks[i].ebook_content);
        }
        // That height is the screen width times 100/381; a 1080 px wide screen gives 283 px.
        mImageHeight = SBRecycleViewAdapterArticle.getImageHeight(activity);
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewContent;
        TextView textViewTitle;
        LinearLayout linearLayoutRoot;
        SBImageView imageView;
        Button button;
        public ViewHolder(View v) {
            super(v);
            textViewContent = (TextView)v.findViewById(R.id.textViewContent);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            linearLayoutRoot = (LinearLayout)v.findViewById(R.id.linearLayoutRoot);
            imageView = (SBImageView)v.findViewById(R.id.imageView);
            button = (Button)v.findViewById(R.id.buttonStartReading);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_book, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    Spanned[] spannedTitle;
    Spanned[] spannedContent;
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final SBEBook item = mEBooks[position];
        holder.textViewTitle.setText(spannedTitle[position]);
        holder.textViewContent.setText(spannedContent[position]);

        // A null or empty thumbnail URL counts as no image.
        if (item.thumbnail != null && item.thumbnail.length() > 0)
        {
            // show the image
            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
            lp.height = mImageHeight;
            holder.imageView.setLayoutParams(lp);
            // Set on every bind so a recycled view never keeps a value left over from another row.
            holder.imageView.inSampleSize = 1;
            // Needed because a recycled view may have been hidden for a book without a thumbnail.
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageFromUrl(item.thumbnail, false);
        }
        else
        {
            // hide the image
            holder.imageView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures this position's book, so a recycled
        // row never reports the book it showed before.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookItemClickListener != null)
                {
                    mBookItemClickListener.OnBookItemClick(item);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Matches the parsed arrays, which were sized from the same array in the constructor.
        return mEBooks.length;
    }
}
