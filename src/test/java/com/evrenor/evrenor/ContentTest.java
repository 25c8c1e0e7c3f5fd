/*
 * Robolectric tests for the article and book screens. Each test starts a screen from a bare
 * Activity through the screen's static doRunActivity, takes the started intent and builds the
 * target activity from it. It then polls StandIn.await until the RecyclerView's laid-out rows show
 * the expected titles. rows forces a measure and layout 720 px wide, so the list creates child
 * views without being attached to a window. The last test calls SBPages.parsePages directly and
 * checks what SBPages.getPages returns.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.TextView;

import com.evrenor.evrenor.models.SBPages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Articles (filters, one article) and books (list, start reading, pages). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** A plain screen to start the entry points from. */
    static Activity host() {
        // setup() runs the lifecycle through resume, so the host can start activities the way a
        // visible screen does.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the screen started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Removes the next queued intent, so repeated calls walk through the started activities in
        // order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Lays the list out and returns its rows. */
    static List<View> rows(RecyclerView rv) {
        // The height is AT_MOST 20000 px, so every row of these short lists fits and is laid out
        // as a child. A list taller than that would be cut at the rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        // Only laid-out children are returned, in on-screen order, which is why rows and titles
        // re-measure on every call.
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(rv)) titles.add(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        return titles;
    }

    @Test
    public void articlesFilterAndOneOpens() {
        StandIn.signIn();
        Activity h = host();
        ArticlesActivity.doRunActivity(h);
        ArticlesActivity a = next(h, ArticlesActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycleView);
        // The unfiltered list has four articles. The fitness and nutrition buttons each narrow it
        // to two, in the order asserted below.
        StandIn.await(() -> titles(rv).size() == 4);
        a.findViewById(R.id.buttonFitnes).performClick();
        StandIn.await(() -> titles(rv).equals(Arrays.asList("Why warm up", "Rest days matter")));
        a.findViewById(R.id.buttonNutrition).performClick();
        StandIn.await(() -> titles(rv).equals(Arrays.asList("Protein at breakfast", "Drink enough water")));
        a.findViewById(R.id.buttonAll).performClick();
        StandIn.await(() -> titles(rv).size() == 4);

        // The second row, after the All filter, is "Rest days matter". Its root layout takes the
        // click that opens the article.
        rows(rv).get(1).findViewById(R.id.linearLayoutRoot).performClick();
        ArticleActivity article = next(a, ArticleActivity.class);
        // The content arrives asynchronously, so only its opening sentence is awaited. The title
        // is then checked at once.
        StandIn.await(() -> ((TextView) article.findViewById(R.id.textViewContent)).getText().toString()
                .startsWith("Plan at least one rest day a week."));
        assertEquals("Rest days matter", ((TextView) article.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void booksListStartsReadingAndTurnsPages() {
        StandIn.signIn();
        Activity h = host();
        BooksActivity.doRunActivity(h);
        BooksActivity books = next(h, BooksActivity.class);
        RecyclerView rv = books.findViewById(R.id.recycleView);
        StandIn.await(() -> titles(rv).equals(Arrays.asList("Training basics", "Eating well")));

        // The first book row is "Training basics", and its start-reading button opens
        // BookActivity.
        rows(rv).get(0).findViewById(R.id.buttonStartReading).performClick();
        BookActivity book = next(books, BookActivity.class);
        AdapterViewFlipper pages = book.findViewById(R.id.flipperPages);
        // Both the adapter and a current page view must exist before the page count and text can
        // be read.
        StandIn.await(() -> pages.getAdapter() != null && pages.getCurrentView() != null);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(page(pages).contains("Start light and keep a steady plan."));
        book.findViewById(R.id.buttonNextPage).performClick();
        // The next-page click is checked with no waiting, so the flipper shows the second page
        // synchronously.
        assertTrue(page(pages).contains("Three sets of ten repetitions"));
    }

    private static String page(AdapterViewFlipper pages) {
        return ((TextView) pages.getCurrentView().findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void aPageWithASingleQuotedImageIsStillSaved() throws Exception {
        StandIn.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // The content's image uses single quotes around src. The page must still be stored, so
        // getPages for book 9 returns one page.
        SBPages.parsePages(ctx, 9, new JSONObject().put("id", 90).put("page_num", 1)
                .put("content", "<img src='/images/book9.png'><p>Warm up first.</p>"));
        assertEquals(1, SBPages.getPages(ctx, 9).length);
    }
}
