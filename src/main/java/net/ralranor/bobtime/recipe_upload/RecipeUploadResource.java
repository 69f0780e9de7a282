/*
 * Lazily creates one shared holder for the upload screens' delete "x" icon. The first context
 * passed to getInstance loads it, and every caller afterwards gets the same Drawable object.
 */
package net.ralranor.bobtime.recipe_upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.ralranor.bobtime.R;

public class RecipeUploadResource {
	public static synchronized RecipeUploadResource getInstance(Context context) {
		if (instance == null) {
			instance = new RecipeUploadResource(context);

		}
		return instance;
	}

	private static RecipeUploadResource instance = null;

	public Drawable mDrawableIconX;
	
	private RecipeUploadResource(Context context) {
		mDrawableIconX = ContextCompat.getDrawable(context, R.drawable.icon_delete_x);
	}
}
