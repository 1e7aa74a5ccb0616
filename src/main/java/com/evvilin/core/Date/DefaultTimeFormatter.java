/*
 * Turns epoch-millisecond values into display strings: weekday names, dates with or without the
 * year, the year alone, and the time of day in 24-hour or lower-cased 12-hour form. Each formatter
 * is bound to one time zone when the object is built, either GMT or a named zone, and every method
 * reads that shared set of formatters.
 */
package com.evvilin.core.Date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DefaultTimeFormatter {
    final SimpleDateFormat dayNameFormatter = new SimpleDateFormat("EEEE");
    final SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
    final SimpleDateFormat dateFormatterYear = new SimpleDateFormat(
            "EEEE, d MMMM yyyy");
    final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, d MMMM");
    final SimpleDateFormat timeFormatter;

    /**
     * @param hr24
     *            if true, show time as 24-hour
     */
    public DefaultTimeFormatter(boolean hr24) {
        // In GMT the values are shown unshifted, which matches millis already moved to local
        // wall-clock time by TimeUtils.utcToLocal.
        TimeZone timezone = TimeZone.getTimeZone("GMT");
        if (hr24) {
            timeFormatter = new SimpleDateFormat("HH:mm");
        } else {
            timeFormatter = new SimpleDateFormat("h:mma");
        }
        dayNameFormatter.setTimeZone(timezone);
        timeFormatter.setTimeZone(timezone);
        dateFormatterYear.setTimeZone(timezone);
        dateFormatter.setTimeZone(timezone);
        yearFormatter.setTimeZone(timezone);
    }

    /**
     * @param hr24
     *            if true, show time as 24-hour
     */
    public DefaultTimeFormatter(boolean hr24, String timeZone) {
        // TimeZone.getTimeZone falls back to GMT when the ID is not recognized, so an unknown ID
        // formats in GMT.
        TimeZone timezone = TimeZone.getTimeZone(timeZone);
        if (hr24) {
            timeFormatter = new SimpleDateFormat("HH:mm");
        } else {
            timeFormatter = new SimpleDateFormat("h:mma");
        }
        dayNameFormatter.setTimeZone(timezone);
        timeFormatter.setTimeZone(timezone);
        dateFormatterYear.setTimeZone(timezone);
        dateFormatter.setTimeZone(timezone);
        yearFormatter.setTimeZone(timezone);
    }

    public String relativeDateString(final long date, final boolean includeYear) {
        return (includeYear) ? dateFormatterYear.format(new Date(date))
                : dateFormatter.format(new Date(date));
    }

    public String timeOfDayString(final long now) {
        // Lower-casing only changes the 12-hour AM/PM marker, so 3:05PM becomes 3:05pm; 24-hour
        // output has no letters.
        return timeFormatter.format(new Date(now)).toLowerCase();
    }

    public String dailyRelativeStart(final long begin, final long end,
            final long now) {
        return relativeDayName(begin, false, now);
    }

    public String relativeDayName(final long then, final boolean noToday,
            final long now) {
        // Gives just the weekday name when then falls on the same day as now, otherwise the
        // weekday, day, month name and year.
        return (isToday(then, now)) ? dayNameFormatter
                .format(new Date(then)) : dateFormatterYear.format(new Date(
                then));
    }

    public String relativeYear(final long date) {
        return yearFormatter.format(new Date(date));
    }

    private boolean isToday(final long then, final long now) {
        // Integer division counts whole days since the epoch, so the day boundary is midnight UTC
        // of the raw millis: 90,000,000 and 100,000,000 both give day 1 and match.
        return (then / (1000 * 60 * 60 * 24)) == (now / (1000 * 60 * 60 * 24));
    }

    public String relativeTimeString(final long date) {
        return timeOfDayString(date);
    }
}
