/*
 * Turns a calendar day into its day-of-month number without padding, so the seventh gives "7". The
 * SimpleDateFormat with pattern "d" and the default locale is built once for each formatter
 * instance.
 */
package com.prolificinteractive.materialcalendarview.formatter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats calendar days as their day of the month
 */
public class DateFormatDayFormatter implements DayFormatter {
    
    private final DateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());

    @Override
    public String format(CalendarDay day) {
        return dayFormat.format(day.getDate());
    }
}
