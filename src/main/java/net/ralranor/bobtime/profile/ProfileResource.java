/*
 * Lazily creates one shared holder of two drawables loaded from the app's resources, so every
 * caller gets the same Drawable objects rather than loading new ones.
 */
package net.ralranor.bobtime.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.ralranor.bobtime.R;

public class ProfileResource {
    // 싱글톤
    private static ProfileResource instance = null;

    public Drawable mDrawableIconGrayHeart;
    public Drawable mDrawableIconEye;


    private ProfileResource(Context context) {
        mDrawableIconGrayHeart = ContextCompat.getDrawable(context, R.drawable.temp_icon_gray_heart);
        mDrawableIconEye = ContextCompat.getDrawable(context, R.drawable.temp_icon_eye);
    }

    /**
     * 인스턴스를 얻는다.
     */
    public static synchronized ProfileResource getInstance(Context context) {
        // Only the first call's context is used to load the drawables; later calls return the
        // existing instance and ignore their argument. synchronized stops two threads from both
        // seeing null and building two instances.
        if (instance == null)
            instance = new ProfileResource(context);

        return instance;
    }
}
