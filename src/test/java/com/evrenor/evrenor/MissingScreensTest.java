/*
 * Walks the measurement, password recovery, recipe, help and settings screens under Robolectric
 * against the StandIn server, moving between screens with ContentTest's host and next helpers.
 * enterAndSave is the shared path through MeasurementAddActivity: it sets the ruler, saves,
 * confirms the success dialog and returns the screen's result intent. The calling test then passes
 * that intent to MeasurementsActivity with receiveResult, because the two activities are built
 * separately. Tests check both what a screen shows and, where they can, what the server holds
 * through StandIn.http.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrenor.evrenor.customViews.SBRulerView;
import com.evrenor.evrenor.utils.SBDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.GregorianCalendar;

import static com.evrenor.evrenor.ContentTest.host;
import static com.evrenor.evrenor.ContentTest.next;
import static com.evrenor.evrenor.ContentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that were missing: measurements, password recovery, recipe, help and settings. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Moves the ruler to the value, saves and returns the screen's result once its dialog is confirmed. */
    private static Intent enterAndSave(MeasurementAddActivity add, int value) {
        // Pending main-looper work gets 200 ms to run before the ruler is moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((SBRulerView) add.findViewById(R.id.rulerView)).setRulerValue(value, false);
        add.findViewById(R.id.saveButton).performClick();
        // ProgressDialog extends AlertDialog, so without the instanceof check the dialog shown
        // while saving would match before the success dialog appears.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.activity_measurement_add_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the button, after which the screen must be finishing with
        // its result set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        return shadowOf(add).getResultIntent();
    }

    @Test
    public void firstMeasurementFromLoginLeadsToTheDashboard() throws Exception {
        String email = StandIn.signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // With no measurement stored yet, login leads to MeasurementsActivity, which starts the
        // add screen by itself; that intent is taken below.
        MeasurementsActivity measurements = next(login, MeasurementsActivity.class);

        Intent forAdd = shadowOf(measurements).getNextStartedActivity();
        MeasurementAddActivity add = Robolectric.buildActivity(MeasurementAddActivity.class, forAdd).setup().get();
        shadowOf(measurements).receiveResult(forAdd, Activity.RESULT_OK, enterAndSave(add, 72));

        StandIn.await(() -> shadowOf(measurements).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(measurements).getNextStartedActivity().getComponent().getClassName());
        // The server must hold the 72 sent from the ruler.
        assertEquals(72, StandIn.http("GET", "/api/measurement", null).getInt("weight"));
    }

    @Test
    public void editedMeasurementIsSavedAndShown() {
        StandIn.signIn();
        StandIn.addMeasurement();
        Activity h = host();
        MeasurementsActivity.doRunActivity(h);
        MeasurementsActivity measurements = next(h, MeasurementsActivity.class);
        ListView list = measurements.findViewById(R.id.measurementsListView);
        String weight = measurements.getString(R.string.activity_measurement_weight) + ": ";
        // Item 5 is the weight row; the trailing space in "80 " keeps a value such as 800 from
        // matching.
        StandIn.await(() -> list.getAdapter().getItem(5).toString().startsWith(weight + "80 "));

        // Clicking the weight row at position 5 opens the add screen for editing.
        list.performItemClick(null, 5, 5);
        Intent forAdd = shadowOf(measurements).getNextStartedActivity();
        MeasurementAddActivity add = Robolectric.buildActivity(MeasurementAddActivity.class, forAdd).setup().get();
        shadowOf(measurements).receiveResult(forAdd, Activity.RESULT_OK, enterAndSave(add, 77));

        // the screen reloads the current measurement from the server
        StandIn.await(() -> list.getAdapter().getItem(5).toString().startsWith(weight + "77 "));
        // The date label must read the prefix followed by today's date with the month's name,
        // showing that the just-saved measurement is now the latest.
        assertEquals(measurements.getString(R.string.activity_measurements_last) + " "
                        + SBDateUtils.calendarToDateStringWithMonthName(new GregorianCalendar()),
                text(measurements, R.id.measurementsDateTextView));
    }

    @Test
    public void passwordResetIsSentOrTheServersErrorShows() {
        String email = StandIn.signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPasswordButton).performClick();
        PasswordRecoveryActivity recovery = next(login, PasswordRecoveryActivity.class);

        ((EditText) recovery.findViewById(R.id.emailEditText)).setText(email);
        recovery.findViewById(R.id.sendButton).performClick();
        StandIn.await(() -> text(recovery, R.id.outputTextView).equals(recovery.getString(R.string.activity_password_recovery_sent)));

        ((EditText) recovery.findViewById(R.id.emailEditText)).setText("");
        recovery.findViewById(R.id.sendButton).performClick();
        StandIn.await(() -> text(recovery, R.id.outputTextView).equals("No account uses this e-mail address."));
    }

    @Test
    public void recipeIsShown() {
        StandIn.signIn();
        Activity h = host();
        RecipeActivity.doRunActivity(h, 11, 1, 2, 1);
        RecipeActivity recipe = next(h, RecipeActivity.class);
        StandIn.await(() -> text(recipe, R.id.textViewRecipeName).equals("Overnight oats"));
        assertEquals("1 serving", text(recipe, R.id.textViewServingInfo));
        LinearLayout items = recipe.findViewById(R.id.linearLayoutRecipeItems);
        // Wrapping each entry in bars makes contains match whole entries: "|80 g oatmeal|" cannot
        // match inside "|180 g oatmeal|".
        StringBuilder shown = new StringBuilder("|");
        for (int i = 0; i < items.getChildCount(); i++)
            shown.append(((TextView) items.getChildAt(i).findViewById(R.id.textView2)).getText()).append('|');
        assertTrue(shown.toString(), shown.toString().contains("|80 g oatmeal|"));
        assertTrue(shown.toString(), shown.toString().contains("|Mix the oats with the yogurt.|"));
    }

    @Test
    public void helpFinishedIsNotShownAgain() {
        StandIn.signIn();
        StandIn.addMeasurement();
        Activity h = host();
        DashboardActivity.doRunActivity(h);
        DashboardActivity dashboard = next(h, DashboardActivity.class);
        // On the first visit the dashboard starts the help screen by itself.
        HelpActivity help = next(dashboard, HelpActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        help.findViewById(R.id.buttonSkip).performClick();
        assertTrue(help.isFinishing());

        // A freshly built dashboard must start no help screen; the loop drains every intent it
        // started and checks each one.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        for (Intent i; (i = shadowOf(again).getNextStartedActivity()) != null; )
            assertNotEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void settingsRowShowsItsSubtitleAndOpensItsScreen() {
        StandIn.signIn();
        Activity h = host();
        MenuSettingsActivity.doRunActivity(h);
        MenuSettingsActivity settings = next(h, MenuSettingsActivity.class);
        // Row 0 is the profile row, whose subtitle must be visible and filled in.
        View profileRow = rows((RecyclerView) settings.findViewById(R.id.recycleView)).get(0);
        TextView subtitle = profileRow.findViewById(R.id.textViewSubtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Your personal data", subtitle.getText().toString());

        // A tap on the row's root layout must start ProfileActivity.
        profileRow.findViewById(R.id.linearLayoutRoot).performClick();
        next(settings, ProfileActivity.class);
    }
}
