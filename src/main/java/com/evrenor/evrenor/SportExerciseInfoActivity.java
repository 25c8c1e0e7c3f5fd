/*
 * Shows one sport exercise, chosen by exercise id from the holders for a given date and type. The
 * launch helper packs id, holder id, type and date into extras that onCreate reads back, then
 * wires the fitness-exercise fragment and builds the screen synchronously from
 * SBSportExerciseHolder.getSportExerciseHolder. initSportExercise finds the holder/exercise pair
 * for the id, builds a sets-and-reps caption from that holder's goal, and passes both to the
 * fragment and the name label. The load-task callback reuses the same method with the holders it
 * delivers.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadSportExercise;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.fragments.SBFragmentFitnessExercise;
import com.evrenor.evrenor.models.SBSportExerciseHolder;
import com.evrenor.evrenor.models.THTTPResult;

public class SportExerciseInfoActivity extends SBBaseActivity implements
        AsyncTaskLoadSportExercise.OnTaskSportExerciseFinishedListener,
        SBFragmentFitnessExercise.OnSBFragmentFitnessExerciseListener
{

    private SBFragmentFitnessExercise mFragmentExercise;
    private ProgressDialog mProgressDialog;
    /**
     * Extra keys shared by doShowSportExerciseInfo and onCreate; they must match for the values to
     * arrive.
     */
    private static String mConstSportExercise_ID="SPORTEXERCISE_ID";
    private static String mConstSportExerciseHolder_ID="SPORTEXERCISEHOLDER_ID";
    private static String mConstSportExercise_TypeID="SPORTEXERCISE_TYPEID";
    private static String mConstSportExercise_Date="SPORTEXERCISE_DATE";
    private TextView mtvExerciseName;
    private int mId;
    private int mHolderId;
    private int mType;
    private double mDate;
    public static void doShowSportExerciseInfo(Activity activity, int id, int holder_id, int type, double date) {
        Intent intent = new Intent(activity, com.evrenor.evrenor.SportExerciseInfoActivity.class);
        intent.putExtra(mConstSportExercise_ID, id);
        intent.putExtra(mConstSportExerciseHolder_ID, holder_id);
        intent.putExtra(mConstSportExercise_TypeID, type);
        intent.putExtra(mConstSportExercise_Date, date);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_exercise_info_fragment);
        // Missing extras fall back to -1 for the ids and type and 0 for the date.
        mId = getIntent().getIntExtra(mConstSportExercise_ID, -1);
        mHolderId = getIntent().getIntExtra(mConstSportExerciseHolder_ID, -1);
        mType = getIntent().getIntExtra(mConstSportExercise_TypeID, -1);
        mDate = getIntent().getDoubleExtra(mConstSportExercise_Date, 0);
        mtvExerciseName = (TextView)findViewById(R.id.tvExerciseName);
        mtvExerciseName.setText("");
        mFragmentExercise = (SBFragmentFitnessExercise)getSupportFragmentManager().findFragmentById(R.id.frFitnessExerciseTest);
        // The listener is registered before the first load, which already calls into the fragment.
        mFragmentExercise.setOnSBImageViewListener(this);
        this.doLoadDataNewData(mId);

        setTopMenuOrangeScheme();
    }


    private void doLoadDataNewData(int position) {
        // The position argument is the exercise id, not an array index.
        SBSportExerciseHolder [] sbSportExerciseHolders= SBSportExerciseHolder.getSportExerciseHolder(this, mDate, mType);
        initSportExercise(sbSportExerciseHolders, position);
    }

    private void initSportExercise(SBSportExerciseHolder[] sbSportExerciseHolder, int position) {
        // Indices default to 0, so when no id matches, the first holder's first exercise is shown.
        int x =0;
        int y =0;
        String name_reps = getResources().getString(R.string.activity_sport_action_set_repl);
        String name_by  = getResources().getString(R.string.activity_sport_action_set_by);
        String name_sets  = getResources().getString(R.string.activity_sport_action_set_sets);
        String frag_name = "";
        if(sbSportExerciseHolder.length > 0) {
            for(int i=0; i< sbSportExerciseHolder.length;i++)
            {
                // Both the holder's exercise_id and the exercise's own id must equal the target;
                // break leaves only the inner loop, so a later matching holder overwrites x and y.
                if(sbSportExerciseHolder[i].exercise_id==position)
                    for(int j=0; j<sbSportExerciseHolder[i].exercises.length;j++)
                    {
                        if (sbSportExerciseHolder[i].exercises[j].exercise_id==position)
                        {
                            x=i;
                            y=j;
                            break;
                        }
                    }
            }
        }

        // An empty array returns here, before any indexing by x.
        if (sbSportExerciseHolder.length == 0) return;
        // Example: 3 sets with repeats 8 to 12 gives "3 <sets> <by> 8 - 12 <reps>"; sets alone
        // gives "3 <sets>"; otherwise the caption stays empty.
        if (sbSportExerciseHolder[x].goal.repeat_min> 0 && sbSportExerciseHolder[x].goal.repeat_max> 0)
            frag_name=String.format("%d %s %s %d - %d %s", sbSportExerciseHolder[x].goal.sets_num,name_sets, name_by,
                    sbSportExerciseHolder[x].goal.repeat_min, sbSportExerciseHolder[x].goal.repeat_max, name_reps);
        else if(sbSportExerciseHolder[x].goal.sets_num > 0)
            frag_name=String.format("%d %s", sbSportExerciseHolder[x].goal.sets_num, name_sets);

        // A holder with no exercises stops before the fragment or label is touched.
        if (sbSportExerciseHolder[x].exercises.length == 0) return;
        mFragmentExercise.doInitValues(sbSportExerciseHolder[x].exercises[y],frag_name);
        mtvExerciseName.setText(sbSportExerciseHolder[x].exercises[y].exercise_name);
    }

    @Override
    public void onSBFragmentFitnessExercise() {

    }

    @Override
    public void OnTaskSportExerciseFinished(THTTPResult thttpResult, SBSportExerciseHolder[] sbSportExerciseHolder, int exersizeid, int position) {
        // The callback's position is used as the exercise id to look up, as in onCreate.
        this.initSportExercise(sbSportExerciseHolder, position);
        mProgressDialog.dismiss();
    }
}
