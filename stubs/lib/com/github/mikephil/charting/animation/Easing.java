// Stand-in for the MPAndroidChart chart library (a renderer not served by Maven Central); it keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.animation;

public class Easing {

    /** Easing curves the app names for animateX/animateY. */
    public enum EasingOption {
        EaseInOutQuad
    }
}
