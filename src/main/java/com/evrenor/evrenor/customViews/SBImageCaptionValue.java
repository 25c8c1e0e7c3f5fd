/*
 * Shows an icon, a caption and a value in an inflated row layout. The two text setters replace the
 * literal text "null" with an empty-value string resource.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;

public class SBImageCaptionValue extends LinearLayout {

    ImageView mImageView;
    TextView mTextViewCaption;
    TextView mTextViewValue;

    public SBImageCaptionValue(Context context) {
        super(context);
        doInitView();
    }

    public SBImageCaptionValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInitView();
    }

    public SBImageCaptionValue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInitView();
    }

    /**
     * Every constructor calls this, so the three child fields are set before any setter can run.
     */
    private void doInitView() {
        View view = inflate(getContext(), R.layout.view_image_caption_value, null);
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lpr);
        addView(view);

        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mTextViewCaption = (TextView) view.findViewById(R.id.textViewCaption);
        mTextViewValue = (TextView) view.findViewById(R.id.textViewValue);

    }

    public void setCaption(String value){
        // The comparison ignores case, so "NULL" and "Null" are replaced as well. A null reference
        // is not handled and throws NullPointerException at this call.
        if (value.equalsIgnoreCase("null")) {
            mTextViewCaption.setText(R.string.empty_string_value);
        } else {
            mTextViewCaption.setText(value);
        }
    }

    public void setValue(String value){
        // Follows the same rule as setCaption, applied to the value text.
        if (value.equalsIgnoreCase("null")) {
            mTextViewValue.setText(R.string.empty_string_value);
        } else {
            mTextViewValue.setText(value);
        }
    }

    public void setImageResource(int resid){
        mImageView.setImageResource(resid);
    }
}
