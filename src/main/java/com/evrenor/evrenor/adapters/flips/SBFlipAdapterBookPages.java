/*
 * Supplies the pages of one e-book to a flip view, one page per position. Each page's HTML content
 * is rendered into a recycled TextView by Html.fromHtml, with this adapter acting as the image
 * getter. For each image tag, getDrawable loads a local file whose name comes from the image URL.
 * It scales that image to fit the screen width given at construction, so that screen size must be
 * set before any page is bound.
 */
package com.evrenor.evrenor.adapters.flips;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.models.SBEBook;
import com.evrenor.evrenor.utils.SBImageUtils;

public class SBFlipAdapterBookPages extends BaseAdapter implements Html.ImageGetter {

    static class ViewHolder {
        TextView text;
    }
    static class Item {
        static long id = 0;
        long mId;
        public Item() {
            mId = id++;
        }

        long getId() {
            return mId;
        }
    };
    private LayoutInflater inflater;
    private Callback callback;
    private SBEBook mEBook;
    private Context mContext;
    private Point mSize;

    /**
     * Targets the screen width minus twice the horizontal margin and keeps the aspect ratio. For
     * example, a 1080 px screen with a 16 px margin gives w = 1048; a 524x300 image then gets k =
     * 2 and h = 600.
     */
    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable;
        String fileName = SBImageUtils.getFileNameFromUrl(source);
        drawable = SBImageUtils.getDrawableFromFile(mContext, fileName);
        try {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            w = mSize.x - (int)(2 * mContext.getResources().getDimension(R.dimen.activity_horizontal_margin));
            float k = (float)w / (float)drawable.getIntrinsicWidth();
            h = (int)(k * h);
            drawable.setBounds(0, 0, w, h);
        } catch (Exception e) {
            drawable = mContext.getResources().getDrawable(R.drawable.photo);
            drawable.setAlpha(0);
        }
        return drawable;
    }

    public SBFlipAdapterBookPages(Context context, SBEBook ebook, Point screenSize) {
        inflater = LayoutInflater.from(context);
        mEBook = ebook;
        mContext = context;
        mSize = screenSize;
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public int getCount() {
        // A book with a null page array shows as empty rather than failing.
        return mEBook.pages == null ? 0 : mEBook.pages.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        long id;
        // Uses the page's own id rather than its position, which matches the stable-id promise in
        // hasStableIds.
        id = mEBook.pages[position].pages_id;
        return id;
    }

    @Override
    public boolean hasStableIds() {

        //
        // Let the flipview know that our ids are stable and won't change.
        //
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        // Inflates and caches the TextView lookup only for a new row; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.page_book_item, parent,
                    false);

            holder.text = (TextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        // HTML is parsed on every bind, and each embedded image goes through getDrawable above.
        holder.text.setText(Html.fromHtml(mEBook.pages[position].pages_content, this, null));

        return view;
    }

    public interface Callback {
        void onPageRequested(int position);
    }
}
