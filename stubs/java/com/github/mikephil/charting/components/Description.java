// Stand-in for com.github.mikephil.charting.components.Description (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's lower right corner. */
public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
