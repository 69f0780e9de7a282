/*
 * Loads a fixed set of recipe drawables and dp-based pixel sizes once, then exposes them to
 * callers as public fields. The drawables cover the card and feed like buttons, the go-to,
 * ingredient and utensil icons, and the add-list icons. getInstance creates the single instance on
 * first use, so every caller receives the same Drawable objects and the same pixel values.
 */
package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

public class RecipeResource {
	/**
	 * Synchronized so that two threads cannot both see null and build separate instances. Only the
	 * first call's context is used, and the contexts of later calls are ignored.
	 */
	public static synchronized RecipeResource getInstance(Context context) {
		if (instance == null) {
			instance = new RecipeResource(context);

		}
		return instance;
	}

	private static RecipeResource instance = null;

	/**
	 * Each like drawable has a plain and a clicked variant, for both the icon and the button
	 * background, in card and feed styles.
	 */
	public Drawable mDrawableIconCardLike, mDrawableIconCardLikeClicked,
			mDrawableBackgroundCardLike, mDrawableBackgroundCardLikeClicked,
			mDrawableIconFeedLike, mDrawableIconFeedLikeClicked,
			mDrawableBackgroundFeedLike, mDrawableBackgroundFeedLikeClicked;

	public Drawable mDrawableIconGoTo, mDrawableIconIngredient,
			mDrawableIconUtensil;

	/**
	 * Loaded from the same drawable resources as mDrawableIconIngredient and mDrawableIconUtensil.
	 */
	public Drawable mDrawableIconIngredientSmall,
			mDrawableIconUtensilSmall;

	public Drawable mDrawableIconAddListDefault,
					mDrawableIconAddListChecked;

	
	/**
	 * Pixel counts for the dp value in each name, worked out by MyUtil.dp2px with the first
	 * context's display; for example, mDP_16 holds 16 dp in pixels.
	 */
	public int mDP_100,mDP_20, mDP_16, mDP_14, mDP_12, mDP_10, mDP_06, mDP_03, mDP_02, mDP_01;
	
	
	private RecipeResource(Context context) {
		mDrawableIconCardLike = ContextCompat.getDrawable(context,
				R.drawable.icon_recipe_card_like);
		mDrawableIconCardLikeClicked = ContextCompat.getDrawable(context,
				R.drawable.icon_recipe_card_like_pressed);
		mDrawableBackgroundCardLike = ContextCompat.getDrawable(context,
				R.drawable.background_recipe_card_like_button);
		mDrawableBackgroundCardLikeClicked = ContextCompat.getDrawable(context,
				R.drawable.background_recipe_card_like_button_clicked);
		
		mDrawableIconFeedLike = ContextCompat.getDrawable(context,
				R.drawable.icon_recipe_feed_like);
		mDrawableIconFeedLikeClicked = ContextCompat.getDrawable(context,
				R.drawable.icon_recipe_feed_like_pressed);
		mDrawableBackgroundFeedLike = ContextCompat.getDrawable(context,
				R.drawable.background_recipe_feed_like_button);
		mDrawableBackgroundFeedLikeClicked = ContextCompat.getDrawable(context,
				R.drawable.background_recipe_feed_like_button_clicked);
		
		
		mDrawableIconGoTo = ContextCompat.getDrawable(context,
				R.drawable.icon_goto);
		mDrawableIconIngredient = ContextCompat.getDrawable(context,
				R.drawable.icon_ingredient);
		mDrawableIconUtensil = ContextCompat.getDrawable(context,
				R.drawable.icon_utensil);
		mDrawableIconIngredientSmall = ContextCompat.getDrawable(context,
				R.drawable.icon_ingredient);
		mDrawableIconUtensilSmall = ContextCompat.getDrawable(context,
				R.drawable.icon_utensil);
		
		mDrawableIconAddListDefault = ContextCompat.getDrawable(context,
									R.drawable.icon_addlist_default);
		mDrawableIconAddListChecked = ContextCompat.getDrawable(context,
									R.drawable.icon_addlist_checked);
		
		
		mDP_100 = MyUtil.dp2px(context, 100);
		mDP_20 = MyUtil.dp2px(context, 20);
		mDP_16 = MyUtil.dp2px(context, 16);
		mDP_14 = MyUtil.dp2px(context, 14);
		
		mDP_12 = MyUtil.dp2px(context, 12);
		mDP_10 = MyUtil.dp2px(context, 10);
		// The leading zero makes 06, 03, 02 and 01 octal literals, which equal their decimal
		// values for digits 0 to 7, so 06 is 6; writing 08 would not compile.
		mDP_06 = MyUtil.dp2px(context, 06);
		mDP_03 = MyUtil.dp2px(context, 03);
		mDP_02 = MyUtil.dp2px(context, 02);
		mDP_01 = MyUtil.dp2px(context, 01);
	}
}
