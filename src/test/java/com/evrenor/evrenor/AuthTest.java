/*
 * Robolectric tests that drive the sign-in screens through typed text and button clicks, then
 * check which activity each screen starts, which error or dialog text it shows, and what
 * SBBasePreferences holds afterwards. Every test begins from StandIn.start() in setUp. The await,
 * awaitStarted and dialogMessage helpers advance the main looper's virtual clock until a condition
 * holds, so asynchronous calls and delayed starts are seen without real sleeping. Most tests chain
 * several steps on one screen: a refused attempt, then an accepted one. The last test feeds a JSON
 * user reply straight to SBBasePreferences.doParseJson.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evrenor.evrenor.bases.SBBasePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in: splash with a token, login, join and register, and a server error shown by SBNetWork. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * Application context used to read back the preferences that the activities write, such as the
     * auth token and e-mail.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so each one starts from the state that StandIn.start() sets up.
        StandIn.start();
    }

    /** Waits for the condition while time runs on (tasks, delays and animations). */
    private static void await(BooleanSupplier cond) {
        StandIn.await(() -> {
            // Idling 100 ms of virtual time before each check lets posted tasks, delayed messages
            // and animation frames due by then run on the main looper.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    private static Intent awaitStarted(Activity from, Class<?> expected) {
        // Peeking leaves the intent queued. getNextStartedActivity then removes it, so a later
        // call sees only activities started after this one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String dialogMessage() {
        // Returns null when no dialog was made, when the latest one is dismissed, or when it is
        // the progress spinner. A dismissed dialog stays the latest but no longer counts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the spinner shown while a call runs is an AlertDialog too
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * A stored token plus a measurement should make the splash screen route straight to the
     * dashboard, with no typing.
     */
    @Test
    public void splashWithTokenAndMeasurementsReachesDashboard() {
        StandIn.signIn();
        StandIn.addMeasurement();
        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        awaitStarted(splash, DashboardActivity.class);
    }

    @Test
    public void loginWithWrongThenRightPassword() {
        String email = StandIn.signIn();
        StandIn.addMeasurement();
        // Clears the stored preferences but not the server account, so the login must fetch a new
        // token. The later assertion that the token is "" depends on this clear.
        SBBasePreferences.clear(ctx);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.outputErrorTextView);
        type(login, R.id.emailEditText, email);

        type(login, R.id.passwordEditText, "wrong1");
        login.findViewById(R.id.loginButton).performClick();
        // Waits until the error label gets any text, then checks that it is exactly the
        // invalid-credentials string.
        await(() -> error.getText().length() > 0);
        assertEquals(login.getString(R.string.activity_login_invalid_credentials), error.getText().toString());
        assertEquals("", SBBasePreferences.getUserAuthAuthToken(ctx));
        // A refused login must neither store a token nor start any activity.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The test treats "secret1" as the password of the account that StandIn.signIn created.
        type(login, R.id.passwordEditText, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        awaitStarted(login, DashboardActivity.class);
        assertFalse(SBBasePreferences.getUserAuthAuthToken(ctx).isEmpty());
    }

    @Test
    public void failingCallShowsServerMessage() {
        StandIn.signIn();
        // An invalid token makes the profile load fail, so the error dialog is shown instead of
        // the profile.
        SBBasePreferences.setUserAuthAuthToken(ctx, "stale");
        Robolectric.buildActivity(ProfileActivity.class).setup();
        await(() -> dialogMessage() != null);
        // The expected text ends with "\n", so the dialog shows the server's message followed by a
        // line break.
        assertEquals("Your session has ended. Please sign in again.\n", dialogMessage());
    }

    @Test
    public void joinChecksEmailThenOpensRegister() {
        String taken = StandIn.signIn();
        SBBasePreferences.clear(ctx);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.joinEvrenorButton).performClick();
        // The intent is taken from the login screen and replayed into a new JoinEvrenorActivity,
        // so any extras it carries reach the join screen.
        Intent joinIntent = awaitStarted(login, JoinEvrenorActivity.class);
        JoinEvrenorActivity join = Robolectric.buildActivity(JoinEvrenorActivity.class, joinIntent).setup().get();
        join.findViewById(R.id.agreeTextView).performClick();
        join.findViewById(R.id.dontProblemsTextView).performClick();
        type(join, R.id.passwordEditText, "abc123");

        type(join, R.id.emailEditText, taken);
        join.findViewById(R.id.createAccountButton).performClick();
        await(() -> dialogMessage() != null);
        assertEquals("This e-mail address is already registered.", dialogMessage());
        // After dismiss the dialog is still the latest one but is not showing, so dialogMessage
        // returns null until a new dialog appears.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertNull(shadowOf(join).peekNextStartedActivity());

        // nanoTime makes the address differ between runs, so the server cannot already have it
        // registered.
        type(join, R.id.emailEditText, "new." + System.nanoTime() + "@test.example");
        join.findViewById(R.id.createAccountButton).performClick();
        Intent reg = awaitStarted(join, RegisterActivity.class);
        // The password typed on the join screen is passed on to RegisterActivity under this extra
        // key.
        assertEquals("abc123", reg.getStringExtra("PASSWORD_EXTRA_PARAM"));
    }

    @Test
    public void registerRefusedWhenPregnantThenReachesDashboard() {
        String email = "reg." + System.nanoTime() + "@test.example";
        Intent intent = new Intent(ctx, RegisterActivity.class)
                .putExtra("EMAIL_EXTRA_PARAM", email).putExtra("PASSWORD_EXTRA_PARAM", "abc123");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(reg, R.id.nameEditText, "Ann");
        // a short height leaves the goal-weight bar at its start, and the label shows the bar's 20
        type(reg, R.id.heightEditText, "70");
        // Checked at once after typing the height, with no waiting, so the goal-weight label
        // updates synchronously from the text change.
        assertEquals("20 " + reg.getString(R.string.activity_register_goal_weight_unit),
                ((TextView) reg.findViewById(R.id.goalWeightTextView)).getText().toString());
        type(reg, R.id.heightEditText, "170");
        type(reg, R.id.weightEditText, "70");

        ((Switch) reg.findViewById(R.id.pregnantSwitch)).setChecked(true);
        reg.findViewById(R.id.createAccountButton).performClick();
        // Checked right after the click without await, so the pregnancy refusal is decided locally
        // and no server call is needed for it.
        assertEquals(reg.getString(R.string.activity_register_no_pregnant), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertNull(shadowOf(reg).peekNextStartedActivity());

        ((Switch) reg.findViewById(R.id.pregnantSwitch)).setChecked(false);
        reg.findViewById(R.id.createAccountButton).performClick();
        awaitStarted(reg, DashboardActivity.class);
        // The accepted registration must leave both a token and the e-mail from the intent in the
        // preferences.
        assertTrue(SBBasePreferences.getUserAuthAuthToken(ctx).length() > 0);
        assertEquals(email, SBBasePreferences.getUserAuthEmail(ctx, ""));
    }

    @Test
    public void aUserReplyWithoutPhoneStillStoresTheId() throws Exception {
        // The reply has no phone field. Token and id must still be stored, so a missing field must
        // not abort the parse after it.
        SBBasePreferences.doParseJson(ctx, new JSONObject("{\"first_name\": \"Ann\", \"last_name\": \"Lee\", \"auth_token\": \"t42\","
                + " \"birthday\": 0, \"country\": \"\", \"email\": \"ann@test.example\", \"gender\": 1, \"ip_address\": \"\","
                + " \"ip_country_code\": \"\", \"language\": \"en\", \"unit_mass\": \"kg\", \"unit_length\": \"cm\", \"id\": 42}"));
        assertEquals("t42", SBBasePreferences.getUserAuthAuthToken(ctx));
        assertEquals(42, SBBasePreferences.getUserAuthID(ctx, -1));
    }
}
