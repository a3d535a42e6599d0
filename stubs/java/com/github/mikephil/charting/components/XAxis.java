// Stand-in for com.github.mikephil.charting.components.XAxis (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels of the x axis go. */
    public enum XAxisPosition {
        BOTTOM
    }

    /** The labels are always drawn below the chart. */
    public void setPosition(XAxisPosition position) {
    }

}
