package net.ralranor.bobtime.util.imageProcessing.crop;

/**
 * Easing equations indicating how a value changes.
 *
 */
public interface Easing {
    /**
     * Decelerating from zero velocity.
     *
     * @param t current time
     * @param b beginning value
     * @param c change in value
     * @param d duration of animation
     * @return The new value
     */
    double easeOut(double t, double b, double c, double d);

    /**
     * Acceleration from zero velocity.
     *
     * @param t current time
     * @param b beginning value
     * @param c change in value
     * @param d duration of animation
     * @return The new value
     */
    double easeIn(double t, double b, double c, double d);

    /**
     * Acceleration until halfway, then deceleration.
     *
     * @param t current time
     * @param b beginning value
     * @param c change in value
     * @param d duration of animation
     * @return The new value
     */
    double easeInOut(double t, double b, double c, double d);
}
