// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/**
 * Base of LineChart and PieChart: a plain view that keeps its data, description and legend.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Returns what setData set, or null before it and after clear(). */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void clear() {
        data = null;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void notifyDataSetChanged() {
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
    }
}
