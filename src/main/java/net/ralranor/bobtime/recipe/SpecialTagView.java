/*
 * Builds a view for one special tag by inflating the tag layout into itself. It then tints the
 * container's background with the tag's hex colour and shows the tag's title.
 */
package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.manager.RecipeManager;

public class SpecialTagView extends RelativeLayout {

	private RelativeLayout mLayoutContainer;
	private TextView mTextTitle;
	
	private RecipeManager.SpecialTag mTag;
	
	public SpecialTagView(Context context, RecipeManager.SpecialTag tag) {
		super(context);

		mTag = tag;
		
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the inflated layout becomes a child of this view, so the
		// findViewById calls below search it.
		inflater.inflate(R.layout.item_recipe_special_tag, this, true);

		mLayoutContainer = (RelativeLayout)findViewById(R.id.layout_recipe_special_tag_container);
		
	    Drawable drawable = mLayoutContainer.getBackground();
	    // mutate() keeps the tint from reaching other views that share the drawable's state.
	    // Color.parseColor needs bgcolor as hex digits without '#', so "ff8800" gives "#ff8800",
	    // and a null or bad value throws IllegalArgumentException. Backgrounds of other drawable
	    // types keep their colour.
	    if (drawable instanceof ShapeDrawable) {
	        ((ShapeDrawable)drawable.mutate()).getPaint().setColor(Color.parseColor("#" + mTag.bgcolor));
	    } else if (drawable instanceof GradientDrawable) {
	        ((GradientDrawable)drawable.mutate()).setColor(Color.parseColor("#" + mTag.bgcolor));
	    }
		
		
		mTextTitle = (TextView)findViewById(R.id.text_recipe_special_tag_title);
		mTextTitle.setText(mTag.title);
		
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});

	}

}
