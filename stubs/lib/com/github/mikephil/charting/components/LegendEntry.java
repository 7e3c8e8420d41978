// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

/**
 * One swatch of a custom legend: its colour and text.
 */
public class LegendEntry {

    public int formColor;
    public String label;

    public LegendEntry() {
    }
}
