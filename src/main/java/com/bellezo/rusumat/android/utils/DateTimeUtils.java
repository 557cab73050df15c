package com.bellezo.rusumat.android.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date strings as the server and the sign-up forms exchange them.
 */
public final class DateTimeUtils {

    /**
     * Birth dates are sent as the sign-up forms show them.
     */
    private static final String BIRTH_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Server dates are UTC, most significant field first, so two of them compare as strings in
     * time order.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateTimeUtils() {
    }

    /**
     * Today, the given number of years ago: an age range bound of "21" gives the birth date of
     * someone who turns 21 today.
     */
    public static String getBirthDateFromAgeRange(String ageRange) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -Integer.parseInt(ageRange.trim()));
        return new SimpleDateFormat(BIRTH_DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    public static String getCurrentServerFormattedDate() {
        return serverDateFormat().format(new Date());
    }

    /**
     * The server date in the device's time zone and format; a text that is not a server date is
     * returned as it is.
     */
    public static String getLocalFormattedDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        try {
            Date date = serverDateFormat().parse(serverDate);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (ParseException e) {
            return serverDate;
        }
    }

    private static SimpleDateFormat serverDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
