package net.ralranor.bobtime.util.imageProcessing.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Puts a blurred picture of one screen behind the next one. execute() takes a shrunk snapshot of
 * the calling activity and blurs it; the activity it then starts calls setBackground() to use the
 * snapshot, faded by withAlpha over the withFilterColor colour, as its window background.
 */
public class BlurBehind {

    /** The snapshot is taken at 1/DOWNSCALE of the screen size; the window stretches it back. */
    private static final int DOWNSCALE = 8;
    private static final int BLUR_RADIUS = 4;

    private static BlurBehind sInstance;

    private Bitmap mBlurredBitmap;
    private int mAlpha = 255;
    private int mFilterColor;
    private boolean mHasFilterColor = false;

    public static synchronized BlurBehind getInstance() {
        if (sInstance == null) {
            sInstance = new BlurBehind();
        }
        return sInstance;
    }

    /** Snapshots and blurs the activity's whole window, then calls the listener. */
    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decorView = activity.getWindow().getDecorView();
        // A window that has not been laid out yet has no size; a 1x1 picture stands in for it.
        int width = Math.max(1, decorView.getWidth() / DOWNSCALE);
        int height = Math.max(1, decorView.getHeight() / DOWNSCALE);
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            Canvas canvas = new Canvas(snapshot);
            canvas.scale((float) width / decorView.getWidth(), (float) height / decorView.getHeight());
            decorView.draw(canvas);
        }
        BoxBlur.blur(snapshot, BLUR_RADIUS);
        mBlurredBitmap = snapshot;

        listener.onBlurComplete();
    }

    /** Opacity of the blurred picture over the filter colour, 0 to 255. */
    public BlurBehind withAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    /** Colour laid under the blurred picture. */
    public BlurBehind withFilterColor(int filterColor) {
        mFilterColor = filterColor;
        mHasFilterColor = true;
        return this;
    }

    /** Sets the last blurred snapshot as the activity's window background; nothing without one. */
    public void setBackground(Activity activity) {
        if (mBlurredBitmap == null) {
            return;
        }
        Bitmap background = Bitmap.createBitmap(mBlurredBitmap.getWidth(), mBlurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        if (mHasFilterColor) {
            canvas.drawColor(mFilterColor);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(mAlpha);
        canvas.drawBitmap(mBlurredBitmap, 0, 0, paint);

        activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
    }
}
