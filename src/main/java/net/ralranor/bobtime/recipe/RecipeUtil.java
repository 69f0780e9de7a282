/*
 * Puts a recipe's number, codi name and name, plus its first image's URL and background colour,
 * into an Intent as extras. The data object can be of any type: Gson writes it to JSON and reads
 * it back into the inner Recipe shape, so only fields with matching JSON names are carried over.
 */
package net.ralranor.bobtime.recipe;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.List;

public class RecipeUtil {
    public static void setRecipeActivityData(Intent intent, Object data) {
        Gson gson = new Gson();
        String temp = gson.toJson(data);

        // Fields missing from the source object's JSON come back as null and are still put into
        // the Intent as null extras.
        Recipe temp_recipe = gson.fromJson(temp, Recipe.class);

        intent.putExtra("recipe_no", temp_recipe.recipe_no);
        intent.putExtra("recipe_codi", temp_recipe.codi_name);
        intent.putExtra("recipe_name", temp_recipe.name);

        // The photo extras come from the first image and are left out when the recipe has none.
        if (temp_recipe.imgs != null && !temp_recipe.imgs.isEmpty()) {
            intent.putExtra("recipe_photo_bg", temp_recipe.imgs.get(0).img_bgcolor);
            intent.putExtra("recipe_photo", temp_recipe.imgs.get(0).img_url);
        }
    }

    class Recipe {
        public String recipe_no;
        public String name;
        public String codi_name;
        public List<String> tags;
        public List<Image> imgs;
    }

    class Image {
        public String img_url;
        public String img_bgcolor;
    }
}
