// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.utils;

/**
 * The drawing area; only passed to value formatters.
 */
public class ViewPortHandler {
}
