/*
 * Paints a light grey background, then a green bar scaled to the value.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Stand-in for the speedviewlib progressive gauge: draws its value as a filled bar.
 */
public class ProgressiveGauge extends Gauge {
    private final Paint background = new Paint();
    private final Paint bar = new Paint();

    public ProgressiveGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.LTGRAY);
        bar.setColor(Color.rgb(46, 125, 50));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), background);
        canvas.drawRect(0, 0, getWidth() * getSpeed() / 100f, getHeight(), bar);
    }
}
