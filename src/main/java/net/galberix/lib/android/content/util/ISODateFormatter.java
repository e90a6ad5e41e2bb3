/*
 * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between threads.
 * Each formatter is strict, uses the US locale, and is set to UTC unless its pattern is date-only.
 * Parsing tries the patterns in order and returns the first match; a null text gives null without
 * parsing.
 */
package net.galberix.lib.android.content.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates and times. Times are in UTC; a date alone is a calendar day in the device's
 * time zone. A text that does not parse gives null.
 */
public final class ISODateFormatter {

    private static final String DATE = "yyyy-MM-dd";
    private static final String BASIC_DATE = "yyyyMMdd";
    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Ordered longest first, because parse accepts trailing text. If the plain pattern came first,
     * a text with milliseconds and a zone would match it and lose both.
     */
    private static final String[] DATE_TIME_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", DATE_TIME};

    private ISODateFormatter() {
    }

    private static SimpleDateFormat formatter(String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Date-only patterns keep the default time zone, so a parsed date is local midnight.
        if (!DATE.equals(pattern) && !BASIC_DATE.equals(pattern)) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        format.setLenient(false);
        return format;
    }

    private static Date parse(String pattern, String text) {
        try {
            return text == null ? null : formatter(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date part only, as in "1990-05-21". */
    public static String formatDate(Date date) {
        return formatter(DATE).format(date);
    }

    /** Date and time with milliseconds and zone, as in "2014-05-21T10:15:30.000Z". */
    public static String format(Date date) {
        return formatter(DATE_TIME_PATTERNS[0]).format(date);
    }

    /** A date in either ISO form, as in "1990-05-21" or "19900521". */
    public static Date parseISODate(String text) {
        final Date date = parse(DATE, text);
        // For an eight-digit basic date, the dashed pattern reads all eight digits as the year and
        // fails at the missing dash, so the basic pattern takes over.
        return date != null ? date : parse(BASIC_DATE, text);
    }

    /** Date and time, with or without milliseconds and zone (UTC when none is given). */
    public static Date parseISODateAndTime(String text) {
        for (String pattern : DATE_TIME_PATTERNS) {
            final Date date = parse(pattern, text);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /** The 19-character form "yyyy-MM-ddTHH:mm:ss", in UTC. */
    public static Date newParseISODateAndTime(String text) {
        return parse(DATE_TIME, text);
    }
}
