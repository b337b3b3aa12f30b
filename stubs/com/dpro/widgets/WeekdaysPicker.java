package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WeekdaysPicker widget, which no registry serves: one toggle per day, keyed by
 * Calendar day number (1 is Sunday).
 */
public class WeekdaysPicker extends LinearLayout {
    private final LinkedHashMap<Integer, CheckBox> toggles = new LinkedHashMap<>();

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the days in the map's order, each ticked as the map says.
     */
    public void setCustomDays(LinkedHashMap<Integer, Boolean> days) {
        removeAllViews();
        toggles.clear();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (Map.Entry<Integer, Boolean> day : days.entrySet()) {
            CheckBox toggle = new CheckBox(getContext());
            toggle.setText(names[day.getKey()]);
            toggle.setChecked(day.getValue());
            toggles.put(day.getKey(), toggle);
            addView(toggle);
        }
    }

    public void setEditable(boolean editable) {
        for (CheckBox toggle : toggles.values())
            toggle.setEnabled(editable);
    }

    public List<Integer> getSelectedDays() {
        List<Integer> selected = new ArrayList<>();
        for (Map.Entry<Integer, CheckBox> day : toggles.entrySet())
            if (day.getValue().isChecked())
                selected.add(day.getKey());
        return selected;
    }
}
