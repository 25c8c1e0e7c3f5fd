/*
 * Robolectric tests of TrackerActivity, each opened through open() for one chart type after a
 * sign-in. The first drives the screen by touch and clicks: it taps the chart column of a day with
 * a half hour of sleep and reads that day's summary dialog, then steps the chart type and the week
 * with the arrow buttons. It waits through StandIn.await wherever the screen updates later. The
 * second skips the network: it calls OnTaskTrackerStatisticsFinished directly with a hand-built
 * one-day reply and then an empty one, and checks the item count and the labels.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrenor.evrenor.customViews.TrackerChartView;
import com.evrenor.evrenor.models.SBTrackerStatistics;
import com.evrenor.evrenor.models.SBTrackerStatisticsDate;
import com.evrenor.evrenor.models.THTTPResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracker screen: type and week switching, a column's summary dialog, short and empty replies. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Starts the activity the way the app does: doRunActivity is called on a plain host activity,
     * and the intent it started is replayed. The helper returns only once the interval caption
     * reads "This week".
     */
    private static TrackerActivity open(TrackerActivity.ChartType type) {
        StandIn.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackerActivity.doRunActivity(host, type);
        Intent next = shadowOf(host).getNextStartedActivity();
        TrackerActivity a = Robolectric.buildActivity(TrackerActivity.class, next).setup().get();
        StandIn.await(() -> "This week".equals(text(a, R.id.datesIntervalTextView)));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the overload above, but it searches a given view, such as the dialog fragment's
     * view, instead of an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void switchesTypeAndWeekAndShowsADaysSummary() {
        TrackerActivity a = open(TrackerActivity.ChartType.SLEEP);
        assertEquals("Sleep", text(a, R.id.parameterTextView));
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), text(a, R.id.day7TextView));
        assertEquals(String.valueOf(LocalDate.now().minusDays(6).getDayOfMonth()), text(a, R.id.day1TextView));
        assertTrue(shown(a, R.id.sleepSummaryView));

        // a day slept with half an hour: its column's dialog shows 30 minutes
        int k = 0;
        while (a.getItemAtIndex(k).value1 % 1 == 0) k++;
        // The loop above stops at the first column whose value1 has a fractional part, and it has
        // no bound. Sleep values of 6.5 + (epoch day mod 4) × 0.5 repeat as 6.5, 7, 7.5, 8, so any
        // seven days hold such a column.
        SBTrackerStatisticsDate day = a.getItemAtIndex(k);
        TrackerChartView chart = a.findViewById(R.id.trackerChartView);
        // The tap position assumes a 20dp margin at each side and seven equal columns, with x at
        // the centre of column k. For example, a 720 px chart at density 2 gives colWidth (720 −
        // 80) / 7 ≈ 91.4, and column 2 is tapped at 40 + 91.4 × 2.5 ≈ 268.6.
        float colWidth = (chart.getWidth() - 40 * a.getResources().getDisplayMetrics().density) / 7;
        float x = 20 * a.getResources().getDisplayMetrics().density + colWidth * (k + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, placed at the chart's
        // vertical middle.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        // Running the looper for 400 ms lets the dialog fragment shown by the tap be attached and
        // get its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View dialog = ((DialogFragment) a.getFragmentManager().findFragmentByTag("dialog")).getView();
        assertTrue(a.isActiveItem(day));
        // Hours are the integer part of value1, and the half-hour remainder shows as 30 minutes:
        // 7.5 gives 7 and 30.
        assertEquals(String.valueOf((int) day.value1), text(dialog, R.id.sleepHoursTextView));
        assertEquals("30", text(dialog, R.id.sleepMinutesTextView));

        a.findViewById(R.id.nextParameterImageButton).performClick();
        assertEquals("Distance", text(a, R.id.parameterTextView));
        // The type label changes at once, but the summary panels are only awaited, because their
        // visibility changes later.
        StandIn.await(() -> shown(a, R.id.distanceSummaryView) && !shown(a, R.id.sleepSummaryView));
        a.findViewById(R.id.prevParameterImageButton).performClick();
        // One prev click from Distance returns to Sleep, so this second one lands on the type
        // before Sleep, Calories.
        a.findViewById(R.id.prevParameterImageButton).performClick();
        assertEquals("Calories", text(a, R.id.parameterTextView));
        StandIn.await(() -> shown(a, R.id.caloriesSummaryView) && !shown(a, R.id.distanceSummaryView));

        a.findViewById(R.id.prevWeekImageButton).performClick();
        StandIn.await(() -> "Previous week".equals(text(a, R.id.datesIntervalTextView)));
        // The previous week ends seven days before today, so its last column shows that day's
        // number.
        assertEquals(String.valueOf(LocalDate.now().minusDays(7).getDayOfMonth()), text(a, R.id.day7TextView));
        a.findViewById(R.id.nextWeekImageButton).performClick();
        StandIn.await(() -> "This week".equals(text(a, R.id.datesIntervalTextView)));
    }

    @Test
    public void aOneDayReplyThenAnEmptyReplyAreBothDrawn() {
        TrackerActivity a = open(TrackerActivity.ChartType.STEPS);
        SBTrackerStatisticsDate day = new SBTrackerStatisticsDate();
        day.date = LocalDate.now().minusDays(30).toString();
        day.value1 = 4000;
        SBTrackerStatistics reply = new SBTrackerStatistics();
        reply.dates = new SBTrackerStatisticsDate[]{day};
        THTTPResult ok = new THTTPResult();
        ok.code = 200;
        // The reply's only date lies 30 days back, outside the week that was requested.
        a.OnTaskTrackerStatisticsFinished(ok, new SBTrackerStatistics[]{reply});

        assertEquals(1, a.getItemsCount());
        String shown = String.format("%1$td.%1$tm.%1$tY", LocalDate.now().minusDays(30));
        // With a reply in hand, the caption shows the reply's own first and last dates, each as
        // day.month.year; a single date makes both ends equal.
        assertEquals(shown + " - " + shown, text(a, R.id.datesIntervalTextView));

        // then an empty reply: that day no longer shows, and the caption is the requested week
        a.OnTaskTrackerStatisticsFinished(ok, new SBTrackerStatistics[0]);
        // An empty reply clears the columns, so the first day label is blank and the caption falls
        // back to the requested week.
        assertEquals(0, a.getItemsCount());
        assertEquals("", text(a, R.id.day1TextView));
        assertEquals("This week", text(a, R.id.datesIntervalTextView));
    }
}
