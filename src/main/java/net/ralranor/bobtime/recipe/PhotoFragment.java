/*
 * Fragment that shows one recipe photo, loaded by URI into a SimpleDraweeView from the path given
 * to newInstance. The path and background color are held in fields set by setRecipePhoto. When
 * those fields are empty, the arguments Bundle is the source.
 */
package net.ralranor.bobtime.recipe;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import net.ralranor.bobtime.R;

public class PhotoFragment extends Fragment {

    private SimpleDraweeView mImageRecipePhoto; // 레시피 사진
    private String dPhotoPath;
    private String dBgColor;

    /**
     * Values are held in plain fields and also kept in the arguments Bundle, so they survive
     * recreation of this fragment.
     */
    public static PhotoFragment newInstance(String bgColor, String photoPath) {
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("bg_color", bgColor);
        args.putString("photo_path", photoPath);
        photoFragment.setArguments(args);
        photoFragment.setRecipePhoto(bgColor, photoPath);

        return photoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilds comes back through the no-argument constructor with
        // empty fields, so the values are read back from the arguments. The dPhotoPath null check
        // skips this when newInstance has already filled the fields.
        if (dPhotoPath == null && getArguments() != null) {
            setRecipePhoto(getArguments().getString("bg_color"), getArguments().getString("photo_path"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_recipe_photo, container, false);

        mImageRecipePhoto = (SimpleDraweeView) view.findViewById(R.id.image_recipe_photo);
        // Relies on onCreate having run first, so that dPhotoPath is set before the URI is parsed.
        mImageRecipePhoto.setImageURI(Uri.parse(dPhotoPath));

        return view;
    }

    public void setRecipePhoto(String bgColor, String photoPath) {
        dPhotoPath = photoPath;
        dBgColor = bgColor;
    }
}
