// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

/**
 * A horizontal line at a fixed value on an axis.
 */
public class LimitLine extends ComponentBase {

    private final float limit;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public LimitLine(float limit, String label) {
        this(limit);
    }

    public float getLimit() {
        return limit;
    }

    public void setLineColor(int color) {
    }

    public void setLineWidth(float width) {
    }
}
