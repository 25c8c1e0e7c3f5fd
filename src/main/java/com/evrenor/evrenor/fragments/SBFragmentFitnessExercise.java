/*
 * Shows one fitness exercise: two thumbnail images, a description, a goal line and up to five
 * instruction steps. onCreateView inflates the layout, blanks every field and makes both images
 * clickable. doInitValues fills the fields later from an SBSportExercise, so it must run after
 * onCreateView. It also keeps the exercise in mSportExercise. A tap on either image opens an
 * AlertDialog, which loads that image's full-size URL from the stored exercise and scales it to
 * fit once the bitmap arrives.
 */
package com.evrenor.evrenor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBSportExercise;
import com.evrenor.evrenor.utils.SBSizeUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class SBFragmentFitnessExercise extends Fragment   implements View.OnClickListener{

    /**
     * The two image slots. doInitValues fills them from images[0] and images[1], and onClick maps
     * a tap on them to index 0 or 1.
     */
    SBImageView mivImageOne;
    SBImageView mivImageTwo;
    TextView mtvExerciseDescription;
    TextView mtvExerciseStep1;
    TextView mtvExerciseStep2;
    TextView mtvExerciseStep3;
    TextView mtvExerciseStep4;
    TextView mtvExerciseStep5;
    TextView mtvExerciseInstructions;
    TextView mtvViewGoal;

    /**
     * The exercise last passed to doInitValues, or null if there has been none. onClick reads its
     * images array to pick the full-size URL.
     */
    SBSportExercise mSportExercise;

    ProgressDialog mProgressDialog;

    public void setOnSBImageViewListener(OnSBFragmentFitnessExerciseListener listener) {
        mOnSBFragmentFitnessExerciseListener = listener;
    }

    private OnSBFragmentFitnessExerciseListener mOnSBFragmentFitnessExerciseListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment SBFragmentFitnessExercise.
     */
    public static SBFragmentFitnessExercise newInstance() {
        SBFragmentFitnessExercise pageFragment = new SBFragmentFitnessExercise();

        return pageFragment;
    }

    public SBFragmentFitnessExercise() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fitness_exercise, null);
        mivImageOne = (SBImageView)view.findViewById(R.id.ivImageOne);
        mivImageTwo = (SBImageView)view.findViewById(R.id.ivImageTwo);
        mtvExerciseDescription = (TextView)view.findViewById(R.id.tvExerciseDescription);
        mtvExerciseStep1 = (TextView)view.findViewById(R.id.tvExerciseStep1);
        mtvExerciseStep2 = (TextView)view.findViewById(R.id.tvExerciseStep2);
        mtvExerciseStep3 = (TextView)view.findViewById(R.id.tvExerciseStep3);
        mtvExerciseStep4 = (TextView)view.findViewById(R.id.tvExerciseStep4);
        mtvExerciseStep5 = (TextView)view.findViewById(R.id.tvExerciseStep5);
        mtvViewGoal = (TextView)view.findViewById(R.id.textViewGoal);
        mtvExerciseInstructions = (TextView)view.findViewById(R.id.tvExerciseInstructions);

        // Clears every text field and hides the instructions header, so the layout's own text
        // stays hidden until doInitValues supplies data.
        mtvExerciseDescription.setText("");
        mtvExerciseStep1.setText("");
        mtvExerciseStep2.setText("");
        mtvExerciseStep3.setText("");
        mtvExerciseStep4.setText("");
        mtvExerciseStep5.setText("");
        mtvExerciseInstructions.setVisibility(View.GONE);
        mtvViewGoal.setText("");
        mivImageOne.clearImage();
        // Both images route taps to onClick, which tells them apart by view id.
        mivImageOne.setOnClickListener(this);


        mivImageTwo.clearImage();
        mivImageTwo.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any other view id. The range check below then skips loading, and the dialog
        // opens with an empty image.
        int singleImage = -1;
        switch(v.getId()){
            case R.id.ivImageOne:
                singleImage = 0;
                break;
            case R.id.ivImageTwo:
                singleImage = 1;
                break;
            default:
                break;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.fitness_exercise_dialog,
                (ViewGroup) getActivity().findViewById(R.id.root_dialog));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //show the full-size image in the dialog

        final SBImageView ivDialog = (SBImageView) layout.findViewById(R.id.ivDialog);

        // Skips loading unless an exercise is set, it has images and the index lies inside the
        // array. For example, tapping the second image when the exercise has one image gives index
        // 1 against length 1, so nothing loads. The chosen url must be non-null, since isEmpty is
        // called on it.
        if(mSportExercise != null && mSportExercise.images != null
                && singleImage >= 0 && singleImage < mSportExercise.images.length){
            if(mSportExercise.images[singleImage] != null) {
                if (!mSportExercise.images[singleImage].url.isEmpty()) {
                    ivDialog.setOnSBImageViewListener(new SBImageView.OnSBImageViewListener() {
                        @Override
                        public void onSBImageViewImageLoaded(Bitmap b, int position) {
                            // The scale is set only once the bitmap has loaded, so the whole image
                            // fits inside the dialog view.
                            ivDialog.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    });
                    ivDialog.setImageFromUrl(mSportExercise.images[singleImage].url);
                }
            }
        }


        builder.setView(layout);
        // The dialog is shown in every case, including when no URL was loaded.
        builder.show();
    }

    /**
     * Writes to views found in onCreateView and calls getActivity and getResources, so the
     * fragment must be attached and its view created first. A null exercise is stored, but the
     * views are left as they are.
     */
    public void doInitValues(SBSportExercise sbSportExercise, String strGoal){
        mSportExercise = sbSportExercise;
        if(sbSportExercise != null){
            if(sbSportExercise.exercise_name != null) {
                // The goal is shown only when the exercise has a name. Otherwise the field keeps
                // its current text.
                mtvViewGoal.setText(strGoal);
            }

            //Get screen dimens for sizing Imageviews
            Point p = SBSizeUtils.getScreenSize(getActivity());
            // Each square image gets half the screen width minus the outer margin and the margin
            // next to the other image. For example, a width of 1080 px with margins of 16 px and 8
            // px gives 540 - 16 - 8 = 516 px. p.x/2 is integer division, so an odd width rounds
            // down first.
            int size_image = (int)((p.x/2 - getResources().getDimension(R.dimen.fitness_exersize_image_margin)
                    - getResources().getDimension(R.dimen.fitness_exersize_image_margin_abjacent))) ;
            if(sbSportExercise.images != null) {
                if (sbSportExercise.images.length > 0) {
                    LinearLayout.LayoutParams layoutParamsImageView = new LinearLayout.LayoutParams(size_image, size_image);
                    // The first image has the outer margin on its left and the adjacent margin on
                    // its right. The second image mirrors this, and the two adjacent margins
                    // together form the gap between them.
                    layoutParamsImageView.setMargins(
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin)),
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin)),
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin_abjacent)),
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin)));
                    mivImageOne.setLayoutParams(layoutParamsImageView);
                    // The grid shows the thumb URL, while the tap dialog loads the full url of the
                    // same entry.
                    mivImageOne.setImageFromUrl(sbSportExercise.images[0].thumb);
                }
            }

            if(sbSportExercise.images != null) {
                // Only the first two entries are displayed. Any further images are ignored here.
                if (sbSportExercise.images.length > 1) {
                    LinearLayout.LayoutParams layoutParamsImageView = new LinearLayout.LayoutParams(size_image, size_image);
                    layoutParamsImageView.setMargins(
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin_abjacent)),
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin)),
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin)),
                            (int)(getResources().getDimension(R.dimen.fitness_exersize_image_margin)));
                    mivImageTwo.setLayoutParams(layoutParamsImageView);
                    mivImageTwo.setImageFromUrl(sbSportExercise.images[1].thumb);
                }
            }

            // Set without a null check, unlike the goal, which depends on exercise_name.
            mtvExerciseDescription.setText(sbSportExercise.exercise_description);

            // step1 through step5 must be non-null, since isEmpty is called on each. Each step is
            // handled on its own: an empty step is hidden, and any non-empty step shows both
            // itself and the shared instructions header.
            if (sbSportExercise.step1.isEmpty()) {
                mtvExerciseStep1.setVisibility(View.GONE);
            } else {
                mtvExerciseInstructions.setVisibility(View.VISIBLE);
                mtvExerciseStep1.setVisibility(View.VISIBLE);
                mtvExerciseStep1.setText(sbSportExercise.step1);
            }

            if (sbSportExercise.step2.isEmpty()) {
                mtvExerciseStep2.setVisibility(View.GONE);
            } else {
                mtvExerciseInstructions.setVisibility(View.VISIBLE);
                mtvExerciseStep2.setVisibility(View.VISIBLE);
                mtvExerciseStep2.setText(sbSportExercise.step2);
            }

            if (sbSportExercise.step3.isEmpty()) {
                mtvExerciseStep3.setVisibility(View.GONE);
            } else {
                mtvExerciseInstructions.setVisibility(View.VISIBLE);
                mtvExerciseStep3.setVisibility(View.VISIBLE);
                mtvExerciseStep3.setText(sbSportExercise.step3);
            }

            if (sbSportExercise.step4.isEmpty()) {
                mtvExerciseStep4.setVisibility(View.GONE);
            } else {
                mtvExerciseInstructions.setVisibility(View.VISIBLE);
                mtvExerciseStep4.setVisibility(View.VISIBLE);
                mtvExerciseStep4.setText(sbSportExercise.step4);
            }

            if (sbSportExercise.step5.isEmpty()) {
                mtvExerciseStep5.setVisibility(View.GONE);
            } else {
                mtvExerciseInstructions.setVisibility(View.VISIBLE);
                mtvExerciseStep5.setVisibility(View.VISIBLE);
                mtvExerciseStep5.setText(sbSportExercise.step5);
            }

        }
    }

    /**
     * Listener for interactions with this fragment.
     */
    public interface OnSBFragmentFitnessExerciseListener {
        void onSBFragmentFitnessExercise();
    }
}
