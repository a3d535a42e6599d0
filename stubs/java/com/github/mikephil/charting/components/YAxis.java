// Stand-in for com.github.mikephil.charting.components.YAxis (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
