/*
 * Robolectric tests that follow the food path from the diary through food types and products to
 * adding and searching, against server state. openDiary signs in a fresh user, starts the diary
 * the way the app does and keeps its controller in diaryCtl, so diaryCalories can pause and resume
 * it to force a reload. awaitDiary waits for the load, idles 400 ms and then waits for rows.
 * tapRow reports the day that a row's click carries to FoodTypesActivity, or null when nothing
 * starts. The last test switches the default time zone to UTC and restores it.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.customViews.SBTextEdit;
import com.evrenor.evrenor.utils.SBDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Food: the diary, food types, products, adding a product and search, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    /**
     * Set by openDiary and read by diaryCalories, so diaryCalories works only after openDiary has
     * run in the same test.
     */
    private ActivityController<FoodDiaryActivity> diaryCtl;

    /** The diary as the app opens it, for a fresh user, after its first load. */
    private FoodDiaryActivity openDiary() {
        StandIn.signIn();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FoodDiaryActivity.doRunActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        diaryCtl = Robolectric.buildActivity(FoodDiaryActivity.class, intent).setup();
        FoodDiaryActivity diary = diaryCtl.get();
        awaitDiary(diary);
        return diary;
    }

    /** Waits for the reload and the flip's mid-way refresh, then lays the rows out. */
    private static void awaitDiary(FoodDiaryActivity diary) {
        // The reload ends when the progress dialog is cleared. The fixed 400 ms idle then covers
        // the flip's mid-way refresh before rows are counted.
        StandIn.await(() -> diary.mProgressDialog == null);
        StandIn.idle(400);
        StandIn.await(() -> diary.mRecyclerView.getChildCount() > 0);
    }

    /** Taps the diary's row and returns the day of the FoodTypes screen it opens, or null when none opens. */
    private static String tapRow(FoodDiaryActivity diary, int row) {
        // Any intent the click starts is read on the next line. A locked row starts none, and the
        // method then returns null.
        diary.mRecyclerView.getChildAt(row).performClick();
        Intent next = shadowOf(diary).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(FoodTypesActivity.class.getName(), next.getComponent().getClassName());
        // The day travels as epoch seconds in a double extra and is turned back into a date string
        // for comparison with day().
        return SBDateUtils.doubleToString(next.getDoubleExtra(FoodTypesActivity.EXTRA_DATE_DOUBLE, 0));
    }

    private static String day(int offset) {
        // Today shifted by offset days. The string must match the format of tapRow's result, since
        // the two are compared for equality.
        Calendar c = SBDateUtils.getTodayCalendar();
        c.add(Calendar.DATE, offset);
        return SBDateUtils.calendarToDateString(c);
    }

    @Test
    public void diaryChangesDayByButtonsAndPicker() {
        FoodDiaryActivity diary = openDiary();
        TextView caption = diary.findViewById(R.id.TextViewDay);
        // The caption of a freshly opened diary starts with the localized "today" text.
        assertTrue(caption.getText().toString().startsWith(diary.getString(R.string.activity_food_dairy_today)));

        diary.findViewById(R.id.ImageButtonPrevDay).performClick();
        awaitDiary(diary);
        assertTrue(caption.getText().toString().startsWith(diary.getString(R.string.activity_food_dairy_yesterday)));
        // Every row of yesterday's diary must open, and each must pass yesterday's date on.
        for (int i = 0; i < diary.mRecyclerView.getChildCount(); i++) assertEquals(day(-1), tapRow(diary, i));

        diary.findViewById(R.id.ImageButtonNextDay).performClick();
        awaitDiary(diary);
        // Two forward steps from yesterday reach tomorrow, passing through today.
        diary.findViewById(R.id.ImageButtonNextDay).performClick();
        awaitDiary(diary);
        assertTrue(caption.getText().toString().startsWith(diary.getString(R.string.activity_food_dairy_tomorrow)));
        // A future day's meals are locked, also in rows that a past day's list had made clickable.
        for (int i = 0; i < diary.mRecyclerView.getChildCount(); i++) assertNull(tapRow(diary, i));

        caption.performClick();
        // The caption click opens a date picker, which is the latest dialog at this point.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so FEBRUARY is passed as is. 29 February 2024 exists
        // because 2024 is a leap year.
        picker.updateDate(2024, Calendar.FEBRUARY, 29);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        awaitDiary(diary);
        // The caption must contain 29 and end with ", 2024" in whatever format the diary uses.
        assertTrue(caption.getText().toString().matches(".*29.*, 2024"));
        assertEquals("2024-02-29", tapRow(diary, 0));
    }

    /** Yesterday's breakfast (a past day: every meal opens), its first food type, and that type's products once loaded. */
    private FoodProductActivity openProducts() {
        FoodDiaryActivity diary = openDiary();
        diary.findViewById(R.id.ImageButtonPrevDay).performClick();
        awaitDiary(diary);
        // Row 0 is breakfast, and on a past day it opens FoodTypesActivity.
        diary.mRecyclerView.getChildAt(0).performClick();
        FoodTypesActivity types = Robolectric.buildActivity(FoodTypesActivity.class, shadowOf(diary).getNextStartedActivity()).setup().get();
        // Waits for both the end of the load and the first laid-out row before clicking it.
        StandIn.await(() -> types.mProgressDialog == null && types.mRecyclerView.getChildCount() > 0);
        types.mRecyclerView.getChildAt(0).performClick();
        FoodProductActivity products = Robolectric.buildActivity(FoodProductActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        StandIn.await(() -> products.mProgressDialog == null && products.mRecyclerView.getChildCount() > 0);
        return products;
    }

    /** The diary's eaten calories after it reloads on resume. */
    private String diaryCalories() {
        // Pausing and resuming the diary makes it reload, so the calories text reflects the server
        // after the toggle.
        diaryCtl.pause().resume();
        StandIn.await(() -> diaryCtl.get().mProgressDialog == null);
        return ((TextView) diaryCtl.get().findViewById(R.id.textViewTopText)).getText().toString();
    }

    @Test
    public void logAndUnlogEatenProduct() {
        FoodProductActivity products = openProducts();
        assertEquals("Oatmeal", ((TextView) products.mRecyclerView.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
        // The first pass marks the product eaten and the second unmarks it. Each is checked on the
        // row icon and on the diary total.
        for (boolean eaten : new boolean[]{true, false}) {
            products.mRecyclerView.getChildAt(0).findViewById(R.id.imageViewCheck).performClick();
            // Waits until the adapter's first item reports the new state, not only until the
            // spinner has closed.
            StandIn.await(() -> products.mProgressDialog == null && products.mAdapter.getItem(0).is_eaten == eaten);
            // The extra 500 ms lets the row rebind before its icon is read from a fresh
            // getChildAt.
            StandIn.idle(500);
            ImageView check = products.mRecyclerView.getChildAt(0).findViewById(R.id.imageViewCheck);
            assertEquals(eaten ? R.drawable.add_button_green : R.drawable.add_button_gray, shadowOf(check.getDrawable()).getCreatedFromResId());
            // 100 g of oatmeal, the serving the row's seek bar starts at, is 370 kcal.
            assertEquals(eaten ? "370" : "0", diaryCalories());
        }
    }

    @Test
    public void addProductWithAndWithoutMeal() {
        FoodProductActivity products = openProducts();
        RecyclerView list = products.mRecyclerView;
        // Scrolling to the last position makes the add-new-product row, which is the list's last
        // item, a laid-out child after the 100 ms idle.
        list.scrollToPosition(products.mAdapter.getItemCount() - 1);
        StandIn.idle(100);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.linearLayoutAddNewProduct).performClick();
        FoodAddActivity add = Robolectric.buildActivity(FoodAddActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();
        int[] fields = {R.id.editTextProductName, R.id.editTextManufacturer, R.id.editTextAmount, R.id.editTextCarbs,
                R.id.editTextFat, R.id.editTextProtein, R.id.editTextCalories};
        String name = "Seed bar " + System.nanoTime();
        String[] values = {name, "Mill", "50", "30", "8", "6", "210"};
        // The add button must stay disabled until all seven fields are filled. It is checked
        // before each field is set.
        for (int i = 0; i < fields.length; i++) {
            assertFalse(add.findViewById(R.id.buttonAdd).isEnabled());
            ((SBTextEdit) add.findViewById(fields[i])).setEditText(values[i]);
        }
        assertTrue(add.findViewById(R.id.buttonAdd).isEnabled());
        // Two passes: meals 1 ticks the first meal and expects the completion toast, and meals 0
        // confirms with nothing ticked and expects the choose-at-least toast.
        for (int meals = 1; meals >= 0; meals--) {
            add.findViewById(R.id.buttonAdd).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // performItemClick with position 0 ticks the first meal in the dialog's list.
            if (meals > 0) dialog.getListView().performItemClick(null, 0, 0);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String toast = add.getString(meals > 0 ? R.string.activity_food_add_complete : R.string.activity_food_add_choose_at_least);
            StandIn.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The nanoTime suffix makes the name unique, so a server search for it can only find the
        // product added here.
        assertTrue(SBNetWork.getData(SBNetWork.getURLFoodSearch(add, name, 0)).description.contains(name));
    }

    /** The names the search screen lists once its search has come back. */
    private static List<String> listed(FoodSearchActivity found) {
        // Waits for the search to finish, then reads the listed names in adapter order.
        StandIn.await(() -> found.mProgressDialog == null);
        ListAdapter rows = found.mListView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) names.add((String) rows.getItem(i));
        return names;
    }

    @Test
    public void searchFiltersProductsAndListsTheServersMatches() throws Exception {
        FoodProductActivity products = openProducts();
        shadowOf(products).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, products.mSearchView.getVisibility());
        products.mSearchView.setQuery("meal", false);
        // The local filter for "meal" is checked at once, without waiting, so it runs
        // synchronously on the adapter.
        assertEquals(2, products.mAdapter.getItemCount());
        // A submitted query goes to the manifest's search activity; Robolectric's SearchManager gives SearchView
        // no searchable to launch, so the test sends the ACTION_SEARCH intents it would (the screen is singleTop).
        ActivityInfo info = products.getPackageManager().getActivityInfo(products.getComponentName(), PackageManager.GET_META_DATA);
        // The meta-data holds a name relative to the package, for example ".FoodSearchActivity",
        // and appending it to the package must give the search activity's class name.
        assertEquals(FoodSearchActivity.class.getName(), products.getPackageName() + info.metaData.getString("android.app.default_searchable"));
        ActivityController<FoodSearchActivity> search = Robolectric.buildActivity(FoodSearchActivity.class, searchIntent(products, "rice")).setup();
        assertEquals(Arrays.asList("Brown rice"), listed(search.get()));
        // newIntent delivers the search to the same instance, and listed waits for that search to
        // finish.
        search.newIntent(searchIntent(products, "br"));
        // "br" matches four products, listed in the server's order.
        assertEquals(Arrays.asList("Wholegrain bread", "Brown rice", "Chicken breast", "Broccoli"), listed(search.get()));
        search.newIntent(searchIntent(products, "pizza"));
        assertEquals(Arrays.asList(), listed(search.get()));
    }

    private static Intent searchIntent(Activity from, String query) {
        return new Intent(from, FoodSearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void aDayLoadedJustBeforeMidnightStaysThatDay() {
        // in UTC a midnight is a multiple of 128 seconds, the step of a float near today's epoch seconds
        TimeZone zone = TimeZone.getDefault();
        // Set before openDiary, so the whole diary, including today's date, is computed in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            FoodDiaryActivity diary = openDiary();
            // 23:59:40 is 20 seconds before midnight. A float with a 128-second step could round
            // this time up into the next day.
            diary.mSelectedCalendar.set(Calendar.HOUR_OF_DAY, 23);
            diary.mSelectedCalendar.set(Calendar.MINUTE, 59);
            diary.mSelectedCalendar.set(Calendar.SECOND, 40);
            diary.findViewById(R.id.ImageButtonPrevDay).performClick();
            awaitDiary(diary);
            // The previous-day step from yesterday-at-23:59:40 must still carry yesterday's date.
            assertEquals(day(-1), tapRow(diary, 0));
        } finally {
            // Restored in finally, so a failing assertion does not leave other tests in UTC.
            TimeZone.setDefault(zone);
        }
    }
}
