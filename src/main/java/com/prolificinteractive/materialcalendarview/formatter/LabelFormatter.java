package com.prolificinteractive.materialcalendarview.formatter;

import android.text.SpannableStringBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

/**
 * Title formatter that uses specific text labels.
 */
public class LabelFormatter implements TitleFormatter {

    private final CharSequence[] labels;

    /**
     * @param labels one label for each month of the year. There must be
     * at least 12 labels in the array.
     */
    public LabelFormatter(CharSequence[] labels) {
        // Checked before the length, which would otherwise throw on null.
        if (labels == null) {
            throw new IllegalArgumentException("Label array cannot be null");
        }
        // A longer array is accepted, but only the indices that getMonth returns are ever read.
        if (labels.length < 12) {
            throw new IllegalArgumentException("Label array is too short");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // The label is picked by using getMonth directly as the array index. For example, label
        // "Q" and year 5 give "Q 5".
        return new SpannableStringBuilder()
                .append(labels[day.getMonth()])
                .append(" ")
                .append(String.valueOf(day.getYear()));
    }

}
