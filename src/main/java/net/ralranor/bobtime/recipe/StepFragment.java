/*
 * Shows one recipe step: a photo, a description, an ingredient line and a utensil line. Callers
 * store the data through setStepPhoto, setStepDescription, setStepIngredient and setStepUtensil.
 * onCreateView reads those fields only when the view is built, so it shows values set before that
 * point. The description, ingredient and utensil views are made visible only when their text is
 * non-empty.
 */
package net.ralranor.bobtime.recipe;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.manager.RecipeManager;

import org.apache.commons.lang3.StringUtils;

public class StepFragment extends Fragment {
	private Context mContext;
	private RecipeResource mResource;
	private String dPhotoPath, dPhotoBg;
	private String dDescription, dIngredient, dUtensil;
	private boolean mIsGif = false;
	
	private SimpleDraweeView mImageStepPhoto;
	private TextView mTextStepDesc;
	
	private LinearLayout mLayoutIngredientContaienr;
	private TextView mTextIngredientDesc;
	private ImageView mImageIconIngredient;
	
	private LinearLayout mLayoutUtensilContainer;
	private TextView mTextUtensilDesc;
	private ImageView mImageIconUtensil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shared resources are fetched here because onCreateView needs mResource's icons.
		mContext = getContext();
		mResource = RecipeResource.getInstance(mContext);
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_recipe_step,
				container, false);

		mImageStepPhoto = (SimpleDraweeView)convertView.findViewById(R.id.image_recipe_detail_step_recipe_photo);
		mTextStepDesc = (TextView)convertView.findViewById(R.id.text_recipe_detail_step_desc);
		
		mLayoutIngredientContaienr = (LinearLayout)convertView.findViewById(R.id.layout_recipe_detail_step_ingredient_container);
		mImageIconIngredient = (ImageView)convertView.findViewById(R.id.image_recipe_detail_step_icon_ingredient);
		mImageIconIngredient.setImageDrawable(mResource.mDrawableIconIngredient);
		mTextIngredientDesc = (TextView)convertView.findViewById(R.id.text_recipe_detail_step_ingredient_desc);
		
		
		mLayoutUtensilContainer = (LinearLayout)convertView.findViewById(R.id.layout_recipe_detail_step_utensil_container);
		mImageIconUtensil = (ImageView)convertView.findViewById(R.id.image_recipe_detail_step_icon_utensil);
		mImageIconUtensil.setImageDrawable(mResource.mDrawableIconUtensil);
		mTextUtensilDesc = (TextView)convertView.findViewById(R.id.text_recipe_detail_step_utensil_desc);
		
		
		// The photo's background falls back to "#333333" when no background colour was set.
		if(!StringUtils.isEmpty(dPhotoBg)) {
			mImageStepPhoto.setBackgroundColor(Color.parseColor("#" + dPhotoBg));
		} else {
			mImageStepPhoto.setBackgroundColor(Color.parseColor("#" + "333333"));
		}
		
		// A null or empty path, including the "" stored by setStepPhoto for a missing image list,
		// leaves the photo view without a controller.
		if(!StringUtils.isEmpty(dPhotoPath)) {
			setPhoto();
		}

		if(!StringUtils.isEmpty(dDescription)){
			mTextStepDesc.setText(dDescription);
			mTextStepDesc.setVisibility(View.VISIBLE);
		}

		if(!StringUtils.isEmpty(dIngredient)){
			// Square brackets are stripped from the text, so "[egg], [milk]" is shown as "egg,
			// milk".
			dIngredient = StringUtils.remove(dIngredient, '[');
			dIngredient = StringUtils.remove(dIngredient, ']');
			
			mTextIngredientDesc.setText(dIngredient);
			mTextIngredientDesc.setVisibility(View.VISIBLE);
			mLayoutIngredientContaienr.setVisibility(View.VISIBLE);
		}
		if(!StringUtils.isEmpty(dUtensil)){
			mTextUtensilDesc.setText(dUtensil);
			mTextUtensilDesc.setVisibility(View.VISIBLE);
			
			mLayoutUtensilContainer.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	
	private void setPhoto(){
		// Auto-play starts animated images such as GIFs as soon as they load.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(dPhotoPath))
				.setAutoPlayAnimations(true)
				.build();
		mImageStepPhoto.setController(controller);
	}
	
	
	/**
	 * A GIF image (img_prop "G") wins and ends the search; otherwise the first image is kept while
	 * no path is set. For example, with [photo A, GIF B], A is taken at i=0 and then replaced by B
	 * at i=1.
	 */
	public void setStepPhoto(List<RecipeManager.Image> images){
		
		if(images != null && images.size() > 0){
			int photoCnt = images.size();
			for(int i=0; i<photoCnt; i++){
				RecipeManager.Image image = images.get(i);
				
				if(StringUtils.equals(image.img_prop, "G")){
	
					Log.d("gif url:", image.img_url);
					
					dPhotoPath = image.img_url;
					dPhotoBg = image.img_bgcolor;
					mIsGif = true;
					break;
				} else {
					
					if(StringUtils.isEmpty(dPhotoPath)){
						dPhotoPath = image.img_url;
						dPhotoBg = image.img_bgcolor;
					}
				}
			}
		} else {
			// Only the path is cleared here, so a background colour set earlier remains.
			dPhotoPath = "";
		}
	}
	
	public void setStepDescription(String stepDesc) {
		dDescription = stepDesc;
	}
	
	public void setStepIngredient(String ingredient){
		dIngredient = ingredient;
	}
	
	public void setStepUtensil(String utensil){
		dUtensil = utensil;
	}
}
