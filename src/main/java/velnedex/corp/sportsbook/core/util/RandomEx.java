/*
 * Random with an extra method for a non-negative int.
 */
package velnedex.corp.sportsbook.core.util;

import java.util.Random;

public class RandomEx extends Random {

    public RandomEx() {
    }

    public RandomEx(int seed) {
        super(seed);
    }

    public int nextNonNegative() {
        // Taking 31 random bits gives a value from 0 to Integer.MAX_VALUE inclusive.
        return next(31);
    }
}
