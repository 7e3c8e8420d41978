// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

/**
 * Base of the chart parts (axes, legend, description, limit lines).
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
