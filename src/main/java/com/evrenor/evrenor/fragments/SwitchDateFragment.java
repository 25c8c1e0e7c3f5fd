/*
 * Shows one date between previous and next buttons and reports each change to the hosting
 * activity. It has two modes. When setDatesAndIndex has supplied an array, the buttons step
 * through its entries and stop at either end; without one, they move mCurrentCalendar a day at a
 * time, forward only as far as the SBDateUtils checks allow. The start date comes from the
 * arguments in onCreate or from setCurrentDate, and one of them must run before a click in day
 * mode. The activity becomes the listener in onAttach and is dropped in onDetach.
 */
package com.evrenor.evrenor.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.utils.SBDateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SwitchDateFragment.OnSwitchDateFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SwitchDateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SwitchDateFragment extends Fragment implements View.OnClickListener {
    public interface OnSwitchDateFragmentInteractionListener {
        void onSwitchDateFragmentCalendarChanged(Calendar calendar);
    }

    /**
     * Key under which newInstance stores the start date in the arguments bundle that onCreate
     * reads back.
     */
    private static final String ARG_INITIAL_CALENDAR = "ARG_INITIAL_CALENDAR";

    private OnSwitchDateFragmentInteractionListener mListener;

    private ImageButton mPrevDayImageButton;
    private TextView mCurrentDayTextView;
    private ImageButton mNextDayImageButton;

    private Calendar mCurrentCalendar;
    /**
     * Read only by the next button in day mode; false unless the setter changes it.
     */
    private boolean mAllowOpenTomorrow;
    /**
     * Fixed list of dates to choose from. When it is non-null and non-empty it replaces day-by-day
     * stepping, and mCalendarsIndex points at the entry on screen.
     */
    private Calendar[] mCalendars;
    private int mCalendarsIndex;

    public SwitchDateFragment() {
        // Required empty public constructor
    }

    public static SwitchDateFragment newInstance(Calendar currentCalendar) {
        SwitchDateFragment fragment = new SwitchDateFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INITIAL_CALENDAR, currentCalendar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentCalendar = (Calendar) getArguments().getSerializable(ARG_INITIAL_CALENDAR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_date, container, false);

        mPrevDayImageButton = (ImageButton) view.findViewById(R.id.prevDayImageButton);
        mPrevDayImageButton.setOnClickListener(this);
        mPrevDayImageButton.setBackgroundResource(R.drawable.selector_menu_selector_blue);
        mCurrentDayTextView = (TextView) view.findViewById(R.id.currentDayTextView);
        mNextDayImageButton = (ImageButton) view.findViewById(R.id.nextDayImageButton);
        mNextDayImageButton.setOnClickListener(this);
        mNextDayImageButton.setBackgroundResource(R.drawable.selector_menu_selector_blue);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener; otherwise attaching fails with a
        // ClassCastException that names the activity.
        try {
            mListener = (OnSwitchDateFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        boolean isDateChanged = false;
        if (v == mPrevDayImageButton) {
            // click by previous date
            if (mCalendars != null && mCalendars.length > 0) {
                // At index 0 the previous button does nothing and the listener is not called.
                if (mCalendarsIndex > 0) {
                    mCalendarsIndex--;
                    mCurrentCalendar = mCalendars[mCalendarsIndex];
                    isDateChanged = true;
                }
            } else {
                // Calendar.add changes the object in place, so the Calendar given to
                // setCurrentDate is the very object moved back; the field is not replaced by a
                // copy.
                mCurrentCalendar.add(Calendar.DAY_OF_MONTH, -1);
                isDateChanged = true;
            }
        } else {
            // click by next date
            if (v == mNextDayImageButton) {

                if (mCalendars != null && mCalendars.length > 0) {
                    if (mCalendarsIndex < mCalendars.length - 1) {
                        mCalendarsIndex++;
                        // Clamped to the last entry. At the last entry "next" does nothing, and
                        // the listener is not called.
                        if (mCalendarsIndex >= mCalendars.length) {
                            mCalendarsIndex = mCalendars.length - 1;
                        }
                        mCurrentCalendar = mCalendars[mCalendarsIndex];
                        isDateChanged = true;
                    }
                } else {
                    // A new GregorianCalendar holds the current moment and serves as now in the
                    // comparison below.
                    Calendar currentDateCalendar = new GregorianCalendar();
                    boolean needToOpenNextDay = false;
                    // Day mode moves forward when isCalendarDateIsSameOrAfter returns false for
                    // the shown date against now. When it returns true, a step happens only if
                    // mAllowOpenTomorrow is set and isTodayCalendar is true for the shown date.
                    // With the flag off, next does nothing once the check returns true.
                    if (!SBDateUtils.isCalendarDateIsSameOrAfter(mCurrentCalendar, currentDateCalendar)) {
                        needToOpenNextDay = true;
                    } else if (mAllowOpenTomorrow) {
                        needToOpenNextDay = SBDateUtils.isTodayCalendar(mCurrentCalendar);
                    }
                    if (needToOpenNextDay) {
                        mCurrentCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        isDateChanged = true;
                    }
                }
            }
        }

        // The text is updated before the listener runs. mListener is not null-checked here, so
        // clicks are expected only while the fragment is attached.
        if (isDateChanged) {
            outputCurrentDate();
            mListener.onSwitchDateFragmentCalendarChanged(mCurrentCalendar);
        }

    }

    /**
     * The today prefix ends with a comma, giving <today>, <date>; for other days the first part is
     * empty, so the text starts with a space.
     */
    private void outputCurrentDate() {
        mCurrentDayTextView.setText(String.format("%s %s",
                SBDateUtils.isTodayCalendar(mCurrentCalendar) ? String.format("%s,", getString(R.string.fragment_switch_date_today)) : "",
                SBDateUtils.calendarToDateStringWithMonthName(mCurrentCalendar)));
    }

    /**
     * Stores the given object itself, not a copy, and redraws the text, which needs the views from
     * onCreateView.
     */
    public void setCurrentDate(Calendar calendar) {
        mCurrentCalendar = calendar;
        outputCurrentDate();
    }

    public void setDatesAndIndex(Calendar[] calendars, int index) {
        mCalendars = calendars;
        if (calendars != null && calendars.length > 0) {
            // An out-of-range index selects the last entry: with 5 dates, -1 or 7 gives 4, while 2
            // stays 2.
            mCalendarsIndex = (index < 0 || index >= calendars.length) ? calendars.length - 1 : index;
            setCurrentDate(mCalendars[mCalendarsIndex]);
        } else {
            // A null or empty array switches the fragment back to free day-by-day mode.
            mCalendarsIndex = 0;
        }
    }

    public void setAllowOpenTomorrow(boolean allowOpenTomorrow) {
        mAllowOpenTomorrow = allowOpenTomorrow;
    }
    public boolean getAllowOpenTomorrow() {
        return mAllowOpenTomorrow;
    }
}
