package com.github.anastr.speedviewlib.extensions;

import com.github.anastr.speedviewlib.Gauge;
import com.github.anastr.speedviewlib.cap.Section;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs an action on every section of the gauge. The sections are cleared first
 * and added back after the action has run on each of them.
 */
public final class SectionsKt {

    public static final void forEachSection(Gauge $this$doOnSections, Function1<? super Section, Unit> action) {
        // The copy keeps the sections after clearSections so they can be added back. The action
        // runs while the gauge holds no sections.
        ArrayList<Section> copySections = new ArrayList<>(
                $this$doOnSections.getSections());

        $this$doOnSections.clearSections();
        for (Section section : copySections) {
            action.invoke(section);
        }
        $this$doOnSections.addSections(copySections);
    }
}
