/*
 * Converts between seconds-since-epoch doubles, Calendar objects and date strings in several
 * patterns, and compares Calendars by calendar day. Every formatter is created on each call with
 * the default locale and time zone, so results follow the device settings. The seconds/string pair
 * is how dates are stored as day strings: doubleToString drops the time of day and stringToDouble
 * returns the start of that day. It also splits "hh:mm" strings into hours and minutes and maps
 * weekdays to a Monday-first index.
 */
package com.evrenor.evrenor.utils;

import android.content.Context;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBBasePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SBDateUtils {
    // Local formats
    private static final String FORMAT_DATE                   = "yyyy-MM-dd";
    private static final String FORMAT_DATE_DOTS              = "dd.MM.yyyy";
    private static final String FORMAT_DATE_MONTH_NAME        = "MMM dd, yyyy";
    private static final String FORMAT_DATE_TRACKER_SUMMARY   = "EEEE, dd.MM.yyyy";

    /**
     * Multiplies seconds by 1000 and truncates to whole milliseconds, then formats year-month-day
     * in local time, so any two values within one local day give the same string.
     */
    public static String doubleToString (double source) {
        long itemLong = (long)(source * 1000);
        Date itemDate = new Date(itemLong);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE);
        return sdf.format(itemDate);
    }

    /**
     * Parses a year-month-day string to local midnight and divides the milliseconds by 1000 with
     * long division. A ParseException is swallowed and leaves 0.
     */
    public static double stringToDouble (String source) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat(FORMAT_DATE);
        long msDate = 0l;
        try {
            msDate = iso8601Format.parse(source).getTime();
        } catch (ParseException e) {
        }
        return msDate / 1000l;
    }

    public static String calendarToDateString(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE);
        String date = sdf.format(calendar.getTime());
        return date;
    }

    public static String calendarToDateStringWithDots(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_DOTS);
        String date = sdf.format(calendar.getTime());
        return date;
    }
    
     public static String calendarToDateStringTrackerSummary(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TRACKER_SUMMARY);
        String date = sdf.format(calendar.getTime());
        return date;
    }

    /**
     * On a parse failure the stack trace is printed and the calendar keeps the current moment from
     * its constructor.
     */
    public static Calendar dateStringToCalendar(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE);
        GregorianCalendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Compares year, month and day of month only, so any time of day today returns true.
     */
    public static boolean isTodayCalendar(Calendar calendar) {
        Calendar currentDateCalendar = new GregorianCalendar();
        return (currentDateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentDateCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentDateCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Rebuilds both calendars from year, month and day alone, zeroing the time parts before
     * comparing, so two moments on the same day return true.
     */
    public static boolean isCalendarDateIsSameOrAfter(Calendar calendar1, Calendar calendar2) {
        Calendar dateCalendar1 = new GregorianCalendar(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
        Calendar dateCalendar2 = new GregorianCalendar(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
        return (dateCalendar1.getTimeInMillis() >= dateCalendar2.getTimeInMillis());
    }

    public static String calendarToDateStringWithMonthName(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_MONTH_NAME);
        String result = sdf.format(calendar.getTime());
        // Uppercases the first character of the formatted text, which matters in locales whose
        // short month names start in lowercase.
        String capitalLetter = result.substring(0, 1).toUpperCase();
        result = String.format("%s%s", capitalLetter, result.substring(1));
        return result;
    }

    public static int getIntTimeFromStr(String value) {
        // Removes every colon and parses the rest as one number, e.g. "07:30" becomes "0730" and
        // then 730; non-digit text throws NumberFormatException.
        String str = value.replace(":", "");
        return Integer.parseInt(str);
    }

    public static int getIntDateFromCalendar(Calendar cal) {
        // Joins the year with the month and day fields as Calendar reports them, each padded to
        // two digits, and parses the digits as one int.
        String str = String.format("%d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return Integer.parseInt(str);
    }

    public static Calendar getTodayCalendar() {
        Calendar cal = getCalendarByMiliseconds(System.currentTimeMillis());
        return cal;
    }

    public static Calendar getCalendarByMiliseconds(long value) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(value);
        return cal;
    }

    public static boolean isSameDates(Calendar cal1, Calendar cal2) {
        // True only when year, month and day of month all match, the same test as
        // isTwoCalendarEqualByDate.
        if(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
            if(cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
                return true;
            else
                return false;
        } else
            return false;
    }

    public static boolean isTwoCalendarEqualByDate(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Builds a date label ordered day, month, year when the language code is ru_RU and month, day,
     * year otherwise. It then adds the today, yesterday or tomorrow string in front when cal falls
     * on one of those days.
     */
    public static String getDayNameByCalendarForFoodDiary(Calendar cal, Context context) {
        Calendar today = getTodayCalendar();

        Calendar yesterday = getTodayCalendar();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        Calendar tomorrow = getTodayCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        // Month names come from the default locale, not from the stored language code.
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");

        String month_name = month_date.format(cal.getTime());

        String res;

        // ru_RU is passed as the fallback value, so it also picks the day-first order.
        String localeCode = SBBasePreferences.getUserAuthLanguage(context, "ru_RU");

        if (localeCode.equalsIgnoreCase("ru_RU")) {
            res = String.format("%02d %s, %d", cal.get(Calendar.DAY_OF_MONTH), month_name, cal.get(Calendar.YEAR));
        } else {
            res = String.format("%s %02d, %d", month_name, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.YEAR));
        }

        if(isTwoCalendarEqualByDate(today, cal))
            res = context.getResources().getString(R.string.activity_food_dairy_today) + ", " + res;
        else if(isTwoCalendarEqualByDate(yesterday, cal))
            res = context.getResources().getString(R.string.activity_food_dairy_yesterday) + ", " + res;
        else if(isTwoCalendarEqualByDate(tomorrow, cal))
            res = context.getResources().getString(R.string.activity_food_dairy_tomorrow) + ", " + res;

        return res;
    }

    /**
     * Maps Calendar's Sunday-first numbering to a Monday-first index, Monday 1 through Sunday 7;
     * the default branch gives 1.
     */
    public static int getDayIndex(Calendar calendar) {
        int res;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                res = 7;
                break;
            case Calendar.MONDAY:
                res = 1;
                break;
            case Calendar.TUESDAY:
                res = 2;
                break;
            case Calendar.WEDNESDAY:
                res = 3;
                break;
            case Calendar.THURSDAY:
                res = 4;
                break;
            case Calendar.FRIDAY:
                res = 5;
                break;
            case Calendar.SATURDAY:
                res = 6;
                break;
            default:
                res = 1;
                break;
        }
        return res;
    }

    /**
     * @param timeString String like "hh:mm"
     * @return hours from string or -1 if they can't be read
     */
    public static int getHoursFromTimeString(String timeString) {
        int index = timeString.indexOf(":");
        // Requiring index > 0 means at least one character must come before the colon: "7:30"
        // gives 7, ":30" gives -1, and the text after the colon is not checked.
        if (index > 0) {
            String hoursString = timeString.substring(0, index);
            try {
                return Integer.parseInt(hoursString);
            } catch (NumberFormatException exception) {}
        }
        return -1;
    }

    public static int getMinutesFromTimeString(String timeString) {
        int index = timeString.indexOf(":");
        // Needs at least one character on each side of the colon: "7:30" gives 30, while "7:",
        // ":30" and non-numeric minutes all give -1.
        if (index > 0 && index < timeString.length() - 1) {
            String minutesString = timeString.substring(index + 1);
            try {
                return Integer.parseInt(minutesString);
            } catch (NumberFormatException exception) {}
        }
        return -1;
    }
}
