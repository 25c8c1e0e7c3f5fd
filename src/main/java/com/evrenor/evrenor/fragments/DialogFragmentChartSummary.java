/*
 * Shows a one-day tracker summary in a dialog, for one of four chart types. newInstance packs the
 * summary and chart type into the fragment arguments, and onCreate reads them back. onCreateView
 * then formats the date and fills exactly one of four summary views, hiding the other three. The
 * host activity must implement OnFragmentInteractionListener: onAttach takes the host as the
 * listener, and both dismissing and cancelling the dialog report back through
 * onSummaryDialogClosed.
 */
package com.evrenor.evrenor.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.TrackerActivity;
import com.evrenor.evrenor.customViews.TrackerCaloriesSummaryView;
import com.evrenor.evrenor.customViews.TrackerDistanceSummaryView;
import com.evrenor.evrenor.customViews.TrackerSleepSummaryView;
import com.evrenor.evrenor.customViews.TrackerStepsSummaryView;
import com.evrenor.evrenor.models.SBTrackerStatisticsDate;
import com.evrenor.evrenor.utils.SBDateUtils;

/**
 * Use the {@link DialogFragmentChartSummary#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class DialogFragmentChartSummary extends DialogFragment {

    /**
     * Bundle keys under which newInstance stores the summary and the chart type, so both survive
     * re-creation of the fragment and onCreate can read them back.
     */
    private static final String TRACKER_STATISTICS_PARAM = "TRACKER_STATISTICS_PARAM";
    private static final String CHART_TYPE_PARAM = "CHART_TYPE_PARAM";

    /**
     * Both are read from the arguments in onCreate and used without checks in onCreateView, so the
     * fragment needs the arguments that newInstance sets.
     */
    private SBTrackerStatisticsDate mStatisticsItem;
    private TrackerActivity.ChartType mChartType;

    private OnFragmentInteractionListener mListener;

    private TextView mDateTextView;
    private TrackerCaloriesSummaryView mCaloriesSummaryView;
    private TrackerSleepSummaryView mSleepSummaryView;
    private TrackerDistanceSummaryView mDistanceSummaryView;
    private TrackerStepsSummaryView mStepsSummaryView;

    /**
     * The chart type is stored by its enum name, not the enum itself, and the summary goes in with
     * putSerializable, so SBTrackerStatisticsDate has to be Serializable.
     */
    public static DialogFragmentChartSummary newInstance(OnFragmentInteractionListener listener, SBTrackerStatisticsDate summary, TrackerActivity.ChartType chartType) {
        DialogFragmentChartSummary fragment = new DialogFragmentChartSummary();

        // Keep the listener on the fragment until it is attached to its context
        fragment.mListener = listener;

        Bundle args = new Bundle();
        args.putSerializable(TRACKER_STATISTICS_PARAM, summary);
        args.putString(CHART_TYPE_PARAM, chartType.name());
        fragment.setArguments(args);
        return fragment;
    }

    public DialogFragmentChartSummary() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStatisticsItem = (SBTrackerStatisticsDate) getArguments().getSerializable(TRACKER_STATISTICS_PARAM);
            // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, so
            // the stored name must still match a ChartType constant.
            mChartType = TrackerActivity.ChartType.valueOf(getArguments().getString(CHART_TYPE_PARAM));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_fragment_chart_summary, container, false);

        mDateTextView = (TextView)v.findViewById(R.id.dateTextView);
        mDateTextView.setText(SBDateUtils.calendarToDateStringTrackerSummary(mStatisticsItem.getDateAsCalendar()));

        mCaloriesSummaryView = (TrackerCaloriesSummaryView) v.findViewById(R.id.caloriesSummaryView);
        mSleepSummaryView = (TrackerSleepSummaryView) v.findViewById(R.id.sleepSummaryView);
        mDistanceSummaryView = (TrackerDistanceSummaryView) v.findViewById(R.id.distanceSummaryView);
        mStepsSummaryView = (TrackerStepsSummaryView) v.findViewById(R.id.stepsSummaryView);

        // Each branch makes its own view visible and sets the other three to GONE, so the result
        // does not depend on the layout's default visibility.
        switch (mChartType) {
            case CALORIES:
                // Calories is the only view that gets both values and both rise flags. Every value
                // here is cast to int before it is passed on.
                mCaloriesSummaryView.initWithData(true, mStatisticsItem.isValue1Rise, (int)mStatisticsItem.value1, mStatisticsItem.isValue2Rise, (int)mStatisticsItem.value2);
                mCaloriesSummaryView.setVisibility(View.VISIBLE);
                mSleepSummaryView.setVisibility(View.GONE);
                mDistanceSummaryView.setVisibility(View.GONE);
                mStepsSummaryView.setVisibility(View.GONE);

                break;
            case SLEEP:
                // Sleep is the only case that passes value1 without the int cast.
                mSleepSummaryView.initWithData(true, mStatisticsItem.isValue1Rise, mStatisticsItem.value1);
                mSleepSummaryView.setVisibility(View.VISIBLE);
                mCaloriesSummaryView.setVisibility(View.GONE);
                mDistanceSummaryView.setVisibility(View.GONE);
                mStepsSummaryView.setVisibility(View.GONE);

                break;
            case DISTANCE:
                mDistanceSummaryView.initWithData(true, mStatisticsItem.isValue1Rise, (int)mStatisticsItem.value1);
                mDistanceSummaryView.setVisibility(View.VISIBLE);
                mCaloriesSummaryView.setVisibility(View.GONE);
                mSleepSummaryView.setVisibility(View.GONE);
                mStepsSummaryView.setVisibility(View.GONE);

                break;
            case STEPS:
                mStepsSummaryView.initWithData(true, mStatisticsItem.isValue1Rise, (int)mStatisticsItem.value1);
                mStepsSummaryView.setVisibility(View.VISIBLE);
                mCaloriesSummaryView.setVisibility(View.GONE);
                mSleepSummaryView.setVisibility(View.GONE);
                mDistanceSummaryView.setVisibility(View.GONE);

                break;
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any listener that newInstance stored with the host context. A host that does
        // not implement the interface makes attaching fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mListener.onSummaryDialogClosed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The platform Dialog.cancel also dismisses the dialog, so after this call onDismiss runs
        // and notifies the listener a second time.
        mListener.onSummaryDialogClosed();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, so they are notified when the summary dialog is closed.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from both onDismiss and onCancel.
         */
        void onSummaryDialogClosed();
    }

}
