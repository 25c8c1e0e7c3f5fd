/*
 * Exercises the sport flow under Robolectric: openCourse signs in, starts the diary through
 * SportDiaryActivity.doRunActivity, steps back a day at a time until the named course row appears
 * and clicks it, and every test starts there. Each later screen is built from the intent the
 * previous screen recorded, so the order is always diary, course exercises, then the exercise or
 * info screen. Lists are measured and laid out at 720x1280 before rows are looked up, because a
 * RecyclerView has child views only after layout. Rows are matched by any TextView inside them
 * that holds the wanted text. The diary controller is kept in a field so tests can pause and
 * resume it to make it load again.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadDashboard;
import com.evrenor.evrenor.utils.SBDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sport: diary → course exercises → exercise screen (time, sets, info), and free activities. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {

    /**
     * Set by openCourse; tests pause and resume it after changes made on later screens.
     */
    private ActivityController<SportDiaryActivity> diary;

    @Test
    public void diaryListsCoursesWithOrangeTopMenuAndOpensTheExercises() {
        // openCourse returns with the diary already showing the day on which the Strength course
        // appeared.
        SportExercisesActivity exercises = openCourse("Strength");
        // the day's other course stays listed beside it
        assertNotNull(row(list(diary.get(), R.id.RecycleView), "Free activities"));
        assertEquals("Strength", ((TextView) exercises.findViewById(R.id.TextViewTypeName)).getText().toString());
        assertNotNull(row(list(exercises, R.id.RecycleView), "Bench press"));
        assertNotNull(row(list(exercises, R.id.RecycleView), "Stretching"));
        // the sport screens' top menu buttons get the orange selection background
        View button = diary.get().findViewById(R.id.ButtonActivity);
        // getCreatedFromResId gives the drawable resource the background was inflated from.
        assertEquals(R.drawable.ripple_menu_selector_orange, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void addYourTimeSavesTheWorkoutAndShowsIt() {
        SportExerciseActionActivity action = openExercise(openCourse("Strength"), "Stretching");
        action.findViewById(R.id.ButtonAddYourTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMinutes)).setText("25");
        // Once saved, the action screen shows the entered 25 in textViewMin.
        dialog.findViewById(R.id.buttonOk).performClick();
        StandIn.await(() -> "25".equals(text(action, R.id.textViewMin)));

        // Pausing and resuming makes the diary load again; the course row then shows the time as
        // minutes and seconds, so 25 minutes reads "25:00".
        diary.pause().resume();
        StandIn.await(() -> diary.get().mProgressDialog == null);
        View course = row(list(diary.get(), R.id.RecycleView), "Strength");
        assertEquals("25:00", ((TextView) course.findViewById(R.id.textViewTime)).getText().toString());
    }

    @Test
    public void setsAreAddedCopiedAndDeleted() {
        SportExerciseActionActivity action = openExercise(openCourse("Strength"), "Bench press");
        RecyclerView sets = list(action, R.id.recycleView);
        // Before any set is added the list holds a single row, the add row at position 0.
        View addRow = sets.getChildAt(0);
        addRow.findViewById(R.id.ButtonAddSet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The repeats input must show 8 as its hint before anything is typed.
        assertEquals("8", ((EditText) dialog.findViewById(R.id.editTextRepeats)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.editTextRepeats)).setText("10");
        ((EditText) dialog.findViewById(R.id.editTextWeight)).setText("40");
        dialog.findViewById(R.id.buttonOk).performClick();
        // One added set plus the add row gives a count of 2.
        StandIn.await(() -> sets.getAdapter().getItemCount() == 2);

        // Laid out again so the new item has a child view before it is read.
        layout(sets);
        // Copying the first set adds a third item; the copy is labelled "Set 2" at position 1.
        sets.getChildAt(0).findViewById(R.id.imageButtonCopyPaste).performClick();
        StandIn.await(() -> sets.getAdapter().getItemCount() == 3);
        layout(sets);
        assertEquals("Set 2", text(sets.getChildAt(1), R.id.textViewSetNum));
        // the trailing "add set" row has no copy action
        assertFalse(sets.getChildAt(2).findViewById(R.id.imageButtonCopyPaste).performClick());

        // The swipe goes to the set's inner layout; afterwards the delete button in the same row
        // must be visible.
        View set = sets.getChildAt(1).findViewById(R.id.LinearLayoutSet);
        swipeLeft(set);
        View delete = sets.getChildAt(1).findViewById(R.id.ImageButtonDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting one of the two sets brings the count back to 2.
        StandIn.await(() -> sets.getAdapter().getItemCount() == 2);
    }

    @Test
    public void infoButtonAndMenuShowTheExercise() {
        SportExerciseActionActivity action = openExercise(openCourse("Strength"), "Bench press");
        action.findViewById(R.id.imageButtonInformation).performClick();
        // Built from the intent the info button recorded.
        SportExerciseInfoActivity info = Robolectric.buildActivity(SportExerciseInfoActivity.class,
                shadowOf(action).getNextStartedActivity()).setup().get();
        assertEquals("Bench press", text(info, R.id.tvExerciseName));
        assertEquals("Press the bar from the chest.", text(info, R.id.tvExerciseDescription));

        // The toolbar's information item must launch the same info screen.
        shadowOf(action).clickMenuItem(R.id.action_information);
        assertEquals(SportExerciseInfoActivity.class.getName(), shadowOf(action).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeActivityIsAddedAndOpened() {
        SportExercisesActivity exercises = openCourse("Free activities");
        StandIn.await(() -> exercises.mProgressDialog == null);
        // The choice lists the free activities that the dashboard's load keeps.
        AtomicBoolean loaded = new AtomicBoolean();
        // Current time in epoch seconds; dividing by 1000.0 keeps the fraction, so 1500 ms becomes
        // 1.5.
        AsyncTaskLoadDashboard dashboard = new AsyncTaskLoadDashboard(exercises, System.currentTimeMillis() / 1000.0);
        dashboard.setOnTaskFinishedListener((result, sbDashboard) -> loaded.set(true));
        dashboard.doStartTask();
        // The listener only sets the flag; await keeps the main looper running until the load has
        // reported back.
        StandIn.await(loaded::get);

        RecyclerView rv = list(exercises, R.id.RecycleView);
        // The first row's add button opens a dialog listing the activities to choose from.
        rv.getChildAt(0).findViewById(R.id.buttonAdd).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Walking", choice.getListView().getAdapter().getItem(0).toString());
        // Choosing item 0, Walking, adds it to the list and starts the exercise screen.
        shadowOf(choice).clickOnItem(0);
        StandIn.await(() -> shadowOf(exercises).peekNextStartedActivity() != null);

        Intent next = shadowOf(exercises).getNextStartedActivity();
        // The started screen must get Walking's id, 201; the default 0 would mean the extra was
        // missing.
        assertEquals(201, next.getIntExtra(SportExerciseActionActivity.EXTRA_PARAM_ID, 0));
        assertNotNull(row(list(exercises, R.id.RecycleView), "Walking"));
        SportExerciseActionActivity action = Robolectric.buildActivity(SportExerciseActionActivity.class, next).setup().get();
        // The spinner's selected view must show the chosen activity.
        assertEquals("Walking", ((TextView) ((android.widget.Spinner) action.findViewById(R.id.spinner)).getSelectedView()).getText().toString());
    }

    /** Signs in, opens the sport diary as the top menu does and taps the course, going back a day at a time until it is planned. */
    private SportExercisesActivity openCourse(String name) {
        StandIn.signIn();
        // A plain Activity acts as host so that doRunActivity's launch is recorded and can be
        // replayed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SportDiaryActivity.doRunActivity(host);
        diary = Robolectric.buildActivity(SportDiaryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SportDiaryActivity d = diary.get();
        // The loop has no bound of its own; the assertion below ends it.
        for (int day = 0; ; day++) {
            StandIn.await(() -> d.mProgressDialog == null);
            // 400 ms of looper time lets delayed posts after loading run before the rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            View course = row(list(d, R.id.RecycleView), name);
            if (course != null) {
                course.findViewById(R.id.linearLayoutRoot).performClick();
                break;
            }
            // Fails on day 7 without stepping back again, after the start day and seven earlier
            // days have been checked.
            assertTrue("no " + name + " course in a week", day < 7);
            d.findViewById(R.id.ImageButtonPrevDay).performClick();
        }
        SportExercisesActivity exercises = Robolectric.buildActivity(SportExercisesActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        StandIn.await(() -> exercises.mProgressDialog == null);
        return exercises;
    }

    private static SportExerciseActionActivity openExercise(SportExercisesActivity exercises, String name) {
        // The row must exist; the click starts the exercise screen, whose intent is replayed
        // below.
        row(list(exercises, R.id.RecycleView), name).findViewById(R.id.linearLayoutRoot).performClick();
        SportExerciseActionActivity action = Robolectric.buildActivity(SportExerciseActionActivity.class,
                shadowOf(exercises).getNextStartedActivity()).setup().get();
        // Runs the work posted during setup before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return action;
    }

    /**
     * Lays the list out before returning so getChildAt finds its rows.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        layout(rv);
        return rv;
    }

    private static void layout(View v) {
        // Exact 720x1280 specs; only rows that fit in this height become child views.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    /** The list row holding a TextView with that text, or null. */
    private static View row(RecyclerView rv, String text) {
        // Only attached child views are searched, so a row outside the laid-out area is not found.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (holds(rv.getChildAt(i), text)) return rv.getChildAt(i);
        return null;
    }

    private static boolean holds(View v, String text) {
        // contentEquals compares with whatever CharSequence the TextView holds, styled or plain.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void swipeLeft(View v) {
        // One time base for the whole gesture; the press starts at x 500, y 10.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        // Six moves from x 450 down to 200 in 50 px steps, at t+150 to t+400 ms, then release at
        // t+500: 300 px to the left in half a second.
        for (int x = 450; x >= 200; x -= 50)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - x, MotionEvent.ACTION_MOVE, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 200, 10, 0));
    }

    @Test
    public void aCourseOpenedJustBeforeMidnightKeepsItsDay() {
        // in UTC a midnight is a multiple of 128 seconds, the step of a float near today's epoch seconds
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is set to UTC so midnights fall as the comment above says; finally
        // restores the old zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            openCourse("Strength");
            SportDiaryActivity d = diary.get();
            // Moves the selected day to 23:59:40, twenty seconds before midnight.
            d.mSelectedCalendar.set(Calendar.HOUR_OF_DAY, 23);
            d.mSelectedCalendar.set(Calendar.MINUTE, 59);
            d.mSelectedCalendar.set(Calendar.SECOND, 40);
            // Pausing and resuming reloads the diary for the changed time.
            diary.pause().resume();
            StandIn.await(() -> d.mProgressDialog == null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            row(list(d, R.id.RecycleView), "Strength").findViewById(R.id.linearLayoutRoot).performClick();
            double opened = shadowOf(d).getNextStartedActivity().getDoubleExtra(SportExercisesActivity.EXTRA_DATE_DOUBLE, 0);
            // The day named by the passed double must be the selected day; had the value gone
            // through a float, 23:59:40 would round to the nearest 128-second step, midnight
            // itself, and read as the next day.
            assertEquals(SBDateUtils.calendarToDateString(d.mSelectedCalendar), SBDateUtils.doubleToString(opened));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
