/*
 * Data holder for a review: like Comment, but it has a ProfileManager.Recipe and no big_img_url.
 */
package net.ralranor.bobtime.util.manager.common;

import net.ralranor.bobtime.util.manager.ProfileManager;

public class Review {
    public String recipe_comment_no;
    public Writer writer;
    public ProfileManager.Recipe recipe;
    public String description;
    public long regdt;
    public String img_url;
}
