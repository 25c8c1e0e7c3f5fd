/*
 * Drives a signed-in dashboard under Robolectric and checks that each navigation control starts
 * the expected activity. setUp registers a user, adds a measurement, marks help as watched, builds
 * the dashboard, lets 500 ms of looper time pass and then drops every launch recorded so far. The
 * await helper advances time and draws the window on each round, and awaitStarted pops the next
 * recorded launch and checks its class. Each test first clicks through drawerClick or the toolbar
 * action and only then calls awaitStarted.
 */
package com.evrenor.evrenor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.customViews.SBTopMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's navigation: drawer buttons, the top menu behind the dots, and logout. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The Robolectric application; preferences are written and read through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        StandIn.signIn();
        StandIn.addMeasurement();
        // Stored before buildActivity, so the value is already in place when the dashboard is
        // created.
        SBBasePreferences.setUserWatchedHelp(ctx, true);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        StandIn.idle(500);
        // Launches made while the dashboard started are discarded, so awaitStarted only sees
        // launches caused by the test's own clicks.
        shadowOf(dashboard).clearNextStartedActivities();
    }

    /** Waits for the condition while time runs on and frames are drawn (the drawer slides in computeScroll). */
    private void await(BooleanSupplier cond) {
        StandIn.await(() -> {
            StandIn.idle(100);
            // Each round allows 100 ms of looper time and then draws into a throwaway 360x640
            // bitmap, so a drawer that is sliding keeps moving between checks.
            dashboard.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
            return cond.getAsBoolean();
        });
    }

    private Intent awaitStarted(Class<?> expected) {
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then removes
        // it, so the next call waits for a later launch.
        await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // Compares class names through the intent's component, so a launch of any other activity
        // fails here.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private void drawerClick(int buttonId) {
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The button is clicked only once isDrawerOpen reports true, after await's draws have
        // finished the slide.
        await(() -> drawer.isDrawerOpen(GravityCompat.START));
        dashboard.findViewById(buttonId).performClick();
    }

    @Test
    public void drawerButtonsOpenTheirScreens() {
        // Each row pairs a drawer button id with the activity it must start; the first row expects
        // the dashboard to launch itself again.
        Object[][] targets = {
                {R.id.buttonDashboard, DashboardActivity.class},
                {R.id.buttonMealPlanner, MealPlannerActivity.class},
                {R.id.buttonFitnessTracker, SportDiaryActivity.class},
                {R.id.buttonFoodTracker, FoodDiaryActivity.class},
                {R.id.buttonMeasurments, MeasurementsActivity.class},
                {R.id.buttonArticles, ArticlesActivity.class},
                {R.id.buttonExpersBooks, BooksActivity.class},
                {R.id.buttonConnetcDevice, GadgetIntegrationActivity.class},
                {R.id.buttonSettings, MenuSettingsActivity.class},
        };
        // The drawer is reopened for every row, so each click starts from an open drawer whatever
        // the previous click left behind.
        for (Object[] t : targets) {
            drawerClick((Integer) t[0]);
            awaitStarted((Class<?>) t[1]);
        }
    }

    @Test
    public void logoutClearsUserAndReturnsToLogin() {
        drawerClick(R.id.buttonLogout);
        // the login screen replaces the whole task, so back leads to no signed-in screen
        assertTrue((awaitStarted(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both values must read back empty; the email getter gets "" as its default, so a removed
        // key and an empty stored value both pass.
        assertEquals("", SBBasePreferences.getUserAuthAuthToken(ctx));
        assertEquals("", SBBasePreferences.getUserAuthEmail(ctx, ""));
    }

    @Test
    public void topMenuButtonsOpenTheirScreensAndDotsReopenIt() {
        // The menu view is found by walking up the parents from its first button until an
        // SBTopMenu is reached.
        View topMenu = dashboard.findViewById(R.id.ButtonActivity);
        while (!(topMenu instanceof SBTopMenu)) topMenu = (View) topMenu.getParent();
        // A final copy so the lambdas below can capture it.
        final View menu = topMenu;
        Object[][] targets = {
                {R.id.ButtonActivity, SportDiaryActivity.class},
                {R.id.ButtonNutrition, FoodDiaryActivity.class},
                {R.id.ButtonMeasurments, MeasurementsActivity.class},
        };
        for (Object[] t : targets) {
            // one tap on the dots opens the menu, also right after a top-menu button was used
            assertTrue(dashboard.mToolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
            await(() -> menu.getVisibility() == View.VISIBLE);
            dashboard.findViewById((Integer) t[0]).performClick();
            awaitStarted((Class<?>) t[1]);
            // Waiting for INVISIBLE after each launch means the next round's tap starts from a
            // closed menu.
            await(() -> menu.getVisibility() == View.INVISIBLE);
        }
    }
}
