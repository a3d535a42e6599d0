// Stand-in for the MPAndroidChart library's YAxis (not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
