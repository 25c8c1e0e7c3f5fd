/*
 * Wraps an EditText from an inflated layout with a caption label and an error label, keeps a blue
 * or green color scheme, and passes every text change to an optional listener. Typing shows or
 * hides the caption, and setEditHint copies the hint into the caption and reserves right padding
 * of the caption's width. Scheme changes and showError swap the field background and cursor tint,
 * then apply the hint padding again. hideError restores whichever scheme was last chosen, because
 * showError does not overwrite it.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;

import java.lang.reflect.Field;

public class SBTextEdit extends LinearLayout {

    /**
     * Scheme codes stored in mCurrentColorSchema; hideError treats any value other than blue as
     * green.
     */
    private final int COLOR_SCHEMA_BLUE = 0;
    private final int COLOR_SCHEMA_GREEN = 1;

    private int mCurrentColorSchema = COLOR_SCHEMA_BLUE;

    EditText mEditText;
    TextView mTextViewError;
    TextView mTextViewCaption;

    private OnSBTextEditListener mOnSBTextEditListener;

    public void setOnSBTextEditListener(OnSBTextEditListener listener) {
        this.mOnSBTextEditListener = listener;
    }

    /**
     * Receives the edited field and its full text after each change, including changes made
     * through setEditText.
     */
    public interface OnSBTextEditListener {
        void OnSBTextEditTextChanged(EditText editText, String newText);
    }

    public SBTextEdit(Context context) {
        super(context);
        doInitView();
    }

    public SBTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInitView();
    }

    public SBTextEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doInitView();
    }

    private void doInitView() {
        // Inflating with a null parent drops the layout's root params, so width MATCH_PARENT and
        // height WRAP_CONTENT are set by hand before the view is added.
        View view = inflate(getContext(), R.layout.view_sb_text_edit, null);
        ViewGroup.LayoutParams lpr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lpr);
        // In the layout editor only the bare layout is added: no views are looked up, no watcher
        // is attached and no scheme is applied.
        if (!isInEditMode()) {
            mTextViewCaption = (TextView) view.findViewById(R.id.textViewCaption);
            mTextViewCaption.setVisibility(GONE);
            mEditText = (EditText) view.findViewById(R.id.editText);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The caption is hidden on empty text and shown for 1 to 20 characters; above
                    // 20 it keeps its current state, e.g. pasting 25 characters into an empty
                    // field leaves it hidden, while typing past 20 leaves it shown.
                    if (s.length() == 0) {
                        mTextViewCaption.setVisibility(GONE);
                    } else {
                        if (s.length() <= 20) {
                            mTextViewCaption.setVisibility(VISIBLE);
                        }
                    }
                    if (mOnSBTextEditListener != null) {
                        mOnSBTextEditListener.OnSBTextEditTextChanged(mEditText, s.toString());
                    }
                }
            });
            mTextViewError = (TextView) view.findViewById(R.id.textViewError);
            mTextViewError.setVisibility(GONE);
            setBlueScheme();
        }
        addView(view);
        setClipChildren(false);
    }

    public void setEditHint(int resid) {
        setEditHint(getContext().getResources().getString(resid));
    }

    public void setEditHint(String value) {
        mEditText.setHint(value);
        mTextViewCaption.setText(value);
        // Measuring with a zero spec gives the caption's natural width for its new text, which
        // becomes the field's right padding so typed text stops before the caption.
        mTextViewCaption.measure(0, 0);
        mEditText.setPadding(mEditText.getPaddingLeft(), mEditText.getPaddingTop(), mTextViewCaption.getMeasuredWidth(), mEditText.getPaddingBottom());
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    /**
     * Returns 0 for empty text and also for text Double.parseDouble rejects, e.g. "1,5" gives 0
     * while "1.5" gives 1.5.
     */
    public double getEditDoubleValue(){
        double res = 0;
        try {
            if(mEditText.getText().length() > 0) {
                res = Double.parseDouble(mEditText.getText().toString());
            }
        }
        catch (NumberFormatException ex){

        }
        return res;
    }

    public void setEditText(String value) {
        mEditText.setText(value);
    }

    /**
     * Runs setEditHint again with the current hint to restore the right padding; does nothing if
     * no hint is set.
     */
    private void reCreateHint(){
        if (mEditText != null){
            if (mEditText.getHint() != null){
                setEditHint(mEditText.getHint().toString());
            }
        }
    }

    /**
     * A new background can replace the field's padding with the drawable's own, so the hint
     * padding is applied again last.
     */
    public void setColorScheme(int backgroundRes, int cursorColorResid){
        mEditText.setBackgroundResource(backgroundRes);
        setCursorDrawableColor(mEditText, getResources().getColor(cursorColorResid));
        reCreateHint();
    }

    public void setBlueScheme(){
        mCurrentColorSchema = COLOR_SCHEMA_BLUE;
        setColorScheme(R.drawable.sb_text_field_blue_background, R.color.colorPrimary);
    }

    public void setGreenScheme(){
        mCurrentColorSchema = COLOR_SCHEMA_GREEN;
        setColorScheme(R.drawable.sb_text_field_green_background, R.color.colorPrimaryG);
    }

    /**
     * Shows the red style without changing mCurrentColorSchema, which lets hideError return to the
     * scheme that was active before the error.
     */
    public void showError(String value) {
        mTextViewError.setText(value);
        mTextViewError.setVisibility(VISIBLE);
        mEditText.setBackgroundResource(R.drawable.sb_text_field_red_background);
        setCursorDrawableColor(mEditText, getResources().getColor(R.color.colorPrimaryR));
        reCreateHint();
    }

    /**
     * Clears the message and applies the remembered scheme again, which also resets the
     * background, cursor tint and padding.
     */
    public void hideError() {
        mTextViewError.setText("");
        mTextViewError.setVisibility(GONE);
        if(mCurrentColorSchema == COLOR_SCHEMA_BLUE){
            setBlueScheme();
        }
        else{
            setGreenScheme();
        }
    }

    public void setStringInputType(){
        setEditTextInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setDoubleInputType(){
        // Numeric keyboard with a decimal point; the signed flag is not set.
        setEditTextInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private void setEditTextInputType(int type){
        mEditText.setInputType(type);
    }

    public boolean isNotEmpty(){
        return mEditText.getText().length() > 0;
    }

    /**
     * Tints the cursor drawable of the given EditText through reflection.
     *
     * @param editText the field whose cursor is tinted
     * @param color    the tint color
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            // Reads the cursor resource id from TextView, then reaches the Editor object's cursor
            // drawable array and replaces it with two newly loaded copies of that resource.
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = {
                    editText.getContext().getResources().getDrawable(mCursorDrawableRes),
                    editText.getContext().getResources().getDrawable(mCursorDrawableRes)
            };
            // SRC_IN keeps each copy's shape and alpha but paints it entirely in the given color.
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
            // the private fields may be missing; the cursor keeps its default color
        }
    }
}
