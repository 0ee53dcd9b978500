/*
 * Date helpers that format dates in the default locale and work out week numbers, month lengths
 * and the bounds of a week with Calendar. Each method builds its own Calendar or SimpleDateFormat,
 * so calls share no state.
 */
package com.alririo.profit.tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeTool {

    public static final String FORMAT_FILE = "yyyy-MM-dd HH-mm-ss";
    /**
     * Backup name suffix: no "-", so backup.Tools.cutLast finds the dash that addLast put before it.
     */
    public static final String FORMAT_BACKUP = "yyyyMMdd_HHmmss";

    public static final String FORMAT_DATE_TIME = "dd MMM yyyy HH:mm";
    public static final String FORMAT_SHORT_DATE = "dd MMM yyyy";
    public static final String FORMAT_DAY_DATE_TIME = "EE, dd MMM yyyy HH:mm";
    public static final String FORMAT_DATE = "EE, dd MMMM yyyy";
    public static final String FORMAT_TIME = "HH:mm";

    public static final String FORMAT_MONTH_NAME = "MMMM";

    /**
     * The week number follows the default locale's rules for the first day of the week and the
     * minimal days in the first week.
     */
    public static int getWeekFromDate(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public static Date getCurrentDateTime() {
        return Calendar.getInstance().getTime();
    }

    public static String format(Date dateTime, String format) {
        return getFormat(format).format(dateTime);
    }

    public static int getDaysInMonth(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // getActualMaximum gives the real length of the month, for example 29 for a date in
        // February 2024 and 28 for one in February 2023.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date getStartDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moves to the locale's first weekday within the same week and keeps the time of day.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    public static Date getEndDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        // Adding six days to the first day of the week gives its last day. For example, with
        // Monday as the first day, Wednesday the 5th gives Sunday the 9th. The time of day is
        // kept.
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        return calendar.getTime();
    }

    public static SimpleDateFormat getFormat(String format) {
        return new SimpleDateFormat(format, Locale.getDefault());
    }

    public static Calendar toCalendar(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
