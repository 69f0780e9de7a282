/*
 * Plain data holder for one ingredient: number, titles, image URL and three flag strings.
 */
package net.ralranor.bobtime.util.manager.common;

public class Ingredient {
    public String ingredient_no;
    public String ingredient_title;
    public String edited_title;
    public String ingredient_img_url;
    public String main_yn;
    public String shoppinglist_yn;
    public String essential_yn;
}
