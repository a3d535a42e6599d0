// Stand-in for com.github.mikephil.charting.data.Entry (its library is not served by any registry): only what this app calls.
package com.github.mikephil.charting.data;

/** One data point. */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
