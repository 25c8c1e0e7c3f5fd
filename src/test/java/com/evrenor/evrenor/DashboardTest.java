/*
 * Robolectric tests that first write server state through StandIn.http, then open
 * DashboardActivity the way the app does, through the splash screen. They compare the fragments'
 * texts with values read back from the same server. user() makes a signed-in user who has a
 * measurement and has watched help. open() returns only once the dashboard's mProgressDialog is
 * null, which the tests take as the end of its load. trainingToday rewrites the user's workout
 * week days, so the sport tile shows either planned courses or the free-activity timer.
 */
package com.evrenor.evrenor;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.utils.SBDateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard as the app opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Application used for preferences, for string lookups and, in the after-register test, as the
     * context that starts the dashboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A signed-in user with a measurement who has watched help. */
    private void user() {
        StandIn.signIn();
        StandIn.addMeasurement();
        // With help marked as watched, showsTheServersValues expects the dashboard to start no
        // other activity.
        SBBasePreferences.setUserWatchedHelp(app, true);
    }

    /** Opens the dashboard as the app does for a signed-in user: the splash screen routes there. */
    private DashboardActivity open() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // Waits with peek so the intent stays queued for the get on the next line.
        StandIn.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // A null progress dialog is the signal that the dashboard's first load has finished.
        StandIn.await(() -> d.mProgressDialog == null);
        return d;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String today() {
        // Current time in epoch seconds as a double, turned into the date string used in the
        // server calls below.
        return SBDateUtils.doubleToString(System.currentTimeMillis() / 1000.0);
    }

    /** Makes today a training day of the user (the server plans its courses) or a free day. */
    private void trainingToday(boolean training) throws Exception {
        // Day of week runs 1 (Monday) to 7 (Sunday). If today is 3, training gives [3] and a free
        // day gives [1, 2, 4, 5, 6, 7].
        int today = java.time.LocalDate.now().getDayOfWeek().getValue();
        org.json.JSONArray days = new org.json.JSONArray();
        for (int day = 1; day <= 7; day++) if ((day == today) == training) days.put(day);
        StandIn.http("PUT", "/api/user/sport", new JSONObject().put("workout_week_days", days));
    }

    @Test
    public void showsTheServersValues() throws Exception {
        user();
        trainingToday(true);
        // 600 ml are logged for today before the dashboard opens. The water total must show
        // exactly this.
        StandIn.http("POST", "/api/water", new JSONObject().put("date", today()).put("amount", 600));
        StandIn.http("POST", "/api/sport/workout", new JSONObject().put("date", today()).put("exercise_day_id", 3)
                .put("exercise_id", 31).put("sets", new org.json.JSONArray().put(new JSONObject().put("num", 1).put("value", 5))));
        // The expected values are read from the server's own dashboard reply after the writes, not
        // hard-coded, except for water and the sport tiles.
        JSONObject server = StandIn.http("GET", "/api/dashboard?date=" + today(), null);
        DashboardActivity d = open();

        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("600", text(d.mSBSbFragmentLogWater.getView(), R.id.textViewTotal));
        // Entry 0 of calories is taken as the intake and entry 1 as the burned amount.
        JSONObject in = server.getJSONArray("calories").getJSONObject(0), burn = server.getJSONArray("calories").getJSONObject(1);
        assertEquals(in.getInt("value") + "", text(d.mSBCircleProgressIn, R.id.textViewBottomText));
        assertEquals(burn.getInt("value") + "", text(d.mSBCircleProgressBurn, R.id.textViewBottomText));
        JSONObject plan = server.getJSONObject("meal_plan");
        assertEquals(plan.getString("meal_name"), text(d.mSbFragmentLogFood.getView(), R.id.textViewMeal));
        assertEquals(plan.getString("meal_start") + " - " + plan.getString("meal_end"),
                text(d.mSbFragmentLogFood.getView(), R.id.textViewTime));
        JSONObject tracker = server.getJSONObject("tracker");
        assertEquals(tracker.getString("steps"), text(d.mSBImageCaptionValueSteps, R.id.textViewValue));
        // The 0.05 tolerance lets the view show the distance with fewer decimals than the server
        // sends.
        assertEquals(tracker.getDouble("distance"), Double.parseDouble(text(d.mSBImageCaptionValueDistance, R.id.textViewValue)), 0.05);
        // a training day fills the sport tiles: warm-up, gym, cardio minutes
        View sport = d.mSBFragmentLogSport.getView();
        // The workout posted above has one set with value 5. The warm-up tile must show 5 and the
        // gym tile 0.
        assertEquals("5", text(sport.findViewById(R.id.SportActivityWarming), R.id.textViewTimeValue));
        assertEquals("0", text(sport.findViewById(R.id.SportActivityGym), R.id.textViewTimeValue));
    }

    @Test
    public void logsWater() throws Exception {
        user();
        StandIn.http("POST", "/api/water", new JSONObject().put("date", today()).put("amount", 300));
        DashboardActivity d = open();
        View water = d.mSBSbFragmentLogWater.getView();
        SeekBar bar = water.findViewById(R.id.seekBar);
        bar.setProgress(25);
        // setProgress alone is not relied on. The listener is called directly with fromUser true,
        // and 25 must show as 250 ml.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
        assertEquals("250 ml", text(water, R.id.textViewValue));

        water.findViewById(R.id.button).performClick();
        // A progress reset to 0 is taken as the sign that the log call has finished.
        StandIn.await(() -> bar.getProgress() == 0);

        // 300 ml logged before opening plus 250 ml from the bar gives 550.
        assertEquals(550, StandIn.http("GET", "/api/water?date=" + today(), null).getInt("amount"));
        assertEquals("550", text(water, R.id.textViewTotal));
        assertEquals("0 ml", text(water, R.id.textViewValue));
    }

    @Test
    public void logsTheMealPlanInTime() throws Exception {
        user();
        DashboardActivity d = open();
        View button = d.mSbFragmentLogFood.getView().findViewById(R.id.buttonLogInTime);
        assertTrue(button.isEnabled());

        button.performClick();
        // The button being disabled marks the meal as logged. The server's meal plan must then
        // report is_eaten.
        StandIn.await(() -> !button.isEnabled());

        assertTrue(StandIn.http("GET", "/api/dashboard?date=" + today(), null).getJSONObject("meal_plan").getBoolean("is_eaten"));
    }

    @Test
    public void startsAFreeActivity() throws Exception {
        user();
        trainingToday(false);
        DashboardActivity d = open();
        View sport = d.mSBFragmentLogSport.getView();
        // On a free day the sport fragment shows the timer layout.
        assertEquals(View.VISIBLE, sport.findViewById(R.id.LinearLayoutTimer).getVisibility());

        sport.findViewById(R.id.buttonStartActivity).performClick();
        // Starting the activity runs a server call, so the test waits for the progress dialog to
        // close before reading the started intent.
        StandIn.await(() -> d.mProgressDialog == null);

        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(SportExerciseActionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void trackerTilesOpenTheirChart() {
        user();
        DashboardActivity d = open();
        // No waiting: the tile click must start TrackerActivity at once, with the steps type shown
        // on it.
        d.mSBImageCaptionValueSteps.performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), next.getComponent().getClassName());
        TrackerActivity t = Robolectric.buildActivity(TrackerActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.activity_tracker_type_steps), text(t.getWindow().getDecorView(), R.id.parameterTextView));
    }

    @Test
    public void afterRegisterAsksForHelpAndAMeasurement() {
        StandIn.signIn();
        // The dashboard is started from the application context, so its intent is read from the
        // application's shadow.
        DashboardActivity.doRunActivityAfterRegister(app);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        StandIn.await(() -> d.mProgressDialog == null);

        // Intents come out in start order: the measurements screen first, asked for a new entry,
        // then help.
        Intent measure = shadowOf(d).getNextStartedActivity(), help = shadowOf(d).getNextStartedActivity();
        assertEquals(MeasurementsActivity.class.getName(), measure.getComponent().getClassName());
        assertTrue(measure.getBooleanExtra("ASK_NEW_EXTRA_PARAM", false));
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    }
}
