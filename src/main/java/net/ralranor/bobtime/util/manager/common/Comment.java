/*
 * Plain data holder for one comment: number, Writer, description, numeric regdt and image URLs.
 */
package net.ralranor.bobtime.util.manager.common;

public class Comment {
    public String recipe_comment_no;
    public Writer writer;
    public String description;
    public long regdt;
    public String img_url;
    public String big_img_url;
}
