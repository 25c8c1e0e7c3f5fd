/*
 * Shows the sport part of a log screen in one of two modes, chosen by doLoadDashboardData from the
 * dashboard it receives. With more than one workout entry, three fixed tiles (warming, gym,
 * cardio) show minute values and the Start button opens SportDiaryActivity. Otherwise
 * setLook(false) loads the sport search entries for the current time into a spinner, and each
 * selection runs doLoadTime to total that entry's sets into an hh:mm:ss timer. Start then passes
 * the chosen entry's id to the registered listener through doStartLogFree. onCreateView must run
 * before setLook or doLoadDashboardData, because both use the view fields it fills.
 */
package com.evrenor.evrenor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.SportDiaryActivity;
import com.evrenor.evrenor.customViews.SBSportActivity;
import com.evrenor.evrenor.models.SBDashboard;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.SBSportSearch;
import com.evrenor.evrenor.models.SBWorkout;

import org.json.JSONException;
import org.json.JSONObject;

public class SBFragmentLogSport extends Fragment {
    /**
     * Callback set by the host through setOnSBFragmentLogSportListener; doStartLogFree calls
     * OnFreeSportActivity with the chosen entry's sportsearch_id.
     */
    public interface OnSBFragmentLogSportListener {
        void OnStartSportActivity();
        void OnAddSportActivity();
        void OnFreeSportActivity(int sportSearchId);
    }

    /**
     * May be null; doStartLogFree checks it before every call.
     */
    private OnSBFragmentLogSportListener mSBFragmentLogSportListener;

    public void setOnSBFragmentLogSportListener(OnSBFragmentLogSportListener listener) {
        mSBFragmentLogSportListener = listener;
    }

    private static final int WARMING_ID = 16;
    private static final int GYM_ID = 29;
    private static final int CARDIO_ID = 42;

    SBSportActivity mSportActivityWarming;
    SBSportActivity mSportActivityGym;
    SBSportActivity mSportActivityCardio;

    /**
     * Filled by setLook(false) in the same order as the spinner items, so a spinner position is
     * also an index into this array.
     */
    SBSportSearch[] mSportFreeActivity;
    /**
     * The entry picked in the spinner; null when no entries were loaded, which makes
     * doStartLogFree do nothing.
     */
    SBSportSearch mActiveFreeActivity;

    /**
     * Spinner position kept between setLook(false) calls so the last choice is selected again when
     * the list is rebuilt.
     */
    int mSelectedActivity = 0;

    LinearLayout mLinearLayoutTimer;
    Button mButtonStart;
    Button mButtonStartActivity;
    Button mButtonAddActivity;
    Spinner mSpinnerActivity;
    TextView mTextViewTimer;


    public static SBFragmentLogSport newInstance() {
        SBFragmentLogSport pageFragment = new SBFragmentLogSport();
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the layout's root element are not
        // applied here.
        View view = inflater.inflate(R.layout.fragment_log_sport, null);

        mLinearLayoutTimer = (LinearLayout) view.findViewById(R.id.LinearLayoutTimer);

        mButtonStart = (Button) view.findViewById(R.id.buttonStart);
        mButtonStartActivity = (Button) view.findViewById(R.id.buttonStartActivity);
        mButtonAddActivity = (Button) view.findViewById(R.id.buttonAddActivity);

        mSpinnerActivity = (Spinner) view.findViewById(R.id.SpinnerActivity);

        mTextViewTimer = (TextView) view.findViewById(R.id.textViewTimer);

        mSportActivityWarming = (SBSportActivity) view.findViewById(R.id.SportActivityWarming);
        mSportActivityGym = (SBSportActivity) view.findViewById(R.id.SportActivityGym);
        mSportActivityCardio = (SBSportActivity) view.findViewById(R.id.SportActivityCardio);

        // Every tile starts at 0 minutes until doLoadDashboardData supplies workout times.
        mSportActivityCardio.setActivityImageResource(R.drawable.cardio_icon);
        mSportActivityCardio.setActivityTimeName(R.string.fragment_log_sport_minute);
        mSportActivityCardio.setActivityTitle(R.string.fragment_log_sport_cardio);
        mSportActivityCardio.setActivityTimeValue(0);

        mSportActivityGym.setActivityImageResource(R.drawable.gym_active_icon);
        mSportActivityGym.setActivityTimeName(R.string.fragment_log_sport_minute);
        mSportActivityGym.setActivityTimeValue(0);
        mSportActivityGym.setActivityTitle(R.string.fragment_log_sport_in_the_gym);

        mSportActivityWarming.setActivityImageResource(R.drawable.warming_active_icon);
        mSportActivityWarming.setActivityTimeName(R.string.fragment_log_sport_minute);
        mSportActivityWarming.setActivityTimeValue(0);
        mSportActivityWarming.setActivityTitle(R.string.fragment_log_sport_warming);

        return view;
    }

