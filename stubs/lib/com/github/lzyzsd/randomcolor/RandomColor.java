// Stand-in for the RandomColor library (com.github.lzyzsd.randomcolor, not served by Maven Central).
package com.github.lzyzsd.randomcolor;

import java.util.Random;

/**
 * Hands out random opaque colours.
 */
public class RandomColor {

    private final Random random = new Random();

    public RandomColor() {
    }

    /** Returns count random opaque ARGB colours. */
    public int[] randomColor(int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; ++i) {
            colors[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return colors;
    }
}
