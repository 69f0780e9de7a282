/*
 * Plain data holder for the member set as the writer of a Comment or Review.
 */
package net.ralranor.bobtime.util.manager.common;

public class Writer {
    public String member_no;
    public String member_nick;
    public String member_pic;
    public String member_level_title;
}
