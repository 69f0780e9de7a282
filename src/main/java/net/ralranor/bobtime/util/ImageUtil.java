/*
 * Turns a photo Uri into a downscaled, orientation-corrected JPEG saved under the public "BobTime"
 * directory and passed to the media scanner. getConvertedImageFile drives the steps: it resolves a
 * file path to read the EXIF orientation, builds a matrix from it, decodes and scales the image so
 * its longer side is at most resizingSize, applies the matrix, then writes the file. The full
 * image is decoded twice, once for its dimensions and once for scaling. Failures in decoding or
 * writing end in a null result instead of an exception.
 */
package net.ralranor.bobtime.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ImageUtil {

    /**
     * Result holder. dSize is read from the rotated bitmap, so a 90 degree turn swaps width and
     * height compared with the decoded image.
     */
    public static class ConvertedBitmapData {
        public File dImageFile; // return converted and  shrinked image file.
        public int[] dSize = new int[2]; // return size of resized image width, height.

    }

    /**
     * Decodes the whole bitmap just to read its size. On failure it returns {0, 0} rather than
     * null.
     */
    public static int[] getImageSize(Context context, Uri mainPhotoUri) {
        Bitmap bf = null;
        try
        {
            Log.d("image", "uri=" + ((mainPhotoUri == null) ? "null" : "exist") );
            bf = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mainPhotoUri);

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        int[] size = new int[2];
        if (bf != null) {
            size[0] = bf.getWidth();
            size[1] = bf.getHeight();
        }
        return size;
    }

    /**
     * Uses nearest-neighbour scaling because the filter argument is false.
     */
    private static Bitmap getResizingBitmap(Context context, Uri mainPhotoUri, int resizingSize) {
        //----------------- Resizing Code Start----------------
       int[] size = ImageUtil.getResizingValue(context, mainPhotoUri, resizingSize);
        Bitmap bitmap = null;
        try
        {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mainPhotoUri);

        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        // Both decode failures, FileNotFoundException included as an IOException, end here as
        // null.
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], false);
    }


    /**
     * Scales the longer side down to resizingSize and keeps the aspect ratio. For example,
     * 4000x3000 with 1080 gives 1080x810, 3000x4000 gives 810x1080, and a 2000 square gives
     * 1080x1080. Images already within the limit keep their size.
     */
    private static int[] getResizingValue(Context context, Uri mainPhotoUri, int resizingSize) {
        int[] size = getImageSize(context, mainPhotoUri);
        int width = size[0];
        int height = size[1];
        if (width > height)
        {
            if (width > resizingSize)
            {
                // The float product is cut down by the int cast. For example, 1000x333 at 500
                // gives a rate of 0.333, and 500 times that is 166.5, which becomes 166.
                float rate = (float) height / (float)width;
                size[0] = resizingSize;
                size[1] = (int)(resizingSize * rate);
            }
        }
        else if (width < height)
        {
            if (height > resizingSize)
            {
                float rate = (float) width / (float) height;
                size[0] = (int)(resizingSize * rate);
                size[1] = resizingSize;
            }
        }
        else
        {
            if (width > resizingSize)
            {
                size[0] = resizingSize;
                size[1] = resizingSize;
            }
        }

        //------------------ Resizing Code End-----------------
        return size;
    }

    /**
     * Returns null on any failure. The name has only one-second precision, so two saves in the
     * same second write to the same file.
     */
    private static java.io.File bitmapConvertToFile(Context context, Bitmap bm) {
        File photoFile = null;
        FileOutputStream imageFileOS = null;
        try {
            // An empty child name makes this File the BobTime directory itself.
            File f = new File(
                    Environment.getExternalStoragePublicDirectory("BobTime"),
                    ""); // photo directory

            if(!f.exists()) {
                // The mkdir result is ignored. If the directory is still missing, FileOutputStream
                // throws and the method returns null.
                f.mkdir();
            }

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            String imageFileName = "BobTime_" + timeStamp + ".jpg";
            photoFile = new File(f, imageFileName);

            imageFileOS = new FileOutputStream(photoFile);
            // Quality 30 on the 0 to 100 JPEG scale.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 30, imageFileOS)) {
                throw new IOException("JPEG compression failed");
            }

            // Scanning runs asynchronously and both callbacks are empty, so the method returns
            // before the scan finishes.
            MediaScannerConnection.scanFile(context,
                    new String[]{photoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {
                        }

                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
            photoFile = null;
        } finally {
            try {
                if (imageFileOS != null) {
                    imageFileOS.flush();
                    imageFileOS.close();
                }
            } catch (Exception e) {
                // A failed flush or close also drops the result, even after compression succeeded.
                photoFile = null;
            }
        }
        return photoFile;
    }

    /**
     * A file-scheme Uri gives its path directly. Other Uris are looked up in the MediaStore DATA
     * column. The result is null when the query returns no cursor or no rows, and
     * getColumnIndexOrThrow throws if that column is absent.
     */
    public static String getUriRealFilePath(Context context, Uri contentUri)
    {
        String filePath = null;
        if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            filePath = contentUri.getPath();
        } else {
            Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        Uri photoUri = Uri.parse(cursor.getString(idx));
                        filePath = photoUri.getPath();
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * Returns ORIENTATION_UNDEFINED (0) when the tag is missing and -1 when the file cannot be
     * read. getRotateMatrix turns both into an identity matrix.
     */
    private static int getImageOrientation(String imageFilePath){
        int exifOrientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFilePath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch (IOException ioe) {
            exifOrientation = -1;
            ioe.printStackTrace();
        }

        return exifOrientation;
    }

    /**
     * The matrix is later applied by Bitmap.createBitmap, so an identity result leaves the pixels
     * as decoded.
     */
    private static Matrix getRotateMatrix(int exifOrientation) {
        Matrix m = new Matrix();
        switch (exifOrientation) {
            case 1: //  [ 1] = ORIENTATION_NORMAL  // 일반적인 0
                // do nothing.
                break;
            case 3: //  [ 3] = ORIENTATION_ROTATE_180 // 180도 역삼각
                m.setRotate(180f);
                break;
            case 6: //  [ 6] = ORIENTATION_ROTATE_90  // 90도 오른쪽으로 고개를 돌렸을 때와 같은 방향
                m.setRotate(90f);
                break;
            case 8: //  [ 8] = ORIENTATION_ROTATE_270 // -90도  왼쪽으로 톨렸을 때 와 같은 방향
                m.setRotate(-90f);
                break;

            case 2: //  [ 2] = ORIENTATION_FLIP_HORIZONTAL // 좌우 반전
                m.setScale(-1, 1);
                break;

            case 4: //  [ 4] = ORIENTATION_FLIP_VERTICAL // 상하 반전
                // Rotating by 180 and then mirroring left to right comes out as a top-to-bottom
                // flip.
                m.setRotate(180f);
                m.postScale(-1, 1);
                break;

            case 5: //  [ 5] = ORIENTATION_TRANSPOSE // 5 (오른쪽) + 좌우 반전
                m.setRotate(90f);
                m.postScale(-1, 1);
                break;

            case 7: //  [ 7] = ORIENTATION_TRANSVERSE // 7 (왼쪽) + 좌우반전
                m.setRotate(-90f);
                m.postScale(-1, 1);
                break;

            case 0: //  [ 0] = ORIENTATION_UNDEFINED // undefined
                break;
            // This also covers -1 from an unreadable file, which leaves the image unrotated.
            default :
                break;
        }
        return m;
    }

    public static ConvertedBitmapData getConvertedImageFile(Context context, Uri mainPhotoUri, int resizingSize) {
        // mainPhotoUri must not be null, since toString is called on it here.
        Log.d("refri", String.format("upPictemPhoto mainPhotoUri=%s, resizingSize=%d", mainPhotoUri.toString(), resizingSize));
        ConvertedBitmapData data = new ConvertedBitmapData();
        String filePath = getUriRealFilePath(context, mainPhotoUri);
        Log.d("refri", String.format("filePath=%s", filePath));
        // Without a file path the orientation step is skipped and the image is left unrotated.
        int angle = (filePath != null) ? getImageOrientation(filePath) : 0;

        Matrix m = getRotateMatrix(angle);
        Bitmap bm = getResizingBitmap(context, mainPhotoUri, resizingSize);
        if (bm == null) {
            Log.d("error", "ImageUtil.getConvertedImageFile Bitmap return Null");
            return null;
        }

        // Rotation by 90 or -90 swaps the dimensions. For example, 1080x810 with orientation 6
        // becomes 810x1080, and that is what dSize records.
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        data.dImageFile = bitmapConvertToFile(context, bm);
        if (data.dImageFile == null) {
            // A failed write discards the converted bitmap and returns null instead of partial
            // data.
            return null;
        }
        data.dSize[0] = bm.getWidth();
        data.dSize[1] = bm.getHeight();
        return data;
    }

}
