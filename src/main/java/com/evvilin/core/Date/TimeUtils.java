/*
 * Collects static time helpers: unit constants, shared parsers and formatters for several feed
 * timestamp formats, calendar arithmetic on months and days, and friendly elapsed-time strings.
 * Values are epoch millis, and utcToLocal shifts them by the default zone's offsets so that
 * GMT-bound formatters such as DefaultTimeFormatter show local wall-clock time. The formatters and
 * the calendar field are single static instances used by every caller. The month-based helpers
 * take zero-based Calendar month numbers.
 */
package com.evvilin.core.Date;

import com.evvilin.core.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    public static final int DAYS_PER_WEEK = 7;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int HALF_DAYS_PER_DAY = 2;
    public static final int HOURS_PER_HALF_DAY = 12;
    public static final int HOURS_PER_DAY = 24;

    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND
            * SECONDS_PER_MINUTE;
    public static final int MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE
            * MINUTES_PER_HOUR;
    public static final int MILLISECONDS_PER_HALF_DAY = MILLISECONDS_PER_HOUR
            * HOURS_PER_HALF_DAY;
    public static final int MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR
            * HOURS_PER_DAY;

    /**
     * Every product fits in int; the largest, 604,800,000, is well below Integer.MAX_VALUE.
     */
    public static final int MILLISECONDS_PER_WEEK = MILLISECONDS_PER_DAY * DAYS_PER_WEEK;

    /**
     * Numeric-month pattern for the text that getTwitterTimeStamp builds after removing weekday
     * names and replacing month abbreviations with two-digit numbers.
     */
    public static final SimpleDateFormat twitterFormatterGingerbread = new SimpleDateFormat(
            "MM dd HH:mm:ss Z yyyy");
    public static final SimpleDateFormat twitterFormatter = new SimpleDateFormat(
            "EEE MMM dd HH:mm:ss Z yyyy");

    /**
     * Here Z reads a numeric offset such as +0000, whereas in the gReader pattern the Z is a
     * quoted literal.
     */
    public static final SimpleDateFormat facebookFormatter = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ");

    public static final SimpleDateFormat gReaderFormatter = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'");
    static {
        // The trailing 'Z' says UTC.
        gReaderFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static final SimpleDateFormat niceDateStampFormatter = new SimpleDateFormat(
            "MMM dd");
    public static final SimpleDateFormat niceTimeStampFormatter = new SimpleDateFormat(
            "MMM dd, HH:mm");
    public static final SimpleDateFormat niceTimeStampAMPMFormatter = new SimpleDateFormat(
            "MMM dd, hh:mm a");

    public static final SimpleDateFormat defaultFormatter = new SimpleDateFormat(
            "EEE, MMM dd 'at' hh:mm a");

    /**
     * Used by utcToLocal; each call overwrites its time, so it only holds the last value
     * converted.
     */
    public static final Calendar calendar = Calendar.getInstance();

    public static long roundDownTo(final long value, final long roundTo) {
        // Subtracts the remainder, so 12,345 rounded to 1,000 gives 12,000. Java's remainder keeps
        // the sign, so -1,500 gives -1,000, which rounds toward zero. A roundTo of 0 throws
        // ArithmeticException.
        return value - (value % roundTo);
    }

    public static long utcToLocal(final long utc) {
        Date date = new Date(utc);
        calendar.setTime(date);
        // Adds the default zone's standard and daylight offsets in force at that instant, so in a
        // zone two hours ahead with no DST, 0 becomes 7,200,000. The result is a shifted value
        // meant for display, not a real instant.
        return calendar.getTimeInMillis()
                + calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
    }

    public static String utcToString(final long utc) {
        Date date = new Date(utc);
        return getTimeStamp(date);
    }

    public static String getGmailTimeStamp(final long utc) {
        Date date = new Date(utc);
        return niceDateStampFormatter.format(date);
    }

    public static Date getDate(final long time) {
        return new Date(time);
    }

    public static String getDateHeader(final DefaultTimeFormatter timeFormatter,
            final long nowLocal, final long beginUtc, final long endUtc) {
        // Only begin is shifted, so nowLocal must already be local. The two year strings are
        // compared so the header drops the year when it is the current year and keeps it
        // otherwise.
        final long beginLocal = utcToLocal(beginUtc);
        String yearNow = timeFormatter.relativeYear(nowLocal);
        String year = timeFormatter.relativeYear(beginLocal);
        return yearNow.equals(year) ? timeFormatter.relativeDateString(
                beginLocal, false) : timeFormatter.relativeDateString(
                beginLocal, true);
    }

    public static String getNiceDuration(
            final DefaultTimeFormatter timeFormatter, final long nowLocal,
            final long beginUtc, final boolean allDayEvent, final long endUtc) {
        String s;
        // All-day events skip the times, so endUtc is not read in that case; otherwise the result
        // looks like 9:00am-10:30am in 12-hour form.
        if (allDayEvent) {
            s = "All day";
        } else {
            final long beginLocal = utcToLocal(beginUtc);
            final long endLocal = utcToLocal(endUtc);
            s = timeFormatter.relativeTimeString(beginLocal) + "-"
                    + timeFormatter.relativeTimeString(endLocal);
        }
        return s;
    }

    public static String getTimeStamp(final Date date) {
        return defaultFormatter.format(date);
    }

    public static int getDayOfLastMonth(final int year, final int month) {
        Calendar calendar = Calendar.getInstance();
        // Day 10 is set before the month, so a current day such as 31 cannot roll the calendar
        // into the next month when the target month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 10);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        // Stepping back one month makes the answer the length of the previous month: month 2
        // (March) yields February's 28 or 29, and month 0 rolls back to December of the prior
        // year.
        calendar.add(Calendar.MONTH, -1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfLastWeek(final int year, final int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 10);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        calendar.add(Calendar.MONTH, -1);
        // getDayOfLastMonth steps back one month on its own, so it receives the same year and
        // month, and the day set is the last day of the previous month. The result is a
        // DAY_OF_WEEK value from 1 (Sunday) to 7 (Saturday).
        calendar.set(Calendar.DAY_OF_MONTH, getDayOfLastMonth(year, month));

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static long addDate(final Date referenceDate, final int date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceDate);
        // Calendar addition carries across month and year ends and keeps the wall-clock time over
        // DST changes; a negative count moves backward.
        calendar.add(Calendar.DAY_OF_MONTH, date);
        return calendar.getTimeInMillis();
    }

    public static long addDate(final Long referenceDate, final int date) {
        Calendar calendar = Calendar.getInstance();
        // Auto-unboxing the Long throws NullPointerException when referenceDate is null.
        calendar.setTime(new Date(referenceDate));
        calendar.add(Calendar.DAY_OF_MONTH, date);
        return calendar.getTimeInMillis();
    }

    public static int getDayOfMonth(final int year, final int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 10);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        // Length of the given zero-based month, for example 28 or 29 for month 1.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getYear(final Date referenceDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceDate);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(final Date referenceDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceDate);
        // Zero-based, so January is 0.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfWeek(final Date referenceDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceDate);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static Date getTwitterTimeStamp(final String date) {
        return getTwitterTimeStamp(date, Utils.IsGingerbread());
    }

    public static Date getTwitterTimeStamp(String dateStr,
            final boolean isGingerbread) {
        Date date = null;
        ParsePosition pos = new ParsePosition(0);

        // On this path the numeric-month pattern is used. Weekday names and their trailing space
        // are removed first, then month abbreviations become two-digit numbers, so text in the
        // twitterFormatter shape becomes MM dd HH:mm:ss Z yyyy.
        if (isGingerbread) {
            dateStr = dateStr.replace("Sun ", "");
            dateStr = dateStr.replace("Mon ", "");
            dateStr = dateStr.replace("Tue ", "");
            dateStr = dateStr.replace("Wed ", "");
            dateStr = dateStr.replace("Thu ", "");
            dateStr = dateStr.replace("Fri ", "");
            dateStr = dateStr.replace("Sat ", "");

            dateStr = dateStr.replace("Jan", "01");
            dateStr = dateStr.replace("Feb", "02");
            dateStr = dateStr.replace("Mar", "03");
            dateStr = dateStr.replace("Apr", "04");
            dateStr = dateStr.replace("May", "05");
            dateStr = dateStr.replace("Jun", "06");
            dateStr = dateStr.replace("Jul", "07");
            dateStr = dateStr.replace("Aug", "08");
            dateStr = dateStr.replace("Sep", "09");
            dateStr = dateStr.replace("Oct", "10");
            dateStr = dateStr.replace("Nov", "11");
            dateStr = dateStr.replace("Dec", "12");

            date = twitterFormatterGingerbread.parse(dateStr, pos);
        } else {
            // Parsing with a ParsePosition returns null instead of throwing when the text does not
            // match, so callers must check for null; the Facebook and gReader parsers follow the
            // same rule.
            date = twitterFormatter.parse(dateStr, pos);
        }
        return date;
    }

    public static Date getFacebookTimeStamp(final String dateStr) {
        ParsePosition pos = new ParsePosition(0);
        return facebookFormatter.parse(dateStr, pos);
    }

    public static Date getGReaderTimeStamp(final String dateStr) {
        ParsePosition pos = new ParsePosition(0);
        // The trailing 'Z' is matched as a literal; the formatter reads the time in UTC.
        return gReaderFormatter.parse(dateStr, pos);
    }

    public static String getNiceTimeStamp(final Date date, final String day,
            final String hour, final String minute, final String second,
            final String apostrophe_s, final String ago) {
        return getNiceTimeStamp(date.getTime(), day, hour, minute, second,
                apostrophe_s, ago);
    }

    public static String getNiceTimeStamp(final long then, final String day,
            final String hour, final String minute, final String second,
            final String apostrophe_s, final String ago) {
        // Both instants get the same zone shift, so the difference is the plain elapsed time
        // unless a DST change falls in between.
        long now = new Date().getTime();
        long utcToLocal = utcToLocal(then);
        long nowUtcToLocal = utcToLocal(now);
        long duration = nowUtcToLocal - utcToLocal;
        duration = duration / 1000; // sec
        long minutes = duration / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long old = 0;

        String friendly = "";
        // The largest nonzero unit wins. For 7,500 s, minutes are 125, hours 2 and days 0, so the
        // text is 2 plus hour, then apostrophe_s because 2 exceeds 1, then ago.
        if (days > 0) {
            old = days;
            friendly = String.valueOf(days) + day;
        } else if (hours == 1) {
            // Exactly one hour gets fixed wording, and old set to 0 keeps the plural suffix off.
            old = 0;
            friendly = "about an hour";
        } else if (hours > 0) {
            old = hours;
            friendly = String.valueOf(hours) + hour;
        } else if (minutes > 0) {
            old = minutes;
            friendly = String.valueOf(minutes) + minute;
        } else {
            // A then later than now makes duration negative and lands here, giving a negative
            // seconds count with no plural suffix.
            old = duration;
            friendly = String.valueOf(duration) + second;
        }

        if (old > 1)
            friendly = friendly + apostrophe_s;

        return friendly + ago;
    }

    public static String getNiceTimeStampMessage(final long then,
            final String day, final String hour, final String minute,
            final String second, final String apostrophe_s, final String ago,
            final boolean is24HourFormat) {
        return getNiceTimeStampMessage(true, then, day, hour, minute, second,
                apostrophe_s, ago, is24HourFormat);
    }

    public static String getNiceTimeStampMessage(final boolean utcTime,
            final long then, final String day, final String hour,
            final String minute, final String second,
            final String apostrophe_s, final String ago, final boolean is24HourFormat) {
        return getNiceTimeStamp(then, is24HourFormat);
    }

    public static String getNiceTimeStamp(final long time, final boolean is24HourFormat) {
        // Uses the 24-hour month-day-time pattern or the hh:mm a one, both in the default time
        // zone.
        return (is24HourFormat) ? niceTimeStampFormatter.format(new Date(time))
                : niceTimeStampAMPMFormatter.format(new Date(time));
    }
}
