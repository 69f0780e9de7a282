/*
 * Plain data holder pairing an image URL with its background color string.
 */
package net.ralranor.bobtime.util.manager.common;

public class Image {
    public String img_url;
    public String img_bgcolor;
}
