package com.lanrilor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser
{
    /**
     * Parse a date string according to the given pattern.
     * @param datestr the date string
     * @param pattern the SimpleDateFormat pattern
     * @return the parsed date
     * @throws RuntimeException if the string cannot be parsed
     */
    public static Date parseDate(String datestr, String pattern) {

        // Locale.US keeps month and day names English whatever the device locale; a new formatter
        // each call avoids SimpleDateFormat's lack of thread safety.
        SimpleDateFormat dateFormat =  new SimpleDateFormat(pattern, Locale.US);
            // Parse the passed date according to given pattern, which is assumed to be English
        try {
            // parse() may stop early and ignore trailing text without error.
            return dateFormat.parse(datestr);
        } catch (ParseException e) {
            // Unchecked, so callers are not forced to handle a bad date string.
            throw new RuntimeException(e);
        }
    }
}
