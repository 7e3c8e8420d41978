// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.highlight;

/**
 * A selected value; only passed through the selection listener.
 */
public class Highlight {
}