    /**
     * Does nothing when no listener is set or when the list was empty, since mActiveFreeActivity
     * is then null.
     */
    public void doStartLogFree() {
        if (mSBFragmentLogSportListener != null && mActiveFreeActivity != null) {
            mSBFragmentLogSportListener.OnFreeSportActivity(mActiveFreeActivity.sportsearch_id);
        }
    }

    /**
     * true shows the tiles with the timer hidden and greyed; false shows the timer and spinner and
     * reloads the free activity list on each call.
     */
    public void setLook(boolean isChoose) {
        if (isChoose == true) {
            mLinearLayoutTimer.setVisibility(View.GONE);
            mButtonStart.setVisibility(View.VISIBLE);

            mTextViewTimer.setTextColor(getResources().getColor(R.color.colorDisabled));

            mButtonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SportDiaryActivity.doRunActivity(getActivity());
                }
            });

        } else {
            mLinearLayoutTimer.setVisibility(View.VISIBLE);
            mButtonStart.setVisibility(View.GONE);

            mButtonStartActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doStartLogFree();
                }
            });

            mButtonAddActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SportDiaryActivity.doRunActivity(getActivity());
                }
            });

            // Replaces the listener set in choose mode, so in free mode Start begins the selected
            // activity instead of opening SportDiaryActivity.
            mButtonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doStartLogFree();
                }
            });

            // Milliseconds divided by 1000.0 give the current time in seconds, with a fractional
            // part.
            mSportFreeActivity = SBSportSearch.getSportSearch(getActivity(), System.currentTimeMillis() / 1000.0, true);

            if (mSportFreeActivity != null && mSportFreeActivity.length > 0) {
                mActiveFreeActivity = mSportFreeActivity[0];

                // Names go into a parallel array so adapter item i labels mSportFreeActivity[i].
                String[] arrayForAdapter = new String[mSportFreeActivity.length];
                for (int i = 0; i < mSportFreeActivity.length; i++) {
                    arrayForAdapter[i] = mSportFreeActivity[i].sportsearch_name;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayForAdapter);
                adapter.setDropDownViewResource(R.layout.list_item_activity_choose);
                mSpinnerActivity.setAdapter(adapter);
                // Each selection updates the active entry and recomputes the timer from that
                // entry's logged sets.
                mSpinnerActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition,
                                               long selectedId) {
                        mSelectedActivity = selectedItemPosition;
                        mActiveFreeActivity = mSportFreeActivity[selectedItemPosition];

                        doLoadTime();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Restores the position remembered from an earlier selection.
                mSpinnerActivity.setSelection(mSelectedActivity);

                mButtonStart.setEnabled(true);
                mSpinnerActivity.setEnabled(true);
                mTextViewTimer.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                // With no entries, doStartLogFree has nothing to send; the spinner is disabled and
                // the timer is greyed.
                mActiveFreeActivity = null;
                mTextViewTimer.setTextColor(getResources().getColor(R.color.colorDisabled));
                mButtonStart.setEnabled(true);
                mSpinnerActivity.setEnabled(false);
            }
        }
    }

    /**
     * More than one workout entry selects tile mode; index 0 feeds warming, 1 gym and 2 cardio,
     * and any higher index is ignored. For example, two entries set warming and gym while cardio
     * keeps its previous value. Otherwise free mode is shown and custom_activity is parsed.
     */
    public void doLoadDashboardData(SBDashboard dashboard) {
        if (dashboard.workout != null && dashboard.workout.length > 1) {
            for (int i = 0; i < dashboard.workout.length; i++) {
                SBWorkout workout = dashboard.workout[i];
                if (i == 2) {
                    // cardio
                    mSportActivityCardio.setActivityTimeValue(workout.workout_time);
                } else if (i == 1) {
                    // gym
                    mSportActivityGym.setActivityTimeValue(workout.workout_time);
                } else if (i == 0) {
                    // warming
                    mSportActivityWarming.setActivityTimeValue(workout.workout_time);
                }
            }
            setLook(true);
        } else {
            // setLook(false) runs before parsing, so free mode is shown even when custom_activity
            // is malformed or lacks the "exercise" or "workout" object, which throws JSONException
            // and is printed.
            try {
                setLook(false);

                JSONObject jsonCustomActivity = new JSONObject(dashboard.custom_activity);
                JSONObject jsonCustomExercise = jsonCustomActivity.getJSONObject("exercise");
                JSONObject jsonCustomWorkout = jsonCustomActivity.getJSONObject("workout");

                int exerciseId = jsonCustomExercise.getInt("id");
                // "time" is in minutes and becomes seconds; for example, 2.5 gives 150 s, which is
                // 2 minutes and 30 seconds below.
                double exerciseTime = jsonCustomWorkout.getDouble("time") * 60;

                int timerMinutes = (int) (exerciseTime / 60);
                int timerSeconds = (int) exerciseTime % 60;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first holder whose exercise_id matches the active entry's sportsearch_id and has
     * at least one set, totals its sets into seconds, and shows the total as hh:mm:ss. If none
     * qualifies, the timer shows 00:00:00. mActiveFreeActivity must be non-null, which holds when
     * this is reached from the spinner.
     */
    private void doLoadTime() {
        boolean isFound = false;

        SBSportExerciseHolder[] holders = SBSportExerciseHolder.getSportExerciseHolder(getActivity(), System.currentTimeMillis() / 1000.0, -1);
        for (int i = 0; i < holders.length; i++) {
            SBSportExerciseHolder holder = holders[i];
            if (holder.exercise_id == mActiveFreeActivity.sportsearch_id) {
                // Defaults to 2 (timed sets); the last exercise in holder.exercises whose id
                // matches overrides it.
                int workoutType = 2;
                if (holder.exercises != null) {
                    for (int j = 0; j < holder.exercises.length; j++) {
                        if (holder.exercises[j].exercise_id == holder.exercise_id) {
                            workoutType = holder.exercises[j].workout_type;
                        }
                    }
                }
                if (holder.workout != null && holder.workout.sets != null && holder.workout.sets.length > 0) {
                    double timerSec = 0;
                    for (int j = 0; j < holder.workout.sets.length; j++) {
                        // Any type other than 0 treats a set's value as minutes; type 0 counts
                        // each set as a fixed 90 seconds, so 3 sets give 270 s.
                        if (workoutType != 0) {
                            timerSec += (holder.workout.sets[j].sportworkoutset_value * 60);
                        } else {
                            timerSec += 90;
                        }
                    }
                    // Example: 3725 s gives 3725/3600 = 1 hour, 3725/60 = 62 minus 60 = 2 minutes,
                    // and 3725 mod 60 = 5 seconds, shown as 01:02:05. The seconds are cast to int
                    // before the modulo.
                    int timerHours = (int) (timerSec / 3600);
                    int timerMinutes = (int) (timerSec / 60) - (timerHours * 60);
                    int timerSeconds = (int) timerSec % 60;

                    isFound = true;
                    mTextViewTimer.setText(String.format("%02d:%02d:%02d", timerHours,  timerMinutes,  timerSeconds));
                    // Stops at the first qualifying holder, so later matches are never counted.
                    break;
                }
            }
        }
        if (!isFound) {
            mTextViewTimer.setText("00:00:00");
        }
    }

}
