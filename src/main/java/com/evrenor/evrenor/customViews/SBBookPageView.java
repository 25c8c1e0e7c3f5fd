/*
 * Renders the first page of an SBEBook as HTML inside an inflated page layout. The view is also
 * its own Html image getter, so every embedded image is drawn with the same local photo drawable.
 * The constructors only build an empty LinearLayout, so no text appears until doInitView is called
 * with a book.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.models.SBEBook;

public class SBBookPageView extends LinearLayout implements Html.ImageGetter {
    TextView mTextViewValue;

    public SBBookPageView(Context context) {
        super(context);
    }

    public SBBookPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SBBookPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call inflates and appends another page layout. book.pages must hold at least one entry,
     * because index 0 is read unconditionally.
     */
    public void doInitView(SBEBook book) {
        View view = inflate(getContext(), R.layout.page_book_item, null);
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lpr);
        addView(view);

        mTextViewValue = (TextView) view.findViewById(R.id.textView);
        mTextViewValue.setText(Html.fromHtml(book.pages[0].pages_content,this, null));


    }

    @Override
    public Drawable getDrawable(String source){
        Drawable dr;
        try {
            dr = getResources().getDrawable(R.drawable.photo);
            int imageWidth = dr.getIntrinsicWidth();
            int imageHeight = dr.getIntrinsicHeight();
            dr.setBounds(0, 0, imageWidth, imageHeight);// set the image size
        } catch (Exception e) {
            dr = getResources().getDrawable(R.drawable.photo);
            dr .setAlpha(0);
        }
        return dr;
    }
}
