/*
 * Wraps a CircleProgressView from the circleprogress library together with optional top text,
 * bottom text and a center image, and forwards colors, text, style and values to the inflated
 * children. Every constructor runs doInitView, which inflates the layout, hides the three optional
 * children and sets the default ring colors, widths, shadow and a value of 0. Each text or image
 * setter both fills its child and makes it visible, so callers only call the setters for the parts
 * they want shown. Nothing here hides a child again.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.evrenor.evrenor.R;

public class SBCircleProgress extends FrameLayout {
    private CircleProgressView mCircleView;
    private TextView mTextViewToptext;
    private TextView mTextViewBottomtext;
    private ImageView mImageView;

    public SBCircleProgress(Context context) {
        super(context);
        doInitView();
    }

    public SBCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInitView();
    }

    public SBCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInitView();
    }

    /**
     * The child lookups must come after the inflated layout is added. Every public setter relies
     * on the fields assigned here being non-null, which holds because all three constructors call
     * this method.
     */
    private void doInitView() {
        View view = inflate(getContext(), R.layout.view_circle_progress, null);
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lpr);
        addView(view);

        mCircleView = (CircleProgressView) view.findViewById(R.id.viewCircle);

        mTextViewToptext = (TextView) view.findViewById(R.id.textViewTopText);
        mTextViewToptext.setVisibility(View.GONE);
        mTextViewToptext.setIncludeFontPadding(false);


        mTextViewBottomtext = (TextView) view.findViewById(R.id.textViewBottomText);
        mTextViewBottomtext.setVisibility(View.GONE);
        mTextViewBottomtext.setIncludeFontPadding(false);

        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mImageView.setVisibility(View.GONE);

        // Rim and bar both use a width of 25, so the progress bar lies exactly over the rim it
        // fills.
        mCircleView.setRimColor(getResources().getColor(R.color.colorActivityDashboardCircleBackground));
        mCircleView.setRimWidth(25);


        //Progress
        mCircleView.setBarColor(Color.BLUE);
        mCircleView.setBarWidth(25);


        //Contour
        mCircleView.setContourSize(0f);

        //Shadow
        mCircleView.setUseShadow(true);

        // Starts at 0, so the ring shows empty until a caller sets a value. The maximum keeps the
        // library default until doSetMax is called.
        doSetProgress(0);

    }

    //region Background
    public void doSetBackgroundColorFromResource(int resourceId) {
        // Resolves a color resource id to a color int. A raw color passed here would be looked up
        // as a resource id, so raw colors belong in doSetBackgroundColor.
        mCircleView.setRimColor(getResources().getColor(resourceId));
    }

    public void doSetBackgroundColor(int color) {
        mCircleView.setRimColor(color);
    }
    //endregion

    //region Progress
    public void doSetProgressColorFromResource(int resourceId) {
        mCircleView.setBarColor(getResources().getColor(resourceId));
    }

    public void doSetProgressColor(int color) {
        mCircleView.setBarColor(color);
    }
    //endregion


    //region TopText
    public void doSetTopText(int resourceID) {
        // Loads the string resource and delegates to the String overload, so this also makes the
        // top text visible.
        doSetTopText(getResources().getString(resourceID));
    }

    public void doSetTopText(String value) {
        mTextViewToptext.setText(value);
        mTextViewToptext.setVisibility(View.VISIBLE);
    }
    //endregion

    //region BottomText
    public void doSetBottomText(int resourceID) {
        doSetBottomText(getResources().getString(resourceID));
    }

    public void doSetBottomText(String value) {
        mTextViewBottomtext.setText(value);
        mTextViewBottomtext.setVisibility(View.VISIBLE);
    }
    //endregion


    //region Shadow
    public void doSetUseShadow(boolean value) {
        mCircleView.setUseShadow(value);
    }
    //endregion

    //region TopText appearance
    public void doSetTopTextColor(int value) {
        mTextViewToptext.setTextColor(value);
    }

    public void doSetTopTextSize(int resid) {
        // getDimensionPixelSize converts the dimension resource to whole pixels, and
        // COMPLEX_UNIT_PX stops TextView from scaling it a second time. For example, 16sp at a
        // scaled density of 2 becomes 32 px.
        int size = this.getResources().getDimensionPixelSize(resid);
        mTextViewToptext.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    //endregion

    //region Boottom Text appearance
    public void doSetBottomTextColor(int value) {
        mTextViewBottomtext.setTextColor(value);
    }
    //endregion

    //region Text style

    public void doSetTopTextBold(boolean value) {
        if (value == true) {
            // The current typeface is passed back in, so the font family is kept and only the
            // style changes.
            mTextViewToptext.setTypeface(mTextViewToptext.getTypeface(), Typeface.BOLD);
        } else {
            mTextViewToptext.setTypeface(mTextViewToptext.getTypeface(), Typeface.NORMAL);
        }
    }

    public void doSetBottomTextBold(boolean value) {
        if (value == true) {
            mTextViewBottomtext.setTypeface(mTextViewBottomtext.getTypeface(), Typeface.BOLD);
        } else {
            mTextViewBottomtext.setTypeface(mTextViewBottomtext.getTypeface(), Typeface.NORMAL);
        }
    }
    //endregion


    //region Center Image
    public void doSetImageResourse(int resource_id) {

        mImageView.setImageResource(resource_id);
        mImageView.setVisibility(View.VISIBLE);
    }

    public void doSetImageTintColor(int color) {
        mImageView.setColorFilter(color);
    }

    public void doSetImageDrawable(Drawable value) {
        mImageView.setImageDrawable(value);
        mImageView.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Progress
    public void doSetMax(float max) {
        // Sets the value that counts as a full ring. For example, with max 200 a value of 50 fills
        // a quarter.
        mCircleView.setMaxValue(max);
    }

    public void doSetProgress(float value) {
        mCircleView.setValue(value);
    }

    public void doSetProgress(float value, boolean animated) {
        // Animates from the value currently shown to the given one, with a duration of 300, the
        // same duration the two-value overload uses.
        mCircleView.setValueAnimated(value, 300);
    }

    public void doSetProgress(float fromvalue, float tovalue, boolean animated) {
        // Starts the animation at fromvalue instead of the value currently shown, so a caller can
        // replay a range such as 0 to 75.
        mCircleView.setValueAnimated(fromvalue, tovalue, 300);
    }

    //endregion
}
