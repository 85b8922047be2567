/*
 * Counts whole calendar days between two epoch-millisecond instants in the default time zone,
 * turning each into a Joda LocalDate so that the time of day is dropped.
 */
package com.welronix.bpo.common;

import java.util.Calendar;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DateUtils {
    public static int daysBetween(long startMillis, long endMillis) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startMillis);
        LocalDate start = LocalDate.fromCalendarFields(startCal);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endMillis);
        LocalDate end = LocalDate.fromCalendarFields(endCal);

        // Negative when end precedes start; 23:59 on one day to 00:01 on the next gives 1.
        return Days.daysBetween(start, end).getDays();
    }
}
