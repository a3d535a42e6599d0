// Stand-in for com.github.mikephil.charting.components.AxisBase (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.NumberFormat;

/**
 * An axis: its range (fixed, or taken from the data when not set), its label count and spacing,
 * and how a position becomes a label.
 */
public class AxisBase {

    private float granularity;
    private Float axisMinimum;
    private Float axisMaximum;
    private int labelCount = 5;
    private IAxisValueFormatter valueFormatter;

    /** The app only turns off the right axis, which the chart never draws. */
    public void setEnabled(boolean enabled) {
    }

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The fixed minimum, or dataMin when none is set. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    /** The fixed maximum, or dataMax when none is set. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    /** count is kept within 2 to 25; the app never forces it, so force is ignored. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(3);
        return format.format(value);
    }
}
