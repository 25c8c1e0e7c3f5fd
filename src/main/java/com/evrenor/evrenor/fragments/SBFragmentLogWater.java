/*
 * Lets the user pick a water amount on a seek bar in 10 ml steps, and lights up to five glass
 * images as the amount grows. The button posts the new daily total, the picked amount plus
 * mWater.value, through AsyncTaskLoadWaterFragmentPost while a cancellable progress dialog is
 * shown. When the post finishes, the total is reloaded for the same date and the picker is reset.
 * doInitValues(SBWater) must be called after onCreateView and before the button is pressed, since
 * it sets mWater, which the click handler and the finish callback read.
 */
package com.evrenor.evrenor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadWaterFragmentPost;
import com.evrenor.evrenor.models.SBWater;
import com.evrenor.evrenor.models.SBWaterFragment;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class SBFragmentLogWater extends Fragment {
    SeekBar mSeekBar;
    TextView mTextViewValue;
    TextView mTextViewTotal;

    Button mButton;

    /**
     * Five glasses, each standing for 20 progress steps (200 ml).
     */
    ImageView mImageViewGlass1;
    ImageView mImageViewGlass2;
    ImageView mImageViewGlass3;
    ImageView mImageViewGlass4;
    ImageView mImageViewGlass5;

    /**
     * Non-null while a post is running; it is created only when null, so repeated taps do not
     * stack dialogs, and it is cleared when the task finishes.
     */
    ProgressDialog mProgressDialog;

    /**
     * Set by doInitValues(SBWater); holds the amount already logged and the dashboard_date used
     * for posting and reloading.
     */
    SBWater mWater;

    public static SBFragmentLogWater newInstance() {
        SBFragmentLogWater pageFragment = new SBFragmentLogWater();
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Example: progress 25 shows "250" followed by the unit string.
     */
    private void setCurrentMlCaption() {
        mTextViewValue.setText(Integer.toString(getWaterMl())+" "+getResources().getString(R.string.fragment_log_water_total_ml));
    }

    /**
     * One progress step is 10 ml, so progress 37 gives 370 ml.
     */
    private int getWaterMl() {
        return mSeekBar.getProgress()*10;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_water, null);

        mImageViewGlass1 = (ImageView) view.findViewById(R.id.imageViewGlass1);
        mImageViewGlass2 = (ImageView) view.findViewById(R.id.imageViewGlass2);
        mImageViewGlass3 = (ImageView) view.findViewById(R.id.imageViewGlass3);
        mImageViewGlass4 = (ImageView) view.findViewById(R.id.imageViewGlass4);
        mImageViewGlass5 = (ImageView) view.findViewById(R.id.imageViewGlass5);

        mButton = (Button) view.findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SBWaterFragment waterFragment  = new SBWaterFragment();

                // Sends the new total rather than the increment; for example, 300 ml picked with
                // 1200 ml already logged posts 1500.
                waterFragment.amount = getWaterMl()+mWater.value;
                waterFragment.water_date = mWater.dashboard_date;

                final AsyncTaskLoadWaterFragmentPost asyncTaskLoadWaterFragmentPost = new AsyncTaskLoadWaterFragmentPost(getActivity(), waterFragment);
                // The dialog's cancel button calls doCancelTask on this post.
                if(mProgressDialog == null){
                    mProgressDialog = SBProgressUtils.newInstanceSpinner(getActivity(),getResources().getString(R.string.dialog_please_wait),
                            getResources().getString(R.string.dialog_data_is_loading), "",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    asyncTaskLoadWaterFragmentPost.doCancelTask();
                                }
                            });
                    mProgressDialog.show();
                }
                // The finish listener is registered before doStartTask, so it is in place when the
                // task completes.
                asyncTaskLoadWaterFragmentPost.setOnTaskFinishedListener(new AsyncTaskLoadWaterFragmentPost.OnTaskWaterFragmentPostFinishedListener() {
                    public void OnTaskWaterFragmentPostFinished(THTTPResult waterPostResult) {
                        // Reloads the stored amount for the same date and shows it through the
                        // SBWaterFragment overload of doInitValues, which leaves mWater unchanged.
                        SBWaterFragment water = new SBWaterFragment(getActivity(), mWater.dashboard_date);

                        doInitValues(water);

                        // Glasses are reset here by hand because the setProgress(0) below is not a
                        // user change and is skipped by the seek bar listener.
                        mImageViewGlass1.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass2.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass3.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass4.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass5.setImageResource(R.drawable.glass_empty);

                        // Must come before setProgress(0), because getWaterMl reads the current
                        // progress and would add 0 afterwards.
                        mWater.value+=getWaterMl();

                        mSeekBar.setProgress(0);
                        setCurrentMlCaption();
                        if(mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                });
                asyncTaskLoadWaterFragmentPost.doStartTask();
            }
        });

        mTextViewValue = (TextView) view.findViewById(R.id.textViewValue);
        mTextViewTotal = (TextView) view.findViewById(R.id.textViewTotal);

        mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the caption and glasses; programmatic changes such as the
                // reset after posting are ignored.
                if(fromUser){
                    setCurrentMlCaption();
                    // Each 20 steps fills one more glass, so progress 65 fills three glasses and
                    // 100 or more fills all five.
                    if(progress>=100){
                        mImageViewGlass1.setImageResource(R.drawable.glass_full);
                        mImageViewGlass2.setImageResource(R.drawable.glass_full);
                        mImageViewGlass3.setImageResource(R.drawable.glass_full);
                        mImageViewGlass4.setImageResource(R.drawable.glass_full);
                        mImageViewGlass5.setImageResource(R.drawable.glass_full);
                    } else if(progress>=80 && progress < 100){
                        mImageViewGlass1.setImageResource(R.drawable.glass_full);
                        mImageViewGlass2.setImageResource(R.drawable.glass_full);
                        mImageViewGlass3.setImageResource(R.drawable.glass_full);
                        mImageViewGlass4.setImageResource(R.drawable.glass_full);
                        mImageViewGlass5.setImageResource(R.drawable.glass_empty);
                    } else if(progress>=60 && progress < 80){
                        mImageViewGlass1.setImageResource(R.drawable.glass_full);
                        mImageViewGlass2.setImageResource(R.drawable.glass_full);
                        mImageViewGlass3.setImageResource(R.drawable.glass_full);
                        mImageViewGlass4.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass5.setImageResource(R.drawable.glass_empty);
                    } else if(progress>=40 && progress < 60){
                        mImageViewGlass1.setImageResource(R.drawable.glass_full);
                        mImageViewGlass2.setImageResource(R.drawable.glass_full);
                        mImageViewGlass3.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass4.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass5.setImageResource(R.drawable.glass_empty);
                    } else if(progress>=20 && progress < 40){
                        mImageViewGlass1.setImageResource(R.drawable.glass_full);
                        mImageViewGlass2.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass3.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass4.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass5.setImageResource(R.drawable.glass_empty);
                    } else {
                        // Below 20 steps (under 200 ml) all glasses are empty.
                        mImageViewGlass1.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass2.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass3.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass4.setImageResource(R.drawable.glass_empty);
                        mImageViewGlass5.setImageResource(R.drawable.glass_empty);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sets the caption from the seek bar's starting progress, since the listener reacts only
        // to user changes.
        setCurrentMlCaption();

        return view;
    }

    /**
     * Stores the day's record for later posts and shows its logged amount as the total.
     */
    public void doInitValues(SBWater water) {
        mWater = water;
        mTextViewTotal.setText(Integer.toString(water.value));
    }

    public void doInitValues(SBWaterFragment water) {
         // The amount is truncated to an int for display.
         mTextViewTotal.setText(Integer.toString((int)water.amount));
    }

}
