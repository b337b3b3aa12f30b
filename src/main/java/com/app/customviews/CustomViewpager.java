/*
 * A ViewPager subclass with no added behaviour; its two-argument constructor lets layout XML
 * inflate it.
 */
package com.app.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The welcome slider's pager.
 */
public class CustomViewpager extends ViewPager {
    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
