package com.dorrerex.prayer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Each field is the whole elapsed time truncated to its own unit, not a breakdown, so the
     * fields must not be summed.
     */
    public static class DateDiff {
        public long diffMilliseconds = 0;
        public long diffSeconds = 0;
        public long diffMinutes = 0;
        public long diffHours = 0;
        public long diffDays = 0;
    }


    /**
     * Computes the difference between two dates.
     *
     * @param earlierDateString
     *            The earlier date as a String
     * @return An DateDiff object containing the computed diff.
     */
    public static DateDiff daysBetweenDateAndNow(String earlierDateString) {
        // Stays null when the string does not match the pattern, so callers get null on bad input.
        DateDiff dateDifference = null;
        try {
            // Z expects a numeric zone offset such as -0500 after the seconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ");

            Date earlierDate = dateFormat.parse(earlierDateString);
            dateDifference = daysBetweenDateAndNow(earlierDate);
        } catch (ParseException e) {

        }

        return dateDifference;
    }

    /**
     * Computes the difference between two dates.
     *
     * @param earlierDate
     *            The earlier date as a Date object
     * @return An DateDiff object containing the computed diff.
     */
    public static DateDiff daysBetweenDateAndNow(Date earlierDate) {
        Date currentDate = new Date();

        return daysBetweenDates(earlierDate, currentDate);
    }

    public static DateDiff daysBetweenDates(Date earlierDate, Date laterDate) {
        Calendar startCal  = Calendar.getInstance();
        Calendar endCal  = Calendar.getInstance();

        startCal.setTime(earlierDate);
        endCal.setTime(laterDate);

        long startMs = startCal.getTimeInMillis();
        long endMs = endCal.getTimeInMillis();

        // Negative when earlierDate is after laterDate; each division truncates toward zero, e.g.
        // 90061000 ms gives 90061 s, 1501 min, 25 h, 1 day.
        long diff = endMs - startMs;

        DateDiff difference = new DateDiff();
        difference.diffMilliseconds = diff;
        difference.diffSeconds = diff / 1000; //1000
        difference.diffMinutes = diff / 60000; //60000
        difference.diffHours = diff / 3600000; //3600000
        difference.diffDays = diff / 86400000; //86400000

        return difference;
    }

}
