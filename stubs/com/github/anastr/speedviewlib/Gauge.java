package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.cap.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speedviewlib gauge, which no registry serves: a view that holds a value from 0
 * to 100 and a list of sections.
 */
public abstract class Gauge extends View {
    private final ArrayList<Section> sections = new ArrayList<>();
    private float speed;

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Section> getSections() {
        return sections;
    }

    public void clearSections() {
        sections.clear();
        invalidate();
    }

    public void addSections(List<Section> newSections) {
        sections.addAll(newSections);
        invalidate();
    }

    /**
     * Moves the gauge to the value, kept within 0 to 100.
     */
    public void speedTo(float value) {
        speed = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * This stand-in never trembles, so the setting has nothing to change.
     */
    public void setWithTremble(boolean withTremble) {
    }
}
