// Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis position into its label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
