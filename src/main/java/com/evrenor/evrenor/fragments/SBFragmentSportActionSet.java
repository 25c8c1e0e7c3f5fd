/*
 * Shows the sets of one exercise in a RecyclerView, with a goal line above it, and passes user
 * actions on to one outside listener. onCreateView must run first, because it finds the list, the
 * goal text and the info button that doInitValues and doScrollToBottom use. The adapter reports
 * copy, add, item and delete clicks through this class's own listener methods, which pass them on
 * unchanged; the info button calls the listener directly. Every relay checks the listener for
 * null, so clicks made before setOnSBFragmentSportActionSetListener is called are dropped.
 */
package com.evrenor.evrenor.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterSets;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBSportWorkoutSet;

/**
 * A simple {@link Fragment} subclass.
 */
public class SBFragmentSportActionSet extends Fragment implements SBRecycleViewAdapterSets.OnSBRecycleViewAdapterSetsListener{
    /**
     * Receiver for the actions this fragment relays; the add-set and info events carry no data,
     * and the others carry the set and its index as the adapter reports them.
     */
    public interface OnSBFragmentSportActionSetListener{
        void OnCopyClick(SBSportWorkoutSet workoutSet, int index);
        void onAddSetClick();
        void OnItemClick(SBSportWorkoutSet workoutSet, int index);
        void OnDeleteClick(SBSportWorkoutSet workoutSet, int index);
        void onInfoClick();
    }


    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    ImageButton mImageButtonInformation;
    TextView mTextViewGoal;

    /**
     * Held only as a field, not in the arguments, so an instance made by the no-argument
     * constructor has no listener until the setter is called.
     */
    private OnSBFragmentSportActionSetListener mOnSBFragmentSportActionSetListener;

    public SBFragmentSportActionSet() {
        // Required empty public constructor
    }

    public void setOnSBFragmentSportActionSetListener(OnSBFragmentSportActionSetListener sbFragmentSportActionSetListener){
        mOnSBFragmentSportActionSetListener = sbFragmentSportActionSetListener;
    }

    /**
     * Creates the fragment with no arguments; data arrives later through doInitValues, and the
     * listener through its setter.
     */
    public static SBFragmentSportActionSet newInstance(){
        SBFragmentSportActionSet pageFragment = new SBFragmentSportActionSet();

        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sport_actions, null);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // use a linear layout manager
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // default animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // get information button and set its click event
        mImageButtonInformation = (ImageButton) view.findViewById(R.id.imageButtonInformation);
        mImageButtonInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSBFragmentSportActionSetListener != null) {
                    mOnSBFragmentSportActionSetListener.onInfoClick();
                }
            }
        });

        //set circle background (ripple behaviour) for information button
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 a selector background plus a separate image give the pressed look; from
            // API 21 the ripple drawable alone is used and no image is set.
            mImageButtonInformation.setBackgroundResource(R.drawable.selector_circle_button_information);
            mImageButtonInformation.setImageResource(R.drawable.shape_i);
        } else {
            mImageButtonInformation.setBackgroundResource(R.drawable.ripple_circle_button_information_white);
        }

        mTextViewGoal = (TextView) view.findViewById(R.id.textViewGoal);

        return view;
    }

    /**
     * Fills the goal line and the list from sportExerciseHolder, passing workout_type to the
     * adapter unchanged. It calls getResources, so the fragment must be attached, and it uses
     * views found in onCreateView.
     */
    public void doInitValues(SBSportExerciseHolder sportExerciseHolder, boolean update, boolean scrollToBottom, int workout_type){
        String   name_reps = getResources().getString(R.string.activity_sport_action_set_repl);
        String   name_by = getResources().getString(R.string.activity_sport_action_set_by);
        String   name_sets = getResources().getString(R.string.activity_sport_action_set_sets);

        // A null goal hides the line. Otherwise the line is shown even when its text stays empty,
        // for example when sets_num is 0 and there is no repeat range.
        if (sportExerciseHolder.goal != null) {
            String strGoal = "";
            // The full form needs both repeat bounds above zero. For example, sets_num 3,
            // repeat_min 8 and repeat_max 12 give 3 <sets> <by> 8 - 12 <reps>, built from the
            // three resource strings. With only sets_num above zero the text is 3 <sets>.
            if (sportExerciseHolder.goal.repeat_min > 0 && sportExerciseHolder.goal.repeat_max > 0) {
                strGoal = String.format("%d %s %s %d - %d %s", sportExerciseHolder.goal.sets_num, name_sets, name_by, sportExerciseHolder.goal.repeat_min, sportExerciseHolder.goal.repeat_max, name_reps);
            } else {
                if (sportExerciseHolder.goal.sets_num > 0) {
                    strGoal = String.format("%d %s", sportExerciseHolder.goal.sets_num, name_sets);
                }
            }

            mTextViewGoal.setText(strGoal);
            mTextViewGoal.setVisibility(View.VISIBLE);
        } else {
            mTextViewGoal.setVisibility(View.GONE);
        }

        // An existing adapter is reloaded in place and keeps its listener, and scrollToBottom is
        // ignored on this path. If update is false, or no adapter exists yet, a new adapter is
        // built and wired to this fragment, and only then is the optional scroll done.
        if (update && mRecyclerView.getAdapter() != null) {
            SBRecycleViewAdapterSets adapter = (SBRecycleViewAdapterSets) mRecyclerView.getAdapter();
            adapter.doReloadDataForAdapter(sportExerciseHolder, workout_type);
        } else {
            SBRecycleViewAdapterSets adapter = new SBRecycleViewAdapterSets(getActivity(), sportExerciseHolder, workout_type);
            adapter.setOnArticleItemClickListener(this);
            mRecyclerView.setAdapter(adapter);
            if (scrollToBottom) {
                doScrollToBottom();
            }
        }
    }

    @Override
    public void OnCopyClick(SBSportWorkoutSet workoutSet, int index) {
        if (mOnSBFragmentSportActionSetListener != null){
            mOnSBFragmentSportActionSetListener.OnCopyClick(workoutSet, index);
        }
    }

    @Override
    public void OnAddSetClick() {
        if (mOnSBFragmentSportActionSetListener != null){
            mOnSBFragmentSportActionSetListener.onAddSetClick();
        }
    }

    @Override
    public void OnItemClick(SBSportWorkoutSet workoutSet, int index) {
        if (mOnSBFragmentSportActionSetListener != null){
            mOnSBFragmentSportActionSetListener.OnItemClick(workoutSet, index);
        }
    }

    @Override
    public void OnDeleteClick(SBSportWorkoutSet workoutSet, int index) {
        if (mOnSBFragmentSportActionSetListener != null){
            mOnSBFragmentSportActionSetListener.OnDeleteClick(workoutSet, index);
        }
    }

    /**
     * Scrolls to the last row; for example, 4 items give position 3. It needs an adapter, which
     * doInitValues installs before it calls this method.
     */
    public void doScrollToBottom() {
        mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
    }

}
