/*
 * Cubic easing curves: each method moves a value from b at t = 0 to b + c at t = d by cubing the
 * time fraction.
 */
package net.ralranor.bobtime.util.imageProcessing.crop;

/**
 * Cubic easing.
 *
 */
public class Cubic implements Easing {

    @Override
    public double easeOut(double t, final double b, final double c, final double d) {
        return (c * ((t = t / d - 1) * t * t + 1) + b);
    }

    @Override
    public double easeIn(double t, final double b, final double c, final double d) {
        return (c * (t /= d) * t * t + b);
    }

    @Override
    public double easeInOut(double t, final double b, final double c, final double d) {
        // Time is now in half-durations, so with d=2 and t=1.5 this fails t<1 and gives b +
        // 0.9375c.
        if ((t /= d / 2) < 1) {
            return (c / 2 * t * t * t + b);
        } else {
            return (c / 2 * ((t -= 2) * t * t + 2) + b);
        }
    }
}
