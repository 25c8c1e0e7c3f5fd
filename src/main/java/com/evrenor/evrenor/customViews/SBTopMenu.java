/*
 * Builds a button bar from an inflated layout, with activity, nutrition and measurements buttons
 * that report clicks to an optional listener, plus a photo button that is hidden. The chosen
 * scheme picks one color and one SBFragmentDrawer background helper. Every button, including the
 * hidden one, gets that background and a tinted copy of its left drawable. Construction inflates
 * the layout and looks up all buttons before it applies the scheme, because setColorScheme needs
 * them. setColorScheme can also be called later to recolor the bar.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;

public class SBTopMenu extends LinearLayout {

    Button mButtonActivity;
    Button mButtonNutrition;
    Button mButtonMeasurments;
    Button mButtonPhoto;

    LinearLayout mLinearLayoutButtons;

    private OnSBTopMenuClickListener mSBTopMenuClickListener;

    /**
     * Scheme codes for setColorScheme; every constructor except the scheme-taking one uses blue.
     */
    public static final int SCHEME_BLUE = 0;
    public static final int SCHEME_GREEN = 1;
    public static final int SCHEME_ORANGE = 2;


    public void setOnSBTopMenuClickListener(OnSBTopMenuClickListener l) {
        mSBTopMenuClickListener = l;
    }

    public SBTopMenu(Context context) {
        super(context);
        doInitView(SCHEME_BLUE);
    }

    /**
     * Takes one of the SCHEME_ constants; any unknown value renders as blue.
     */
    public SBTopMenu(Context context, int schecmeColor) {
        super(context);
        doInitView(schecmeColor);
    }

    public SBTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInitView(SCHEME_BLUE);
    }

    public SBTopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInitView(SCHEME_BLUE);
    }

    /**
     * Each method fires from one button; there is none for the photo button, which gets no click
     * handler.
     */
    public interface OnSBTopMenuClickListener {
        void OnSBTopMenuActivtyClick();

        void OnSBTopMenuNutritionClick();

        void OnSBTopMenuMeasurmentsClick();
    }

    public void setColorScheme(int schemeColor){
        int valueColor;
        // Green and orange are matched explicitly; every other value, including SCHEME_BLUE, takes
        // the else branch with the default primary color.
        if (schemeColor == SCHEME_GREEN){
            valueColor = getResources().getColor(R.color.colorPrimaryG);
            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(mButtonActivity);
            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(mButtonNutrition);
            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(mButtonMeasurments);
            SBFragmentDrawer.setButtonSelectionGreenBackgroundResource(mButtonPhoto);
        }
        else if (schemeColor == SCHEME_ORANGE){
            valueColor = getResources().getColor(R.color.colorPrimaryO);
            SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(mButtonActivity);
            SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(mButtonNutrition);
            SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(mButtonMeasurments);
            SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(mButtonPhoto);
        }
        else {
            valueColor = getResources().getColor(R.color.colorPrimary);
            SBFragmentDrawer.setButtonSelectionBackgroundResource(mButtonActivity);
            SBFragmentDrawer.setButtonSelectionBackgroundResource(mButtonNutrition);
            SBFragmentDrawer.setButtonSelectionBackgroundResource(mButtonMeasurments);
            SBFragmentDrawer.setButtonSelectionBackgroundResource(mButtonPhoto);
        }
        setColorButtonDrawable(mButtonActivity, valueColor);
        setColorButtonDrawable(mButtonNutrition, valueColor);
        setColorButtonDrawable(mButtonMeasurments, valueColor);
        setColorButtonDrawable(mButtonPhoto, valueColor);
    }

    private void setColorButtonDrawable(Button button, int color){
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 0 is
        // the left icon.
        Drawable[] dr = button.getCompoundDrawables();
        if (dr.length > 0) {
            // Cloning from the constant state and calling mutate gives this button its own
            // instance, so the tint does not spread to other views that load the same resource.
            Drawable clone = dr[0].getConstantState().newDrawable().mutate();
            clone.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // Only the recolored left icon is set back; any top, right or bottom drawables are
            // replaced with none.
            button.setCompoundDrawablesWithIntrinsicBounds(clone, null, null, null);
        }
    }

    private void doInitView(int schemeColor) {
        // Inflating with a null parent drops the layout's root params, so full width and
        // wrap-content height are set here.
        View view = inflate(getContext(), R.layout.view_top_menu, null);
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lpr);
        addView(view);
        mLinearLayoutButtons = (LinearLayout) view.findViewById(R.id.LinearLayoutButtons);
        mButtonActivity = (Button) view.findViewById(R.id.ButtonActivity);
        mButtonActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive before a listener is set are ignored.
                if (mSBTopMenuClickListener != null) {
                    mSBTopMenuClickListener.OnSBTopMenuActivtyClick();
                }
            }
        });
        mButtonNutrition = (Button) view.findViewById(R.id.ButtonNutrition);
        mButtonNutrition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSBTopMenuClickListener != null) {
                    mSBTopMenuClickListener.OnSBTopMenuNutritionClick();
                }
            }
        });
        mButtonMeasurments = (Button) view.findViewById(R.id.ButtonMeasurments);
        mButtonMeasurments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSBTopMenuClickListener != null) {
                    mSBTopMenuClickListener.OnSBTopMenuMeasurmentsClick();
                }
            }
        });
        mButtonPhoto = (Button) view.findViewById(R.id.ButtonPhoto);
        // Hidden, yet still styled by setColorScheme along with the other three buttons.
        mButtonPhoto.setVisibility(GONE);

        // Must run after all four lookups, since it styles every button.
        setColorScheme(schemeColor);
    }
}
