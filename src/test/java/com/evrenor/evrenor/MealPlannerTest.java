/*
 * Exercises MealPlannerActivity against the StandIn server through its views. openPlanner launches
 * it from a plain caller activity and waits for the first meals adapter, and switchDay taps a day
 * arrow and waits until a new adapter replaces the old one. row and card then locate a meal row
 * and the recipe card nearest its carousel's centre. Expected names come from BREAKFAST and
 * DINNER_RECIPE, indexed by plan, the parity of the day's epoch day. Other tests read the calendar
 * event the alarm writes into CalendarStandIn, the carousel's snap, the server's diary totals, and
 * whether BookActivity reuses a downloaded picture file.
 */
package com.evrenor.evrenor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meal planner (MealPlannerActivity) against the server stand-in, with the utils its jobs
 * call: the meal alarm in the calendar, the recipe carousel's snap, and a downloaded picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MealPlannerTest {
    // The stand-in's catalog alternates two plans by day; breakfast's two products and dinner's recipe.
    private static final String[][] BREAKFAST = {{"Oatmeal", "Green tea"}, {"Wholegrain bread", "Cottage cheese"}};
    /**
     * Indexed by plan(dayOffset), like BREAKFAST's outer index.
     */
    private static final String[] DINNER_RECIPE = {"Tomato salad", "Steamed broccoli"};

    /**
     * Used for permission grants, the content resolver that the calendar queries go through, and
     * the files directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Screens are started from this bare activity so their intents can be taken from its shadow
     * and built.
     */
    private Activity caller;

    @Before
    public void setUp() {
        StandIn.signIn();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * floorMod keeps the result at 0 or 1 even for negative values: epoch day 7 gives 1 and 6
     * gives 0, and -3 gives 1 where % would give -1.
     */
    private static int plan(int dayOffset) {
        return (int) Math.floorMod(LocalDate.now().plusDays(dayOffset).toEpochDay(), 2L);
    }

    private MealPlannerActivity openPlanner() {
        MealPlannerActivity.doRunActivity(caller);
        MealPlannerActivity a = Robolectric.buildActivity(MealPlannerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        awaitPlan(a, null);
        return a;
    }

    private static RecyclerView meals(Activity a) {
        return (RecyclerView) a.findViewById(R.id.eatTimeRecyclerView);
    }

    private static void awaitPlan(Activity a, RecyclerView.Adapter old) {
        // The adapter must differ from old so a reload has really replaced it (old is null on
        // first open), and row 0 must already show a card before the plan counts as loaded.
        StandIn.await(() -> meals(a).getAdapter() != null && meals(a).getAdapter() != old && card(row(a, 0)) != null);
    }

    private static void switchDay(Activity a, int buttonId) {
        RecyclerView.Adapter old = meals(a).getAdapter();
        a.findViewById(buttonId).performClick();
        awaitPlan(a, old);
    }

    private static View row(Activity a, int position) {
        // The 50 ms of idling lets pending layout passes finish; the result is null when that
        // position is not laid out.
        StandIn.idle(50);
        return meals(a).getLayoutManager().findViewByPosition(position);
    }

    private static RecyclerView carousel(View row) {
        return (RecyclerView) row.findViewById(R.id.recipeRecyclerView);
    }

    /** The card nearest the carousel's centre. */
    private static View card(View row) {
        if (row == null) return null;
        RecyclerView r = carousel(row);
        View best = null;
        for (int i = 0; i < r.getChildCount(); i++) {
            View c = r.getChildAt(i);
            // Doubled centres are compared to avoid dividing: in a 360-wide carousel, a card from
            // 100 to 260 scores |360 - 360| = 0, meaning it is centred. Only children holding a
            // recipe name count, and null is returned when there is no row or no card.
            if (c.findViewById(R.id.recipeTextView) != null && (best == null
                    || Math.abs(c.getLeft() + c.getRight() - r.getWidth()) < Math.abs(best.getLeft() + best.getRight() - r.getWidth()))) best = c;
        }
        return best;
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.recipeTextView)).getText().toString().trim();
    }

    private static String logButton(View card) {
        return ((Button) card.findViewById(R.id.logitButton)).getText().toString();
    }

    private static int icon(ImageView v) {
        // Gives the resource id the shown drawable was inflated from, so icons can be compared
        // with R.drawable values.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dayButtonsReloadThatDaysPlan() {
        MealPlannerActivity a = openPlanner();
        // On open the centred card is index 1 of that day's breakfast products.
        assertEquals(BREAKFAST[plan(0)][1], name(card(row(a, 0))));

        switchDay(a, R.id.prevDayImageButton);
        assertEquals(BREAKFAST[plan(-1)][1], name(card(row(a, 0))));

        switchDay(a, R.id.nextDayImageButton);
        assertEquals(BREAKFAST[plan(0)][1], name(card(row(a, 0))));
    }

    @Test
    public void logItLogsTheRecipeOnTheServerAndTheFlipImageUnlogsIt() {
        MealPlannerActivity a = openPlanner();
        card(row(a, 0)).findViewById(R.id.logitButton).performClick();
        StandIn.await(() -> logButton(card(row(a, 0))).equals(a.getString(R.string.activity_meal_planner_logged)));
        // A second of looper time runs before the flip image's icon is read.
        StandIn.idle(1000);
        ImageView flip = (ImageView) row(a, 0).findViewById(R.id.applyMealTimeFlipImageViewFlipImageView);
        // add_button_blue marks the row as logged; add_button_gray marks it as not logged.
        assertEquals(R.drawable.add_button_blue, icon(flip));

        // The server holds it: a reload of the day shows it logged.
        switchDay(a, R.id.prevDayImageButton);
        switchDay(a, R.id.nextDayImageButton);
        View row = row(a, 0);
        assertEquals(BREAKFAST[plan(0)][1], name(card(row)));
        assertEquals(a.getString(R.string.activity_meal_planner_logged), logButton(card(row)));
        assertEquals(R.drawable.add_button_blue, icon((ImageView) row.findViewById(R.id.applyMealTimeFlipImageViewFlipImageView)));

        // Tapping the flip image of a logged row unlogs its recipe.
        row.findViewById(R.id.applyMealTimeFlipImageViewFlipImageView).performClick();
        StandIn.await(() -> logButton(card(row(a, 0))).equals(a.getString(R.string.activity_meal_planner_logit)));
        switchDay(a, R.id.prevDayImageButton);
        switchDay(a, R.id.nextDayImageButton);
        assertEquals(a.getString(R.string.activity_meal_planner_logit), logButton(card(row(a, 0))));
        assertEquals(R.drawable.add_button_gray, icon((ImageView) row(a, 0).findViewById(R.id.applyMealTimeFlipImageViewFlipImageView)));
    }

    /** The calories the server counts as eaten on that day, over all meals of its food diary. */
    private static double eatenCalories(int dayOffset) throws Exception {
        // The eaten calories of every meal in that day's diary are summed, for example 300 and 150
        // give 450.
        org.json.JSONArray meals = StandIn.http("GET", "/api/food/diary?date=" + LocalDate.now().plusDays(dayOffset), null).getJSONArray("meals");
        double cals = 0;
        for (int i = 0; i < meals.length(); i++) cals += meals.getJSONObject(i).getJSONObject("eaten").getDouble("cals");
        return cals;
    }

    @Test
    public void logItOnYesterdaysPageLogsTheRecipeOnYesterday() throws Exception {
        MealPlannerActivity a = openPlanner();
        // Today's total is taken before anything is logged, so the last assertion shows that
        // logging on yesterday's page left today unchanged.
        double today = eatenCalories(0);
        switchDay(a, R.id.prevDayImageButton);
        card(row(a, 0)).findViewById(R.id.logitButton).performClick();
        StandIn.await(() -> logButton(card(row(a, 0))).equals(a.getString(R.string.activity_meal_planner_logged)));

        switchDay(a, R.id.nextDayImageButton);
        switchDay(a, R.id.prevDayImageButton);
        // The forward-and-back round trip reloads yesterday from the server, so the logged label
        // here comes from stored data.
        assertEquals(BREAKFAST[plan(-1)][1], name(card(row(a, 0))));
        assertEquals(a.getString(R.string.activity_meal_planner_logged), logButton(card(row(a, 0))));
        assertTrue(eatenCalories(-1) > 0);
        assertEquals(today, eatenCalories(0), 0.001);
    }

    @Test
    public void alarmButtonAddsTheMealEventToTheCalendarAndRemovesIt() {
        // Registering CalendarStandIn under CalendarContract.AUTHORITY routes the app's calendar
        // queries to it, and both calendar permissions are granted before the screen asks.
        Robolectric.buildContentProvider(CalendarStandIn.class).create(CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MealPlannerActivity a = openPlanner();
        ImageButton alarm = (ImageButton) row(a, 0).findViewById(R.id.alarmImageButton);
        assertEquals(R.drawable.meal_planner_alarm_inactive, icon(alarm));

        alarm.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 is picked and confirmed, and the event's start is checked against it below.
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle(100);
        assertEquals(R.drawable.meal_planner_alarm_active, icon(alarm));
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            // The event must land in the calendar CalendarStandIn exposes as writable.
            assertEquals(CalendarStandIn.WRITABLE_CALENDAR_ID, c.getLong(0));
            assertEquals("Breakfast", c.getString(1));
            assertEquals(BREAKFAST[plan(0)][1], c.getString(2));
            java.util.Calendar start = java.util.Calendar.getInstance();
            start.setTimeInMillis(c.getLong(3));
            assertEquals(LocalDate.now().getDayOfMonth(), start.get(java.util.Calendar.DAY_OF_MONTH));
            // Both sides are minutes since midnight: 7 * 60 + 30 = 450.
            assertEquals(7 * 60 + 30, start.get(java.util.Calendar.HOUR_OF_DAY) * 60 + start.get(java.util.Calendar.MINUTE));
            // End minus start must be 15 minutes, 900000 ms.
            assertEquals(15 * 60 * 1000L, c.getLong(4) - c.getLong(3));
        }

        // A reload finds the event again; another tap deletes it.
        switchDay(a, R.id.prevDayImageButton);
        // Yesterday's breakfast has no event, so its alarm shows inactive; this also shows the
        // icon is set from the calendar on each load.
        assertEquals(R.drawable.meal_planner_alarm_inactive, icon((ImageView) row(a, 0).findViewById(R.id.alarmImageButton)));
        switchDay(a, R.id.nextDayImageButton);
        alarm = (ImageButton) row(a, 0).findViewById(R.id.alarmImageButton);
        assertEquals(R.drawable.meal_planner_alarm_active, icon(alarm));
        alarm.performClick();
        // A tap on an active alarm deletes the event and switches the icon back at once, with no
        // waiting.
        assertEquals(R.drawable.meal_planner_alarm_inactive, icon(alarm));
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void recipeNameOpensTheRecipeAndAProductWithoutOneShowsItsInfo() {
        MealPlannerActivity a = openPlanner();
        // The breakfast product has no recipe, so its name opens an info dialog and starts no
        // activity.
        card(row(a, 0)).findViewById(R.id.recipeTextView).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Scrolling first brings row 3 into layout so row() can find it.
        meals(a).scrollToPosition(3);
        card(row(a, 3)).findViewById(R.id.recipeTextView).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), next.getComponent().getClassName());
        // The recipe id sent to RecipeActivity follows the day's plan: plan 0 gives 2 and plan 1
        // gives 3.
        assertEquals(plan(0) + 2, next.getIntExtra(RecipeActivity.EXTRA_RECIPE_ID, -1));
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, next).setup().get();
        TextView recipeName = (TextView) recipe.findViewById(R.id.textViewRecipeName);
        StandIn.await(() -> recipeName.getText().toString().equals(DINNER_RECIPE[plan(0)]));
    }

    @Test
    public void carouselSnapsToTheSwipedCardAndLoggingLogsIt() {
        MealPlannerActivity a = openPlanner();
        RecyclerView carousel = carousel(row(a, 0));
        int cardWidth = card(row(a, 0)).getWidth();
        // The server marks every product selected, so the last one is current; swipe back one card,
        // a little short: on idle the carousel locks the first card in the centre and selects it.
        carousel.smoothScrollBy(-cardWidth + cardWidth / 10, 0);
        StandIn.idle(2000);
        View first = carousel.getLayoutManager().findViewByPosition(1);
        // The card at adapter position 1 must have its centre within 1 px of the carousel's
        // centre; the delta absorbs integer halving.
        assertEquals(carousel.getWidth() / 2, (first.getLeft() + first.getRight()) / 2, 1);

        // The flip image logs whichever card is selected now, so after a reload the logged card is
        // product 0 rather than the earlier current one.
        row(a, 0).findViewById(R.id.applyMealTimeFlipImageViewFlipImageView).performClick();
        StandIn.await(() -> logButton(card(row(a, 0))).equals(a.getString(R.string.activity_meal_planner_logged)));
        switchDay(a, R.id.prevDayImageButton);
        switchDay(a, R.id.nextDayImageButton);
        assertEquals(BREAKFAST[plan(0)][0], name(card(row(a, 0))));
        assertEquals(a.getString(R.string.activity_meal_planner_logged), logButton(card(row(a, 0))));
    }

    @Test
    public void bookPagePictureIsDownloadedOnceAndShownFromItsFile() {
        File picture = new File(app.getFilesDir(), "book1_page1.png");
        // The drawable must have been decoded from the file in the app's files directory, not
        // straight from the download.
        assertEquals(picture.getAbsolutePath(), shadowOf(openBookPage().getBitmap()).getCreatedFromPath());
        // The file is stamped with a fixed modification time; the second open below must leave
        // that time untouched, showing the file was reused rather than written again.
        assertTrue(picture.setLastModified(1000000000000L));

        openBookPage();
        assertEquals(1000000000000L, picture.lastModified());
    }

    private BitmapDrawable openBookPage() {
        // Returns the drawable of the first ImageSpan in the page's text, once the text view
        // exists.
        BookActivity.doRunActivity(caller, 1);
        BookActivity book = Robolectric.buildActivity(BookActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        StandIn.await(() -> book.findViewById(R.id.textView) != null);
        Spanned page = (Spanned) ((TextView) book.findViewById(R.id.textView)).getText();
        ImageSpan[] images = page.getSpans(0, page.length(), ImageSpan.class);
        return (BitmapDrawable) images[0].getDrawable();
    }
}
