package net.ralranor.bobtime.util.imageProcessing.blur;

/**
 * Simple event listener to get notified when blur process has finished
 */
public interface OnBlurCompleteListener {
    /**
     * Called after the blur has finished; no result is passed in.
     */
    void onBlurComplete();
}
