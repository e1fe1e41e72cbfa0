package com.lorrelix.neodoctor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. The day lists hold local midnights made by the same "dd-MMMM-yyyy" round trip
 * that models.Doctor uses for its date map, so they match its keys.
 */
public class CustomDate {

    /**
     * Today first, then the following days in ascending order.
     */
    public static ArrayList<Date> getNextDate(int numberOfDays) {
        return getDates(numberOfDays, 0, 1);
    }

    /**
     * Yesterday first, then earlier days, so the last entry is the earliest.
     */
    public static ArrayList<Date> getPreviousDate(int numberOfDays) {
        return getDates(numberOfDays, -1, -1);
    }

    private static ArrayList<Date> getDates(int numberOfDays, int firstOffset, int step) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, firstOffset);
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = 0; i < numberOfDays; i++) {
            try {
                dates.add(format.parse(format.format(calendar.getTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.add(Calendar.DATE, step);
        }
        return dates;
    }

    /**
     * The server's query date, e.g. "2024-03-09". Null gives null.
     */
    public static String getStringDate(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Parses a server timestamp such as "2024-03-09T10:15:00.000Z" (IST wall time) into a Date.
     */
    public static Date getDateToString(String dateString) {
        return TimeSlotsDataProvider.parseDateTime(dateString);
    }
}
