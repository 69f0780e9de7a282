package net.ralranor.bobtime.util.imageProcessing.blur;

import android.graphics.Bitmap;

/**
 * Plain Java box blur, used by BlurBehind and MyUtil.setBlur (RenderScript is not available
 * everywhere the app runs). Three box passes in each direction come close to a Gaussian blur.
 */
public class BoxBlur {

    private static final int PASSES = 3;

    /** Blurs a mutable bitmap in place; radius is in pixels, below 1 leaves it unchanged. */
    public static void blur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            // Each pass blurs the rows and writes them transposed, so the second pass blurs the
            // columns and turns the picture back.
            blurRows(pixels, buffer, width, height, radius);
            blurRows(buffer, pixels, height, width, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel of src (width x height) with its radius neighbours in the row, edges
     * repeated, and writes the result transposed into dst (height x width).
     */
    private static void blurRows(int[] src, int[] dst, int width, int height, int radius) {
        int window = radius * 2 + 1;
        int half = window / 2;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + clamp(i, width)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = (((a + half) / window) << 24) | (((r + half) / window) << 16)
                        | (((g + half) / window) << 8) | ((b + half) / window);
                int out = src[row + clamp(x - radius, width)];
                int in = src[row + clamp(x + radius + 1, width)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }
}
