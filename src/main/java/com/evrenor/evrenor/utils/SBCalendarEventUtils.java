package com.evrenor.evrenor.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.evrenor.evrenor.models.SBFoodMealPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Meal alarms are calendar events tagged with this app's package (CUSTOM_APP_PACKAGE) and the
 * meal's unique id (CUSTOM_APP_URI). Every method returns a safe value when the calendar provider
 * is absent or the calendar permission is missing.
 */
public class SBCalendarEventUtils {
    private static final String MEAL_EVENT_SELECTION = CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? AND "
            + CalendarContract.Events.CUSTOM_APP_URI + " = ? AND "
            + CalendarContract.Events.DELETED + " = ?";

    /**
     * Stable per meal and day, e.g. "evrenor://meal/3/2024-05-01".
     */
    public static String getMealUniqueId(SBFoodMealPlan plan) {
        return "evrenor://meal/" + plan.meal_id + "/" + SBDateUtils.doubleToString(plan.meal_date);
    }

    /**
     * The first visible calendar the user may write to, preferring one owned by its own account.
     * Returns -1 when there is none.
     */
    public static long getCalendarDefaultId(Context context) {
        long result = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.ACCOUNT_NAME},
                    CalendarContract.Calendars.VISIBLE + " = ? AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                    new String[]{"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                    CalendarContract.Calendars._ID + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String owner = cursor.getString(1);
                if (result == -1) result = cursor.getLong(0);
                if (owner != null && owner.equals(cursor.getString(2))) {
                    result = cursor.getLong(0);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Ids of this app's events that are not deleted.
     */
    public static List<Long> getCalendarEvents(Context context) {
        List<Long> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.CUSTOM_APP_PACKAGE + " = ? AND " + CalendarContract.Events.DELETED + " = ?",
                    new String[]{context.getPackageName(), "0"},
                    null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public static boolean isCalendarEventsInCalendar(Context context, SBFoodMealPlan plan) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    MEAL_EVENT_SELECTION,
                    new String[]{context.getPackageName(), getMealUniqueId(plan), "0"},
                    null);
            result = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Returns true when at least one event of the meal was deleted.
     */
    public static boolean deleteCalendarEventInCalendar(Context context, SBFoodMealPlan plan) {
        int rows = 0;
        try {
            rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    MEAL_EVENT_SELECTION,
                    new String[]{context.getPackageName(), getMealUniqueId(plan), "0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows > 0;
    }
}
