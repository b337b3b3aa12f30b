/*
 * Builds a calendar title from a day's date as the standalone full month name followed by the
 * year. It uses the "LLLL yyyy" pattern with the default locale, captured once when the formatter
 * is created.
 */
package com.prolificinteractive.materialcalendarview.formatter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Title formatter showing the month name and the year
 */
public class MonthFormatter implements TitleFormatter {
    
    private final DateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    @Override
    public CharSequence format(CalendarDay day) {
        return monthFormat.format(day.getDate());
    }
}
